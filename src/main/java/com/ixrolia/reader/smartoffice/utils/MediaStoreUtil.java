/*
 * Keeps the media store in step with files the app writes or deletes. scan asks the media scanner
 * to index one path, and remove deletes the row whose DATA column equals the full path.
 */
package com.ixrolia.reader.smartoffice.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.util.Log;

import com.luseen.logger.Logger;

import java.io.File;

public class MediaStoreUtil {

    // adds a new or changed file to the media store
    public static void scan(Context context, File file) {
        if (ObjectUtil.isAnyNull(context, file)) {
            return;
        }
        // Null MIME types let the scanner infer the type, and with no callback the caller is never
        // told when the scan ends.
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[]{file.getAbsolutePath()}, null, null);
    }

    // removes the media store row of a deleted file
    public static void remove(Context context, String fullPath) {
        if (ObjectUtil.isNull(context) || ObjectUtil.isEmpty(fullPath)) {
            return;
        }
        try {
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{fullPath});
        } catch (Exception e) {
            // A failed delete is only logged, so callers carry on as though the row were gone.
            Logger.e(Log.getStackTraceString(e));
        }
    }
}
