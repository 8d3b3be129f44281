/*
 * Opens a file in an external viewer chosen by the system. act builds a content URI for the path
 * through the app's file provider. It then asks isOpenable whether any activity resolves an
 * ACTION_VIEW intent for that URI and the extension's MIME type. Only then is the view intent
 * started; otherwise a warning toast says the file could not be opened.
 */
package com.ixrolia.reader.smartoffice.actors;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

/**
 * actor class for open doc in third party apps
 */

public class OpenInThirdPartyActor extends AbsActor {

    private String mFileFullPath;

    // ==========================================================
    // Constructors
    // ==========================================================


    public OpenInThirdPartyActor(Context context, String fileFullPath) {
        mContext = context;
        mFileFullPath = fileFullPath;
    }


    // ==========================================================
    // Public
    // ==========================================================

    @Override
    public void act() {
        // Only an empty path is rejected here. Every later step runs inside the try, so exceptions
        // are logged rather than thrown to the caller.
        if (ObjectUtil.isEmpty(mFileFullPath)) {
            return;
        }

        try {
            String extension = FileExtUtil.getExtension(mFileFullPath, false);
            File file = new File(mFileFullPath);

            String providerAuthority = "com.ixrolia.reader.smartoffice.fileprovider";
            Uri uri = UriUtil.getFileUri(mContext, providerAuthority, file);
            if (ObjectUtil.isNull(uri)) {
                return;
            }

            if (isOpenable(uri, extension)) {
                String type = MimeTypeUtil.getMimeType(extension);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, type);
                // This is the intent isOpenable resolved, plus NEW_TASK for a non-Activity context
                // and a read grant for the content URI.
                mContext.startActivity(intent);
            } else {
                ToastFactory.warn(mContext, mContext.getString(R.string.err_msg_open_failed));
            }

        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
    }

    // ==========================================================
    // Private
    // ==========================================================

    private boolean isOpenable(Uri uri, String extension) {
        // Builds a copy of the view intent without flags and asks PackageManager for a match.
        // MATCH_DEFAULT_ONLY keeps only activities in the default category, which are the ones an
        // implicit startActivity can reach.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = MimeTypeUtil.getMimeType(extension);

        intent.setDataAndType(uri, type);
        PackageManager pm = mContext.getPackageManager();

        return pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

}
