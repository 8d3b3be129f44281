/*
 * Hands a file path to a separate viewer by starting an activity for a custom action, with the
 * path in the "file" extra.
 */
package com.ixrolia.reader.smartoffice.actors;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.luseen.logger.Logger;

public class OpenOpenOfficeFileActor extends AbsActor {

    private String mFileFullPath;

    // ==========================================================
    // Constructors
    // ==========================================================

    public OpenOpenOfficeFileActor(Context context, String fullPath) {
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

        try {
            // No NEW_TASK flag is set, so mContext must be an Activity context. If no app handles
            // the action, the exception is only logged and the user sees nothing.
            Intent intent = new Intent("net.sjava.openofficeviewer.view");

            // The raw path is sent rather than a content URI, and no read permission is granted.
            intent.putExtra("file", mFileFullPath);
            // reuse a running instance of the viewer, clearing activities above it
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
    }

}
