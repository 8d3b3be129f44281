/*
 * Opens a local file in whichever app handles its type. act checks that the context and path are
 * set. open then derives the MIME type from the extension and turns the path into a content URI
 * through the app's file provider. It starts an ACTION_VIEW activity when isAvailable reports a
 * handler, and otherwise shows an open-failed toast.
 */
package com.ixrolia.reader.smartoffice.actors;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.utils.MimeTypeUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.ToastFactory;
import com.ixrolia.reader.smartoffice.utils.UriUtil;
import com.ixrolia.reader.smartoffice.utils.file.FileExtUtil;
import com.luseen.logger.Logger;

import java.io.File;

public class OpenInAppActor extends AbsActor {

    private String mFileFullPath;

    // ==========================================================
    // Constructors
    // ==========================================================

    public OpenInAppActor(Context context, String fullPath) {
        mContext = context;
        mFileFullPath = fullPath;
    }

    // ==========================================================
    // Public
    // ==========================================================

    @Override
    public void act() {
        if (ObjectUtil.isAnyNull(mContext, mFileFullPath)) {
            return;
        }

        this.open(mFileFullPath);
    }

    // ==========================================================
    // Private
    // ==========================================================

    private void open(String fullPath) {
        String extension = FileExtUtil.getExtension(fullPath, false);
        try {

            // The type is resolved first so that it travels in the same intent that isAvailable
            // checks.
            String type = MimeTypeUtil.getMimeType(extension);

            String providerAuthority = "com.ixrolia.reader.smartoffice.fileprovider";
            File file = new File(fullPath);
            // UriUtil builds the URI under the authority above; a null result ends the call with
            // no message to the user.
            Uri uri = UriUtil.getFileUri(mContext, providerAuthority, file);

            if (ObjectUtil.isNull(uri)) {
                return;
            }

            Intent activityIntent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets startActivity work from a non-Activity context, and the read grant
            // lets the receiving app open the content URI.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activityIntent.setDataAndType(uri, type);

            if (isAvailable(activityIntent)) {
                mContext.startActivity(activityIntent);
            } else {
                ToastFactory.show(mContext, R.string.err_msg_open_failed);
            }

        } catch (Exception ex) {
            Logger.e(Log.getStackTraceString(ex));
        }
    }


}
