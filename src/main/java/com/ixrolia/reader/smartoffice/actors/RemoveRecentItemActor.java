/*
 * Asks the user to confirm removing one path from the recent-files history and, on confirmation,
 * deletes that entry through RecentService. The prompt names the file with its name tinted in the
 * recent colour. The screen orientation is locked while the dialog is up and unlocked when it is
 * dismissed. A successful delete notifies the update listener so a list can refresh; any other
 * outcome shows an error toast.
 */
package com.ixrolia.reader.smartoffice.actors;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.service.RecentService;
import com.ixrolia.reader.smartoffice.ui.listeners.OnUpdateListener;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.OrientationUtil;
import com.ixrolia.reader.smartoffice.utils.Spanny;
import com.ixrolia.reader.smartoffice.utils.ToastFactory;
import com.luseen.logger.Logger;

import java.io.File;

public class RemoveRecentItemActor extends AbsActor {

    private String            mFileFullPath;
    private OnUpdateListener  mUpdateListener;

    public RemoveRecentItemActor(final Context mContext, final String mFileFullPath, final OnUpdateListener mUpdateListener) {
        this.mContext = mContext;
        this.mFileFullPath = mFileFullPath;
        this.mUpdateListener = mUpdateListener;
    }

    @Override
    public void act() {
        // A null context or path ends the call without showing anything; the listener may be null
        // and is checked later.
        if (ObjectUtil.isAnyNull(mContext, mFileFullPath)) {
            return;
        }
        String msgRaw = "";
        // If building the message throws, msgRaw stays empty and the dialog shows no text, while
        // fileName keeps whichever of the full path or the bare name was set last.
        String fileName = mFileFullPath;
        try {
            File file = new File(mFileFullPath);
            fileName = file.getName();
            msgRaw = String.format(mContext.getString(R.string.msg_delete_item_from_recent_filename), fileName);
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
        final Spanny msg = new Spanny(msgRaw);
        // Only the file name inside the message is tinted: for /sdcard/a/report.pdf the span
        // target is "report.pdf", not the folder part.
        msg.findAndSpan(fileName, new Spanny.GetSpan() {
            @Override
            public Object getSpan() {
                return new ForegroundColorSpan(ContextCompat.getColor(
                        RemoveRecentItemActor.this.mContext, R.color.recent));
            }
        });
        // The builder gets the plain string; the tinted version replaces it below once the content
        // view exists.
        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .content(msgRaw)
                .positiveText(R.string.lbl_delete_item_from_recent)
                .positiveColorRes(R.color.recent)
                .negativeText(R.string.lbl_cancel)
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        try {
                            // Only a true result counts as success and returns early; a false
                            // result or any exception falls through to the error toast.
                            boolean delete = RecentService.newInstance().deleteHistory(mFileFullPath);
                            if (delete) {
                                if (mUpdateListener != null) {
                                    // null is passed as the update payload.
                                    mUpdateListener.update(null);
                                }
                                return;
                            }
                        } catch (Exception e) {
                            Logger.e(Log.getStackTraceString(e));
                        }
                        ToastFactory.error(mContext, R.string.err_msg_delete_failed);
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        OrientationUtil.unlockOrientation((Activity) mContext);
                    }
                })
                .build();
        // md_content is the dialog's message view; putting the Spanny there keeps the colour span,
        // which the plain content(...) call above does not carry.
        TextView contentTextView = (TextView) dialog.findViewById(R.id.md_content);
        contentTextView.setText(msg);
        dialog.show();
        // The context must be an Activity here and in the dismiss listener, or the casts throw
        // ClassCastException.
        OrientationUtil.lockOrientation((Activity) mContext);
    }

}
