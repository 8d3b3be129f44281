/*
 * Opens the system share chooser for one file, giving the receiving app a content URI from the
 * app's file provider with read permission granted. Any exception while sharing is logged and
 * shown as an error toast.
 */
package com.ixrolia.reader.smartoffice.actors;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.ToastFactory;
import com.ixrolia.reader.smartoffice.utils.UriUtil;
import com.luseen.logger.Logger;

import java.io.File;
import java.util.ArrayList;

public class ShareActor extends AbsActor {

    private String mFileFullPath;

    public ShareActor(final Context mContext, final String mFileFullPath) {
        this.mContext = mContext;
        this.mFileFullPath = mFileFullPath;
    }

    @Override
    public void act() {
        if (ObjectUtil.isAnyNull(mContext, mFileFullPath)) {
            return;
        }
        try {
            shareFile(mFileFullPath);
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e) );
            ToastFactory.error(mContext, R.string.err_msg_share);
        }
    }

    public void shareFile(String path) throws Exception {
        ArrayList<Uri> files = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        File file = new File(path);
        Uri uri = UriUtil.getFileUri(mContext, "com.ixrolia.reader.smartoffice.fileprovider", file);
        // No URI means no share and no toast; act only toasts on exceptions.
        if (ObjectUtil.isNull(uri)) {
            return;
        }
        files.add(uri);
        // The URI goes in a one-element list under EXTRA_STREAM, matching the multiple-send
        // action.
        intent.putExtra(Intent.EXTRA_STREAM, files);
        intent.setType("application/octet-stream");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser title is the bare file name.
        String title = file.getName();
        mContext.startActivity(Intent.createChooser(intent, title));
    }

}
