/*
 * Sends an existing PDF file to the Android print framework unchanged. onLayout only describes a
 * document named after fileName. onWrite copies the file's bytes straight into the destination
 * descriptor, so no pages are rendered or selected here.
 */
package com.ixrolia.reader.smartoffice.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.ixrolia.reader.smartoffice.utils.CloseUtil;
import com.luseen.logger.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *      PDF 파일인쇄
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class PDFPrintDocumentAdapter extends PrintDocumentAdapter {
    private String filePath;
    private String fileName;
    private Context context;

    public PDFPrintDocumentAdapter(Context context, String fileName, String path) {
        this.context = context;
        this.fileName = fileName;
        this.filePath =  path;
    }
    
    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                         Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
        } else {
            // No page count is set, so the framework is told only the name and that the content is
            // a document.
            PrintDocumentInfo info = new PrintDocumentInfo.Builder(fileName)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .build();
            // Passing true reports that the layout changed, so the framework requests a fresh
            // write for the new attributes.
            callback.onLayoutFinished(info, true);
        }
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        InputStream input = null;
        OutputStream output = null;

        try {
            input = new FileInputStream(filePath);
            output = new FileOutputStream(destination.getFileDescriptor());

            byte[] buf = new byte[8192];
            int bytesRead;

            // Copies in 8192-byte chunks until read reports end of file. The requested page ranges
            // are not consulted, so the whole file is always written.
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }

            // Reports all pages because the complete PDF was written, whatever range was asked
            // for.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
            // Any failure to open, read or write ends the job, and the exception message is passed
            // to the framework.
            callback.onWriteFailed(e.getMessage());
        } finally {
            // Runs on success and failure alike; either stream can still be null if opening the
            // input failed.
            CloseUtil.close(input, output);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }
}
