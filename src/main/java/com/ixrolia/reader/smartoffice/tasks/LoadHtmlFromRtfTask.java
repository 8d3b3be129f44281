/*
 * Converts a validated RTF file to HTML in the background and passes the HTML to a listener. The
 * screen orientation is locked in onPreExecute and unlocked in the finally of onPostExecute. For
 * this reason the Context must be an Activity. An OutOfMemoryError during parsing shows a too-big
 * error and finishes the Activity instead of calling the listener.
 */
package com.ixrolia.reader.smartoffice.tasks;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.OrientationUtil;
import com.ixrolia.reader.smartoffice.utils.ToastFactory;
import com.ixrolia.reader.smartoffice.utils.validators.RtfFileValidator;
import com.luseen.logger.Logger;

import java.io.File;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import org.rtf.RtfHtml;
import org.rtf.RtfReader;

public class LoadHtmlFromRtfTask extends AdvancedAsyncTask<String, Void, String> {

    private Context                             mContext;
    private String                              mFullFilePath;
    private OnFinishListener<String>         mListener;
    /**
     * Set only when parsing throws, so onPostExecute can tell an OutOfMemoryError apart from other
     * failures.
     */
    private Throwable mThrowable;

    public LoadHtmlFromRtfTask(Context context, String fullFilePath, OnFinishListener<String> finishListener) {
        mContext = context;
        mFullFilePath = fullFilePath;
        mListener = finishListener;
    }

    @Override
    protected void onPreExecute() {
        OrientationUtil.lockOrientation((Activity) mContext);
    }

    @Override
    protected String doInBackground(String... paramses) {

        // An empty path, an invalid RTF file or any parse exception yields null. Only the
        // OutOfMemoryError case is treated specially afterwards, so the listener receives null for
        // the rest.
        if (ObjectUtil.isEmpty(mFullFilePath)) {
            return null;
        }

        RtfFileValidator rtfFileValidator = RtfFileValidator.create();

        if (rtfFileValidator.validate(mFullFilePath)) {
            try {
                RtfReader reader = new RtfReader();
                reader.parse(new File(mFullFilePath));

                RtfHtml rtfHtml = new RtfHtml();
                // The true flag is passed to RtfHtml.format together with the parsed root group.
                return (rtfHtml.format(reader.root, true));

            } catch (Exception | OutOfMemoryError e) {
                Logger.e(Log.getStackTraceString(e));
                mThrowable = e;
                return null;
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

            // The early return still runs the finally block, so the orientation is unlocked even
            // when the Activity is being finished.
            if (mThrowable instanceof OutOfMemoryError) {
                ToastFactory.error(mContext, mContext.getString(R.string.err_msg_open_failed_too_big));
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
            try {
                OrientationUtil.unlockOrientation((Activity) mContext);
            } catch (Exception e) {
                Logger.e(Log.getStackTraceString(e));
            }
        }
    }
}
