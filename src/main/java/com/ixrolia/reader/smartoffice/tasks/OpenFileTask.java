/*
 * Reads a file as plain text in the background for display, while a progress dialog is shown and
 * the orientation is locked. Files that pass RtfFileValidator are converted from RTF with
 * rtfparserkit. Any other existing file is read as UTF-8 line by line. onPostExecute finishes the
 * Activity with an error toast on an OutOfMemoryError or an empty result, otherwise it hands the
 * text to the listener. It always unlocks the orientation and dismisses the dialog in its finally
 * block.
 */
package com.ixrolia.reader.smartoffice.tasks;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.utils.CloseUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.OrientationUtil;
import com.ixrolia.reader.smartoffice.utils.ToastFactory;
import com.ixrolia.reader.smartoffice.utils.validators.RtfFileValidator;
import com.luseen.logger.Logger;
import com.rtfparserkit.converter.text.StringTextConverter;
import com.rtfparserkit.parser.RtfStreamSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

public class OpenFileTask extends AdvancedAsyncTask<String, Void, String> {

    private Context                             mContext;
    private String                              mFullFilePath;
    /**
     * Built and shown in onPreExecute; it is dismissed only in the finally of onPostExecute.
     */
    private MaterialDialog                      mMaterialDialog;
    private OnFinishListener<String>         mListener;
    private Throwable mThrowable;
    public OpenFileTask(Context context, String fullFilePath, OnFinishListener<String> finishListener) {
        mContext = context;
        mFullFilePath = fullFilePath;
        mListener = finishListener;
    }

    @Override
    protected void onPreExecute() {
        // The cast requires the Context to be an Activity.
        OrientationUtil.lockOrientation((Activity) mContext);
        mMaterialDialog = new MaterialDialog.Builder(mContext)
                .content(mContext.getString(R.string.lbl_loading_wait))
                .progress(true, 0).build();
        mMaterialDialog.show();
    }

    @Override
    protected String doInBackground(String... paramses) {

        if (ObjectUtil.isEmpty(mFullFilePath)) {
            return null;
        }
        RtfFileValidator rtfFileValidator = RtfFileValidator.create();

        // In the RTF branch, every failure ends with null, and the text branch below is never
        // tried.
        if (rtfFileValidator.validate(mFullFilePath)) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(mFullFilePath);

                StringTextConverter converter = new StringTextConverter();
                converter.convert(new RtfStreamSource(fileInputStream));
                return converter.getText();

            } catch (Exception | OutOfMemoryError e) {
                mThrowable = e;
                Logger.e(Log.getStackTraceString(e));

            } finally {
                CloseUtil.close(fileInputStream);
            }
            return null;
        }

        // For a file that does not exist, null is returned without setting mThrowable, which leads
        // to the generic open-failed toast.
        File textFile = new File(mFullFilePath);

        if (textFile.exists()) {

            StringBuilder text = new StringBuilder();
            BufferedReader br = null;
            FileInputStream fileInputStream = null;

            try {
                fileInputStream = new FileInputStream(textFile);
                // The text is decoded as UTF-8 through a 16384-character buffer.
                br = new BufferedReader(new InputStreamReader(fileInputStream, "UTF8"), 16384);

                String line;

                // readLine strips line endings and '\n' is appended to each line, so "a\r\nb"
                // becomes "a\nb\n".
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                return text.toString();

            } catch (OutOfMemoryError e) {
                mThrowable = e;
                Logger.e(Log.getStackTraceString(e));
            } catch (IOException e) {
                mThrowable = e;
                Logger.e(Log.getStackTraceString(e));
            } finally {
                CloseUtil.close(br, fileInputStream);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {

        if (ObjectUtil.isNull(mContext)) {
            return;
        }

        try {

            // The OutOfMemoryError check runs first, so that case gets the too-big message rather
            // than the generic one.
            if (ObjectUtil.isNotNull(mThrowable) && mThrowable instanceof OutOfMemoryError) {
                ToastFactory.error(mContext, mContext.getString(R.string.err_msg_open_failed_too_big));
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
                return;
            }

            // Missing files, invalid paths and IOExceptions all reach this point as null results.
            if (ObjectUtil.isEmpty(result)) {
                ToastFactory.error(mContext, mContext.getString(R.string.err_msg_open_failed));
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
                return;
            }

            if (mListener != null) {
                mListener.onFinish(result);
            }

        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));

        } finally {
            // This runs on every early return above, so the orientation is unlocked and the dialog
            // is dismissed even when the Activity finishes.
            try {
                OrientationUtil.unlockOrientation((Activity) mContext);
                if (ObjectUtil.isNotNull(mMaterialDialog)) {
                    mMaterialDialog.dismiss();
                }
            } catch (Exception e) {
                Logger.e(Log.getStackTraceString(e));
            }
        }
    }
}
