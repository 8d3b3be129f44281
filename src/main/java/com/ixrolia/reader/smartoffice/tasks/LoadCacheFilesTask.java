/*
 * Loads the document list through DocCacheProvider on a high-priority background thread, then
 * reports to an optional listener on completion. Without force, the load runs only while
 * DocCacheProvider.isLoaded is false.
 */
package com.ixrolia.reader.smartoffice.tasks;

import android.content.Context;
import android.util.Log;

import com.ixrolia.reader.smartoffice.providers.DocCacheProvider;
import com.luseen.logger.Logger;

import net.sjava.advancedasynctask.AdvancedAsyncTask;
import net.sjava.advancedasynctask.QueuePriority;
import net.sjava.advancedasynctask.ThreadPriority;

public class LoadCacheFilesTask extends AdvancedAsyncTask<String, Void, Boolean> {

    private Context                         mContext;
    private OnFinishListener<Boolean>    mListener;
    private boolean                         isForce = false;

    public LoadCacheFilesTask(Context context, boolean force, OnFinishListener<Boolean> listener) {
        // Both the queue priority and the thread priority are set high.
        super(QueuePriority.HIGH, ThreadPriority.HIGH);
        mContext = context;
        isForce = force;
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paramses) {

        // With force, the items are reloaded even when they are already loaded.
        if (isForce) {
            DocCacheProvider.newInstance(mContext).loadDocItems();
        } else if (!DocCacheProvider.isLoaded) {
            DocCacheProvider.newInstance(mContext).loadDocItems();
        }
        // Always true, so the listener cannot tell whether a load actually ran.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        try {

            if (mListener != null) {
                mListener.onFinish(aBoolean);
            }

        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
    }
}
