/*
 * Turns a WebView's content into an A4 PDF at a given path and reports the outcome to a Callback.
 * printToPdf builds the WebView's print adapter, named after the file, and gives it with fixed
 * attributes to PdfPrint. PdfPrint's listener then forwards either the written path or a failure.
 */
package com.ixrolia.reader.smartoffice.utils.print;

import android.app.Activity;
import android.print.PdfPrint;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.util.Log;
import android.webkit.WebView;

import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.luseen.logger.Logger;

import java.io.File;

/**
 * Prints what a WebView shows into a PDF file through the print framework.
 */
public class PDFView {

    public interface Callback {
        void success(String path);

        void failure();
    }

    public static void printToPdf(Activity activity, WebView webView, final String path, final Callback callback) {
        // Missing arguments fail at once; if the callback itself is null, no one is told.
        if (ObjectUtil.isAnyNull(activity, webView, callback) || ObjectUtil.isEmpty(path)) {
            if (callback != null) {
                callback.failure();
            }
            return;
        }

        try {
            String jobName = new File(path).getName();
            PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter(jobName);

            PrintAttributes attributes = new PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                    .build();

            new PdfPrint(attributes).print(adapter, path, new PdfPrint.Listener() {
                @Override
                public void onWritten(String writtenPath) {
                    // Reports the path that PdfPrint gives back, not the requested one.
                    callback.success(writtenPath);
                }

                @Override
                public void onFailed() {
                    callback.failure();
                }
            });
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
            // An exception during setup reports failure through the same callback as a failed
            // write.
            callback.failure();
        }
    }
}
