/*
 * Sends a file or a WebView's content to the Android print framework. Which constructor was used
 * decides the mode. With a WebView, act prints it through the WebView's own print adapter. With a
 * path, PDFs go straight to printPdf, while text and markup files are first converted by printTxt
 * into a PDF in the cache folder. printPdf opens the file with PdfRenderer as a check, then prints
 * it through PDFPrintDocumentAdapter under a generated job name.
 */
package com.ixrolia.reader.smartoffice.actors;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.webkit.WebView;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.ui.adapter.PDFPrintDocumentAdapter;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.ToastFactory;
import com.ixrolia.reader.smartoffice.utils.convertors.Text2PdfConvertor;
import com.ixrolia.reader.smartoffice.utils.file.FileTypeUtil;
import com.ixrolia.reader.smartoffice.utils.validators.MarkupFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.TextFileValidator;
import com.luseen.logger.Logger;

import java.io.File;
import java.util.Random;

public class PrintFileActor extends AbsActor {

    private Context mContext;
    /**
     * Set only by the WebView constructor; when present, act prints it and ignores any path.
     */
    private WebView mWebview;
    private String mFileFullPath;
    /**
     * Print job name for WebView printing; file printing builds its own name in printPdf.
     */
    private String mDocName;

    // ==========================================================
    // Constructors
    // ==========================================================

    public PrintFileActor(Context context, String fileFullPath) {
        mContext = context;
        mFileFullPath = fileFullPath;
    }

    public PrintFileActor(Context context, WebView webView, String docName) {
        mContext = context;
        mWebview = webView;
        mDocName = docName;
    }

    // ==========================================================
    // Public
    // ==========================================================

    @Override
    public void act() {
        if (ObjectUtil.isNull(mContext)) {
            return;
        }

        // The WebView check comes first, so in that mode a context alone is enough and the path is
        // never read.
        if (ObjectUtil.isNotNull(mWebview)) {
            this.printWebview();
            return;
        }

        if (ObjectUtil.isEmpty(mFileFullPath)) {
            return;
        }

        // PDF prints as it is and the text and markup kinds as text; any other type does nothing.
        if (FileTypeUtil.isPdfFile(mFileFullPath)) {
            this.printPdf(mFileFullPath);
        } else if (TextFileValidator.create().validate(mFileFullPath) || MarkupFileValidator.create().validate(mFileFullPath)) {
            this.printTxt(mFileFullPath);
        }
    }

    // ==========================================================
    // Private
    // ==========================================================

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void printTxt(String filePath) {
        try {
            Text2PdfConvertor convertor = new Text2PdfConvertor(mContext.getCacheDir());
            // A null result means no PDF was produced, and nothing is printed. Otherwise the
            // converted copy in the cache is printed, so the job name comes from that copy's file
            // name.
            String convertPath = convertor.convert(new File(filePath));

            if (convertPath == null) {
                return;
            }

            printPdf(convertPath);
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void printPdf(String filePath) {
        try {
            File file = new File(filePath);

            // A random number from 0 to 999 is appended to the file name, e.g. report.pdf may
            // become report.pdf_417.
            String docName = file.getName() + "_" + (new Random().nextInt(1000));

            // opening the file with a renderer rejects password-protected PDFs
            PdfRenderer renderer;
            try {
                renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            }
            catch (SecurityException e) {
                ToastFactory.error(mContext, R.string.err_msg_print_locked_file);
                return;
            }
            // The renderer serves only as a check and is closed at once; the adapter is given the
            // path and reads the file itself.
            renderer.close();

            PDFPrintDocumentAdapter pdfPrintDocumentAdapter = new PDFPrintDocumentAdapter(mContext, docName, filePath);
            PrintManager printManager = (PrintManager) mContext.getSystemService(Context.PRINT_SERVICE);

            // Passing null attributes leaves the print dialog's defaults in place.
            printManager.print(docName, pdfPrintDocumentAdapter, null);
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void printWebview() {
        try {
            PrintDocumentAdapter mPrintAdapt = mWebview.createPrintDocumentAdapter(mDocName);

            PrintManager printManager = (PrintManager) mContext.getSystemService(Context.PRINT_SERVICE);
            // The WebView's adapter renders its current content; an empty PrintAttributes builder
            // sets no preferences.
            printManager.print(mDocName, mPrintAdapt, new PrintAttributes.Builder().build());
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
    }
}
