/*
 * Deletes a document file after the user confirms in a dialog. When the delete button is pressed,
 * the file is removed and its media store entry is dropped. The cached file list is then reloaded
 * in the background, and the update listener receives the item so the screen can drop it.
 */
package com.ixrolia.reader.smartoffice.actors;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.models.DocItem;
import com.ixrolia.reader.smartoffice.tasks.LoadCacheFilesTask;
import com.ixrolia.reader.smartoffice.ui.listeners.OnUpdateListener;
import com.ixrolia.reader.smartoffice.utils.MediaStoreUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.OrientationUtil;
import com.ixrolia.reader.smartoffice.utils.ToastFactory;
import com.luseen.logger.Logger;

import java.io.File;

import net.sjava.advancedasynctask.AdvancedAsyncTaskCompat;

public class RemoveItemActor extends AbsActor {

    private String mFileFullPath;
    private DocItem mDocItem;
    private OnUpdateListener mUpdateListener;

    // ==========================================================
    // Constructors
    // ==========================================================

    public RemoveItemActor(Context context, DocItem docItem, OnUpdateListener updateListener) {
        mContext = context;
        mDocItem = docItem;
        // The path is read from the item here, so docItem must not be null; a null path makes act
        // return without showing the dialog.
        mFileFullPath = docItem.getData();
        mUpdateListener = updateListener;
    }

    // ==========================================================
    // Public
    // ==========================================================

    @Override
    public void act() {
        if (ObjectUtil.isAnyNull(mContext, mFileFullPath)) {
            return;
        }

           // canceledOnTouchOutside(false) means a stray touch outside the dialog cannot dismiss
           // it.
           new MaterialDialog.Builder(mContext)
                .content(R.string.msg_delete_item)
                .positiveText(R.string.lbl_delete)
                .negativeText(R.string.lbl_cancel)
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        try {
                            // File.delete returns false when the file is missing or cannot be
                            // removed. In that case only an error toast is shown, and nothing else
                            // changes.
                            boolean success = new File(mFileFullPath).delete();
                            if (!success) {
                                // show message
                                ToastFactory.error(mContext, R.string.err_msg_delete_failed);
                                return;
                            }

                            // These follow-up steps run only after a successful delete, which
                            // keeps the media store and the cached list in step with the disk.
                            MediaStoreUtil.remove(mContext, mFileFullPath);
                            // notify update cache files
                            AdvancedAsyncTaskCompat.executeParallel(new LoadCacheFilesTask(mContext, true, null));

                            // With a null listener, the deletion and cache refresh still happen;
                            // only the screen update is skipped.
                            if (mUpdateListener == null) {
                                return;
                            }

                            // This object will be used to remove from activity screen
                            if (mDocItem == null) {
                                mUpdateListener.update(null);
                            } else {
                                mUpdateListener.update(mDocItem);
                            }
                        } catch (Exception e) {
                            // Any exception here is only logged, and the steps before it stay
                            // done; e.g. the file remains deleted if the listener throws.
                            Logger.e(Log.getStackTraceString(e));
                        }
                    }
                })
                .dismissListener(dialog -> OrientationUtil.unlockOrientation((Activity) mContext))
                .build()
                .show();

        // mContext must be an Activity, or this cast throws. Orientation is locked while the
        // dialog shows and unlocked on dismiss.
        OrientationUtil.lockOrientation((Activity) mContext);
    }

}
