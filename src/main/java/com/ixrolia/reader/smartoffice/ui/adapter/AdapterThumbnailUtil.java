/*
 * Fills an image view with a file's thumbnail. It prefers an already cached image path and
 * otherwise starts a background task chosen by file type.
 */
package com.ixrolia.reader.smartoffice.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.ixrolia.reader.smartoffice.tasks.GetNSetEpubThumbnailTask;
import com.ixrolia.reader.smartoffice.tasks.GetNSetPdfThumbnailTask;
import com.ixrolia.reader.smartoffice.tasks.SetThumbnailToImageViewTask;
import com.ixrolia.reader.smartoffice.tasks.ThumbNailCacheManager;
import com.ixrolia.reader.smartoffice.tasks.ThumbNailUtil;
import com.ixrolia.reader.smartoffice.utils.GlideUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.file.FileTypeUtil;
import com.luseen.logger.Logger;

import java.io.File;

import net.sjava.advancedasynctask.AdvancedAsyncTaskCompat;

public class AdapterThumbnailUtil {

    /**
     * Sets the thumbnail of the given file to the image view, from the cache or through a task.
     *
     */
    public static void setThumbnailImage(Context context, String path, ImageView imageView) {
        // A non-empty cached path is loaded straight into the view with Glide, and nothing else
        // runs for this call.
        String cachePath = ThumbNailCacheManager.get(path);
        if (ObjectUtil.isNotEmpty(cachePath)) {
            GlideUtil.load(context, new File(cachePath), imageView);
            return;
        }

        // PDF and EPUB thumbnails are generated by their own tasks, run in parallel so several
        // list rows can load at the same time.
        if (FileTypeUtil.isPdfFile(path)) {
            AdvancedAsyncTaskCompat.executeParallel(new GetNSetPdfThumbnailTask(context, path, imageView));
        } else if (FileTypeUtil.isEpubFile(path)) {
            AdvancedAsyncTaskCompat.executeParallel(new GetNSetEpubThumbnailTask(context, path, imageView));
        } else {
            // Thumbnails for other types are not generated here. The task runs only if a thumbnail
            // file already exists at the cache path. Any exception from the path lookup, the
            // existence check or the task start is logged, not thrown to the adapter.
            try {
                if(!new File(ThumbNailUtil.getCacheFilePath(context, path)).exists()) {
                    return ;
                }
                AdvancedAsyncTaskCompat.executeParallel(new SetThumbnailToImageViewTask(context, path, imageView), "");
            } catch (Exception e) {
                Logger.e(Log.getStackTraceString(e));
            }
        }
    }
}
