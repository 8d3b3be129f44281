/*
 * Opens a file in another app with an ACTION_VIEW intent, and shows an error toast when no Uri can
 * be made or no activity can handle it.
 */
package com.ixrolia.reader.smartoffice.utils.file;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.ToastFactory;
import com.ixrolia.reader.smartoffice.utils.UriUtil;

import java.io.File;

public class FileOpenUtil {
    public static void open(Context context, File file) {
        if (ObjectUtil.isAnyNull(context, file)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);

        // The MIME type is looked up from the lower-cased extension and is null when MimeTypeMap
        // does not know it.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileExtUtil.getExtension(file.getName(), false));
        Uri fileUri = UriUtil.getFileUri(context, "com.ixrolia.reader.smartoffice", file);
        if (ObjectUtil.isNull(fileUri)) {
            error(context, R.string.err_msg_open_failed);
            return;
        }
        // Lets the receiving app read the content Uri; setFlags replaces any flags set earlier.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(fileUri, type);

        PackageManager pm = context.getPackageManager();
        // Checking for a handler first avoids the ActivityNotFoundException that startActivity
        // throws when none exists.
        if (pm.queryIntentActivities(intent, 0).size() > 0) {
            context.startActivity(intent);
        } else {
            error(context, R.string.err_msg_open_failed);
        }
    }

    public static void error(Context context, int msgId) {
        if (ObjectUtil.isNull(context)) {
            return;
        }
        ToastFactory.error(context, msgId);
    }
}
