/*
 * Captures what a WebView currently shows into a bitmap and writes it as a scaled JPEG thumbnail
 * in the cache. On success it registers the mapping from source to thumbnail path with
 * ThumbNailCacheManager. doInBackground sleeps for a configurable delay and sizes an RGB_565
 * bitmap from the view's measured size. It then posts the draw to the main looper and blocks until
 * it has run, and saveImage resizes and compresses the result. An existing cache file
 * short-circuits as success.
 */
package com.ixrolia.reader.smartoffice.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.ixrolia.reader.smartoffice.utils.BitmapUtils;
import com.ixrolia.reader.smartoffice.utils.CloseUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.luseen.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.FutureTask;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

public class CreateWebviewThumbnailTask extends AdvancedAsyncTask<String, Void, Boolean> {

    private WeakReference<Context> mWeakContext;
    private WebView mWebview;
    private String mFullFilePath;
    private String mThumbnailFullPath;
    /**
     * Delay in milliseconds before capture; the three-argument constructor passes 3000.
     */
    private long mTimeWait;

    /**
     * Set from the view's measured size in doInBackground and used only to size the bitmap.
     */
    private int width = 0;
    private int height = 0;

    public CreateWebviewThumbnailTask(Context context, WebView webview, String fullFilePath, long timeWait) {
        mWeakContext = new WeakReference<>(context);
        mWebview = webview;
        mFullFilePath = fullFilePath;
        mTimeWait = timeWait;
        mThumbnailFullPath = ThumbNailUtil.getCacheFilePath(context, mFullFilePath);
    }

    public CreateWebviewThumbnailTask(Context context, WebView webview, String fullFilePath) {
        this(context, webview, fullFilePath, 3 * 1000);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // Fails when the context was collected, no view was given, or the source path is empty.
        if (ObjectUtil.isAnyNull(mWeakContext.get(), mWebview) || ObjectUtil.isEmpty(mFullFilePath)) return false;

        // already have cache - return
        if (ThumbNailUtil.isCacheFileExist(mThumbnailFullPath)) {
            return true;
        }

        try {
            // give the web view time to render before capturing it
            Thread.sleep(mTimeWait);

            // If either measured dimension is zero, createBitmap throws IllegalArgumentException,
            // which the catch below turns into false.
            width = mWebview.getMeasuredWidth();
            height = mWebview.getMeasuredHeight();
            // RGB_565 takes two bytes per pixel with no alpha, so a 1080 by 1920 view needs 1080 ×
            // 1920 × 2 = 4,147,200 bytes.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // the web view draws on the main thread only; this task waits for it there
            FutureTask<Void> draw = new FutureTask<>(() -> mWebview.draw(canvas), null);
            new Handler(Looper.getMainLooper()).post(draw);
            // Blocks this background thread until the main thread has drawn into the canvas; an
            // exception thrown by draw resurfaces here as ExecutionException.
            draw.get();

            return saveImage(bitmap);

        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }

        return false;
    }

    private boolean saveImage(Bitmap bitmap) {
        if (ObjectUtil.isNull(bitmap)) return false;

        FileOutputStream out = null;

        try {
            // Ensures the external cache directory exists before the thumbnail file is created.
            File dir = mWeakContext.get().getExternalCacheDir();

            if (!dir.exists())
                dir.mkdirs();

            File file = new File(mThumbnailFullPath);
            if (!file.exists())
                file.createNewFile();

            out = new FileOutputStream(file);

            // The target size scales 120 by screen density, e.g. density 2.0 gives 240 and 3.0
            // gives 360.
            int size = getThumbnailSizeWithDensity(mWeakContext.get());
            Bitmap thumbnailBitmap = BitmapUtils.resize(bitmap, size);

            // JPEG at quality 95; a false result from compress is reported as failure, and the
            // finally block still closes the stream.
            if (!thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) return false;

        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
            return false;

        } finally {
            // Runs on every exit path; out stays null if opening the stream failed.
            CloseUtil.close(out);
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean isSucceed) {
        Logger.d("RESULT : " + isSucceed + ", PATH :" + mThumbnailFullPath);
        // No mapping is recorded on failure.
        if (!isSucceed || ObjectUtil.isEmpty(mThumbnailFullPath)) return;

        ThumbNailCacheManager.put(mFullFilePath, mThumbnailFullPath);
    }

    private static int getThumbnailSizeWithDensity(Context context) {
        return (int) (context.getResources().getDisplayMetrics().density * 120.0f);
    }
}
