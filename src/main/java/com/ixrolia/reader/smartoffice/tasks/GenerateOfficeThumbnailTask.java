/*
 * Writes a bitmap the caller already rendered as a downscaled JPEG thumbnail in the cache. On
 * success it records the source-to-thumbnail mapping with ThumbNailCacheManager. Because the
 * bitmap arrives in the constructor, doInBackground only checks the cache, waits one second,
 * confirms the context still exists, and calls saveImage.
 */
package com.ixrolia.reader.smartoffice.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ixrolia.reader.smartoffice.utils.BitmapUtils;
import com.ixrolia.reader.smartoffice.utils.CloseUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.luseen.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

public class GenerateOfficeThumbnailTask extends AdvancedAsyncTask<String, Void, Boolean> {

    private WeakReference<Context> mWeakContext;
    private String mFullFilePath;
    private String mThumbnailFullPath;

    /**
     * Supplied by the caller and held strongly until the task is dropped; it is only read, as
     * input to BitmapUtils.resize.
     */
    private Bitmap mBitmap;

    public GenerateOfficeThumbnailTask(Context context, String fullFilePath, Bitmap bitmap) {
        mWeakContext = new WeakReference<>(context);
        mFullFilePath = fullFilePath;
        mBitmap = bitmap;
        mThumbnailFullPath = ThumbNailUtil.getCacheFilePath(context, mFullFilePath);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // The computed cache path is checked too, so an empty path fails here rather than when the
        // File is built.
        if (mBitmap == null || ObjectUtil.isAnyEmpty(mFullFilePath, mThumbnailFullPath))
            return false;

        try {
            if (ThumbNailUtil.isCacheFileExist(mThumbnailFullPath)) {
                return true;
            }

            // One-second pause before the context is checked and the bitmap saved.
            Thread.sleep(1000);

            if (mWeakContext.get() == null) return false;

            return saveImage(mBitmap);

        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        } catch (OutOfMemoryError e) {
            Logger.e("OutOfMemoryError");
        }

        return false;
    }

    private boolean saveImage(Bitmap bitmap) {
        // The weak reference can clear after the check in doInBackground; once read into a local
        // below, the context stays reachable for the rest of the method.
        if (ObjectUtil.isNull(bitmap) || ObjectUtil.isNull(mWeakContext.get())) return false;

        FileOutputStream out = null;

        try {
            Context context = mWeakContext.get();
            File dir = context.getExternalCacheDir();

            if (!dir.exists())
                dir.mkdirs();

            File file = new File(mThumbnailFullPath);
            if (!file.exists())
                file.createNewFile();

            out = new FileOutputStream(file);

            // The target size is 120 scaled by density, e.g. 2.5 gives 300.
            int size = getSizeWithDensity(context);
            Bitmap thumbnailBitmap = BitmapUtils.resize(bitmap, size);

            // JPEG at quality 95; a false result from compress is reported as failure.
            if (!thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) return false;

        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
            return false;

        } finally {
            // Closes the stream on every exit path, including the early return above.
            CloseUtil.close(out);
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean isSucceed) {
        Logger.d("RESULT : " + isSucceed + ", PATH :" + mThumbnailFullPath);
        if (!isSucceed || ObjectUtil.isEmpty(mThumbnailFullPath)) return;

        // Reached only on success.
        ThumbNailCacheManager.put(mFullFilePath, mThumbnailFullPath);
    }

    private static int getSizeWithDensity(Context context) {
        return (int) (context.getResources().getDisplayMetrics().density * 120.0f);
    }
}
