/*
 * Shows an already cached thumbnail in an ImageView without rendering anything. The background
 * step only checks the cache file that ThumbNailUtil derives from the document path. On success,
 * the main thread records the mapping in ThumbNailCacheManager and loads the file through Glide.
 */
package com.ixrolia.reader.smartoffice.tasks;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.ixrolia.reader.smartoffice.utils.GlideUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.luseen.logger.Logger;

import java.io.File;
import java.lang.ref.WeakReference;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

public class SetThumbnailToImageViewTask extends AdvancedAsyncTask<String, Void, Boolean> {

    private WeakReference<Context>      mWeakContext;
    private ImageView                   mImageView;
    private String                      mFullFilePath;
    private String                      mThumbnailFullPath;


    public SetThumbnailToImageViewTask(Context context, String fullFilePath, ImageView imageView) {
        mWeakContext = new WeakReference<>(context);
        mFullFilePath = fullFilePath;
        mImageView = imageView;
        mThumbnailFullPath = ThumbNailUtil.getCacheFilePath(context, fullFilePath);
    }

    @Override
    protected Boolean doInBackground(String... paramses) {
        try {
            // A cache file under 100 bytes is deleted by this call and counts as missing.
            return ThumbNailUtil.isCacheFileExist(mThumbnailFullPath);

        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The result and the cache path are logged before any early return.
        Logger.d("RESULT : "+result+", PATH :"+mThumbnailFullPath);
        if (ObjectUtil.isNull(mWeakContext.get())) {
            return;
        }

        if (result == Boolean.FALSE) {
            return;
        }

        if (ObjectUtil.isAnyEmpty(mImageView, mThumbnailFullPath)) {
            return;
        }

        // The mapping is recorded even if the Glide load below throws.
        ThumbNailCacheManager.put(mFullFilePath, mThumbnailFullPath);
        try {

            Context context = mWeakContext.get();
            // The weak reference is read again because it may have been cleared since the check
            // above.
            if(context == null) return;

            GlideUtil.load(context, new File(mThumbnailFullPath), mImageView);

        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
    }
}
