/*
 * Overwrites a given file with a string. It renders a PDF when FileTypeUtil reports the path as a
 * PDF and writes plain UTF-8 text otherwise. Empty data writes nothing. act ignores the boolean
 * results of both writers, so failures are only logged.
 */
package com.ixrolia.reader.smartoffice.actors;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;
import android.os.Build;
import android.util.Log;

import com.ixrolia.reader.smartoffice.utils.CloseUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.file.FileTypeUtil;
import com.luseen.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SaveFileActor extends AbsActor {

    private Context     mContext;
    private String      mData;
    private String      mFileFullPath;

    public SaveFileActor(final Context mContext, final String mFileFullPath, final String mData) {
        this.mContext = mContext;
        this.mFileFullPath = mFileFullPath;
        this.mData = mData;
    }

    @Override
    public void act() {
        if (ObjectUtil.isEmpty(mData)) {
            return;
        }
        if (FileTypeUtil.isPdfFile(mFileFullPath)) {
            savePdf(mFileFullPath, mData);
        } else {
            saveText(mFileFullPath, mData);
        }
    }

    private boolean saveText(String filePath, String content) {
        File file;
        FileOutputStream fos = null;
        try {
            file = new File(filePath);
            // An existing file is deleted and recreated. The parent folder is not created, so a
            // missing folder makes createNewFile throw and the method returns false.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(content.getBytes(StandardCharsets.UTF_8));
            fos.close();
        } catch (IOException fe) {
            Logger.e(Log.getStackTraceString(fe));
            return false;
        } finally {
            // Closes the stream after an error too; after success it was already closed.
            CloseUtil.close(fos);
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean savePdf(String filePath, String content) {
        File file;
        FileOutputStream fos = null;
        PdfDocument document = null;
        try {
            file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            document = new PdfDocument();
            // One 100 by 100 page with the whole string drawn once at (10, 10) with a default
            // Paint, so newlines are not split and text past the page edge does not show.
            PageInfo pageInfo = new PageInfo.Builder(100, 100, 1).create();
            Page page = document.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            canvas.drawText(content, 10, 10, new Paint());
            document.finishPage(page);
            document.writeTo(fos);
            document.close();
        } catch (IOException fe) {
            Logger.e(Log.getStackTraceString(fe));
            return false;
        } finally {
            CloseUtil.close(fos);
            // close runs here as well as in the try, so the document is released even when writeTo
            // throws.
            if (document != null) document.close();
        }
        return true;
    }
}
