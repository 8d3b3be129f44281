/*
 * Turns a file into a Uri that another app can open: a FileProvider content Uri for the given
 * authority on Android N and later, and a file Uri before that.
 */
package com.ixrolia.reader.smartoffice.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.luseen.logger.Logger;

import java.io.File;

public class UriUtil {
    public static Uri getFileUri(Context context, String authority, File filePath) {
        if (ObjectUtil.isNull(authority) || ObjectUtil.isNull(filePath)) {
            return null;
        }
        Uri fileUri = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(context, authority, filePath);
            } else {
                fileUri = Uri.fromFile(filePath);
            }
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
        return fileUri;
    }
}
