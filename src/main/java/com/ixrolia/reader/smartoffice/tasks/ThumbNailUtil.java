/*
 * Derives thumbnail cache file paths, tests whether a usable cache file exists, and writes resized
 * JPEG thumbnails. Files are named "th-" plus the hash code of the document path inside the app's
 * external cache directory. Any file under 100 bytes is deleted and counted as absent, so a
 * partial write is redone by the next render.
 */
package com.ixrolia.reader.smartoffice.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ixrolia.reader.smartoffice.utils.BitmapUtils;
import com.ixrolia.reader.smartoffice.utils.CloseUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.luseen.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;

public class ThumbNailUtil {

    /**
     * The name is derived only from the path string, so the same path always maps to the same
     * file.
     */
    private static String getCacheFileName(String fullFilePath) {
        return String.valueOf(fullFilePath.hashCode());
    }

    /**
     * getExternalCacheDir can return null when external storage is unavailable. The resulting
     * exception is logged and "" is returned, which both isCacheFileExist overloads treat as no
     * cache.
     */
    public static String getCacheFilePath(@NonNull Context context, @NonNull String fullFilePath) {
        try {
            return context.getExternalCacheDir().getAbsolutePath() + "/th-" + getCacheFileName(fullFilePath);

        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
        return "";
    }

    /**
     * Computes the cache path itself and then applies the same 100-byte rule as the
     * single-argument overload.
     */
    public static boolean isCacheFileExist(Context context, String fullFilePath) {
        if (ObjectUtil.isAnyNull(context, fullFilePath)) {
            return false;
        }
        String filePath = getCacheFilePath(context, fullFilePath);
        if (ObjectUtil.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (file.exists()) {
            long fileLength = file.length();
            // A file shorter than 100 bytes is treated as a failed write and removed.
            if (fileLength < 100 /* 100 byte */) {
                file.delete();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Used by the tasks with the path they computed in their constructors.
     */
    public static boolean isCacheFileExist(String filePath) {
        if (ObjectUtil.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (file.exists()) {
            long fileLength = file.length();
            if (fileLength < 100 /* 100 byte */) {
                file.delete();
                return false;
            }
            return true;
        }
        return false;
    }

    private static int getSizeWithDensity(Context context) {
        // Converts 120 density-independent pixels to pixels; at a density of 2.0 this gives 240.
        return (int) (context.getResources().getDisplayMetrics().density * 120);
    }

    /**
     * Returns true once compress has been called, without checking its return value. A failed
     * write can therefore leave a short file, which the 100-byte check later deletes.
     */
    public static boolean saveThumbnail(Context context, Bitmap bitmap, String targetFilePath) {

        if (ObjectUtil.isAnyNull(context, bitmap)) {
            return false;
        }

        FileOutputStream out = null;

        try {
            File cacheDir = context.getExternalCacheDir();

            // The directory is created in case it is missing before the file is opened inside it.
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            File thumbnailFile = new File(targetFilePath);
            if (!thumbnailFile.exists()) {
                thumbnailFile.createNewFile();
            }
            out = new FileOutputStream(thumbnailFile);
            // The bitmap is resized toward the density-based size and written as JPEG at quality
            // 95.
            BitmapUtils.resize(bitmap, getSizeWithDensity(context)).compress(Bitmap.CompressFormat.JPEG, 95, out);

            return true;

        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        } finally {
            CloseUtil.close(out);
        }
        return false;
    }
}
