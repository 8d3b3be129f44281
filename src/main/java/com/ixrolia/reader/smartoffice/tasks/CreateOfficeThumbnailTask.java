/*
 * Renders a first-page image from an office document control on a background thread and stores it
 * as a cached thumbnail. On success it records the mapping from source file to thumbnail with
 * ThumbNailCacheManager on the main thread. The cache path is fixed in the constructor.
 * doInBackground returns early if a file already exists there; otherwise it waits three seconds,
 * picks the capture call by the runtime type of the control, and passes the bitmap to
 * ThumbNailUtil.saveThumbnail.
 */
package com.ixrolia.reader.smartoffice.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.luseen.logger.Logger;
import com.evtavo.office.pg.control.PGControl;
import com.evtavo.office.ss.control.SSControl;
import com.evtavo.office.system.IControl;
import com.evtavo.office.wp.control.WPControl;

import java.lang.ref.WeakReference;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

public class CreateOfficeThumbnailTask extends AdvancedAsyncTask<String, Void, Boolean> {

    /**
     * Weak, so a pending task does not keep the context reachable; it is checked again after the
     * pause.
     */
    private WeakReference<Context> mWeakContext;
    private String mFullFilePath;
    private String mThumbnailFullPath;
    private IControl mControl;

    public CreateOfficeThumbnailTask(Context context, String fullFilePath, IControl control) {
        this.mWeakContext = new WeakReference<>(context);
        this.mFullFilePath = fullFilePath;
        this.mControl = control;
        // Computed once so doInBackground and onPostExecute use the same path.
        this.mThumbnailFullPath = ThumbNailUtil.getCacheFilePath(context, mFullFilePath);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // With no source path there is nothing to map, so the task fails before touching the
        // cache.
        if (ObjectUtil.isEmpty(mFullFilePath)) return false;

        try {
            // already have cache - return
            if (ThumbNailUtil.isCacheFileExist(mThumbnailFullPath)) {
                // An existing cache file counts as success, so onPostExecute still registers it.
                return true;
            }

            // The control is only read after this three-second pause.
            Thread.sleep(3000);

            // The context may have been collected during the pause, and saveThumbnail needs it.
            if (mWeakContext.get() == null) return false;

            // A WPControl gives page 1 via getPageImage, an SSControl a thumbnail requested at 800
            // by 800 with factor 1.0, and a PGControl slide 1; any other type falls through to
            // false.
            if (mControl instanceof WPControl) {
                Bitmap pageImage = ((WPControl) mControl).getPageImage(1);
                if (pageImage == null) return false;

                return ThumbNailUtil.saveThumbnail(mWeakContext.get(), pageImage, mThumbnailFullPath);

            } else if (mControl instanceof SSControl) {
                Bitmap pageImage = ((SSControl) mControl).getThumbnail(800, 800, 1.0f);
                if (pageImage == null) return false;

                return ThumbNailUtil.saveThumbnail(mWeakContext.get(), pageImage, mThumbnailFullPath);

            } else if (mControl instanceof PGControl) {
                Bitmap pageImage = ((PGControl) mControl).slideToImage(1);
                if (pageImage == null) return false;

                return ThumbNailUtil.saveThumbnail(mWeakContext.get(), pageImage, mThumbnailFullPath);
            }
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        } catch (OutOfMemoryError e) {
            Logger.e("OutOfMemoryError");
        }

        // Reached after a caught throwable or when the control matches none of the three types.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean isSucceed) {
        Logger.d("RESULT : " + isSucceed + ", PATH :" + mThumbnailFullPath);
        // No mapping is recorded on failure.
        if (!isSucceed || ObjectUtil.isEmpty(mThumbnailFullPath)) return;

        ThumbNailCacheManager.put(mFullFilePath, mThumbnailFullPath);
    }

}
