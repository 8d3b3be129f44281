/*
 * Copies one file into a folder the user picks. act opens a ChooserDialog starting at the external
 * storage root and locks orientation. Choosing a folder starts PasteAsyncTask in parallel, which
 * shows a blocking progress dialog and copies the file on a background thread under a name that
 * does not clash. It then rescans media, reloads the cached file list and reports by toast.
 * Orientation is locked around both the chooser and the copy and released when each ends.
 */
package com.ixrolia.reader.smartoffice.actors;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.tasks.LoadCacheFilesTask;
import com.ixrolia.reader.smartoffice.utils.MediaStoreUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.OrientationUtil;
import com.ixrolia.reader.smartoffice.utils.ToastFactory;
import com.luseen.logger.Logger;
import com.obsez.android.lib.filechooser.ChooserDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import net.sjava.advancedasynctask.AdvancedAsyncTask;
import net.sjava.advancedasynctask.AdvancedAsyncTaskCompat;

public class CopyPasteFileActor extends AbsActor {
    private String mFileFullPath;

    /**
     * Both the context and the source path must be non-null, or act returns without showing
     * anything.
     */
    public CopyPasteFileActor(Context context, String path) {
        this.mContext = context;
        this.mFileFullPath = path;
    }

    @Override
    public void act() {
        if (ObjectUtil.isAnyNull(mContext, mFileFullPath)) return;

        new ChooserDialog(mContext)
                .withFilter(true, false)
                .withStartFile(Environment.getExternalStorageDirectory().getAbsolutePath())
                .withFileIconsRes(false, R.drawable.ic_file, R.drawable.ic_folder_black_24dp)
                .withResources(R.string.lbl_select_paste_folder, R.string.lbl_paste, R.string.lbl_cancel)
                .withChosenListener(new ChooserDialog.Result() {
                    @Override
                    public void onChoosePath(String folderPath, File folder) {
                        // The folder path from the chooser becomes the destination; the copy keeps
                        // the source's file name.
                        AdvancedAsyncTaskCompat.executeParallel(new PasteAsyncTask(mContext, mFileFullPath, folderPath));
                    }
                })
                .enableOptions(true)
                .withOnBackPressedListener(new ChooserDialog.OnBackPressedListener() {
                    @Override
                    public void onBackPressed(AlertDialog alertDialog) {
                        alertDialog.dismiss();
                    }
                })
                .withOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        OrientationUtil.unlockOrientation(mContext);
                    }
                })
                .build()
                .show();
        // Called after show; the chooser's dismiss listener releases this lock.
        OrientationUtil.lockOrientation(mContext);
    }

    /**
     * Holds mDestFile across doInBackground and onPostExecute so the success path can scan and
     * name the actual copy.
     */
    static class PasteAsyncTask extends AdvancedAsyncTask<String, String, Boolean> {
        private Context mContext;
        private String mSrcFilePath;
        private String mDestFolderPath;
        private MaterialDialog mMaterialDialog;
        private File mDestFile;

        public PasteAsyncTask(Context context, String srcFilePath, String destFolder) {
            this.mContext = context;
            this.mSrcFilePath = srcFilePath;
            this.mDestFolderPath = destFolder;
        }

        @Override
        protected void onPreExecute() {
            // Separate lock for the copy, paired with the unlock at the start of onPostExecute.
            OrientationUtil.lockOrientation(mContext);
            String msg = mContext.getString(R.string.lbl_copying);
            mMaterialDialog = new MaterialDialog.Builder(mContext)
                    .progress(true, 0)
                    .content(msg)
                    .cancelable(false)
                    .build();

            mMaterialDialog.show();
        }

        /**
         * Streams in 8 KB chunks; read returns -1 at end of file, ending the loop, and both
         * streams close even when a write throws.
         */
        private void copyFile(File src, File dst) throws IOException {
            try (FileInputStream in = new FileInputStream(src)) {
                try (FileOutputStream out = new FileOutputStream(dst)) {
                    byte[] buf = new byte[1024 * 8];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean result = false;
            try {
                File srcFile = new File(mSrcFilePath);
                String fileName = srcFile.getName();
                mDestFile = new File(mDestFolderPath, fileName);
                // On a clash it prefixes a counter, e.g. a.txt becomes 0_a.txt, then 1_a.txt,
                // taking the first free name within 1000 tries.
                if (mDestFile.exists()) {
                    for (int i = 0; i < 1000; i++) {
                        mDestFile = new File(mDestFolderPath, i + "_" + fileName);
                        if (!mDestFile.exists()) {
                            break;
                        }
                    }
                }
                copyFile(srcFile, mDestFile);
                // Reached only if the copy completed without an exception.
                result = true;
            } catch (Exception e) {
                Logger.e(Log.getStackTraceString(e));
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Releases the lock taken in onPreExecute, before any work that might throw.
            OrientationUtil.unlockOrientation(mContext);

            try {
                if (result) {
                    // Scanning the new file and reloading the cached file list happen only after a
                    // successful copy.
                    MediaStoreUtil.scan(mContext, mDestFile);
                    AdvancedAsyncTaskCompat.executeParallel(new LoadCacheFilesTask(mContext, true, null));
                }

                // Dismissed on both outcomes, before the toast.
                if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
                    mMaterialDialog.dismiss();
                }

                if (!result) {
                    ToastFactory.error(mContext, R.string.err_msg_copy_failed);
                    return;
                }

                String format = mContext.getString(R.string.msg_copy_file_success);
                // The success message is formatted with the destination's final name, which may
                // carry a counter prefix.
                String msg = String.format(format, mDestFile.getName());
                ToastFactory.success(mContext, msg);
            } catch (Exception e) {
                Logger.e(Log.getStackTraceString(e));
            }
        }
    }
}
