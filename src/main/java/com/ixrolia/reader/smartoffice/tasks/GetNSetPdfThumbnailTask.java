/*
 * Renders the first page of a PDF into a cached JPEG thumbnail in the background and shows it in
 * an ImageView. The constructor fixes the cache path on the calling thread. doInBackground reuses
 * an existing cache file of at least 100 bytes, or renders one through createThumbnailFromPdf and
 * ThumbNailUtil.saveThumbnail. onPostExecute then discards files under 100 bytes, records the
 * mapping in ThumbNailCacheManager and loads the file with Glide.
 */
package com.ixrolia.reader.smartoffice.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.ImageView;

import com.ixrolia.reader.smartoffice.utils.CloseUtil;
import com.ixrolia.reader.smartoffice.utils.GlideUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.luseen.logger.Logger;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.lang.ref.WeakReference;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

public class GetNSetPdfThumbnailTask extends AdvancedAsyncTask<String, Void, Boolean> {

    /**
     * Held weakly so a finished task does not keep the Context alive; every use re-reads it and
     * gives up when it has been cleared.
     */
    private WeakReference<Context> mWeakContext;
    private ImageView                   mImageView;
    private String                      mFullFilePath;
    private String                      mThumbnailFullPath;


    public GetNSetPdfThumbnailTask(Context context, String fullFilePath, ImageView imageView) {
        mWeakContext = new WeakReference<>(context);
        mFullFilePath = fullFilePath;
        mImageView = imageView;
        mThumbnailFullPath = ThumbNailUtil.getCacheFilePath(context, fullFilePath);
    }

    /**
     * Returns false when the Context is gone or any step throws an Exception; an OutOfMemoryError
     * is not caught here and reaches doInBackground.
     */
    private boolean createThumbnailFromPdf(String targetFilePath) {
        if (mWeakContext.get() == null) {
            return false;
        }
        PdfiumCore pdfiumCore = new PdfiumCore(mWeakContext.get());

        PdfDocument pdfDocument = null;
        ParcelFileDescriptor pfd = null;

        try {
            pfd = ParcelFileDescriptor.open(new File(targetFilePath), ParcelFileDescriptor.MODE_READ_ONLY);
            pdfDocument = pdfiumCore.newDocument(pfd);

            // Page 0 is opened before its size is read or it is rendered.
            pdfiumCore.openPage(pdfDocument, 0);
            int width = pdfiumCore.getPageWidthPoint(pdfDocument, 0);
            int height = pdfiumCore.getPageHeightPoint(pdfDocument, 0);
            // The bitmap is sized in page points, so a 612 by 792 point page gives a 612x792
            // RGB_565 bitmap before saveThumbnail shrinks it.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            pdfiumCore.renderPageBitmap(pdfDocument, bitmap, 0, 0, 0, width, height);
            return ThumbNailUtil.saveThumbnail(mWeakContext.get(), bitmap, mThumbnailFullPath);

        } catch (Exception e) {
            return false;
        } finally {
            // The descriptor and document are released in finally, so a render failure does not
            // leak them.
            CloseUtil.close(pfd);
            if (!ObjectUtil.isAnyNull(pdfiumCore, pdfDocument)) {
                pdfiumCore.closeDocument(pdfDocument);
            }
        }
    }


    @Override
    protected Boolean doInBackground(String... paramses) {

        if (ObjectUtil.isEmpty(mFullFilePath)) {
            return false;
        }
        try {
            // This check also deletes a cache file under 100 bytes and reports false, which forces
            // a fresh render.
            if (ThumbNailUtil.isCacheFileExist(mThumbnailFullPath)) {
                return true;
            }

            return createThumbnailFromPdf(mFullFilePath);

        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        } catch (OutOfMemoryError e) {
            Logger.e("OutOfMemoryError");
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (ObjectUtil.isNull(mWeakContext.get())) {
            return;
        }

        if (result == Boolean.FALSE) {
            return;
        }

        if (ObjectUtil.isAnyNull(mImageView, mThumbnailFullPath)) {
            return;
        }

        try {
            File cacheFile = new File(mThumbnailFullPath);
            long fileLength = cacheFile.length();
            // A file under 100 bytes is treated as a failed write and removed rather than shown.
            if (fileLength < 100) {
                new File(mThumbnailFullPath).delete();
                return;
            }
            ThumbNailCacheManager.put(mFullFilePath, mThumbnailFullPath);
            GlideUtil.load(mWeakContext.get(), new File(mThumbnailFullPath), mImageView);

        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
    }
}
