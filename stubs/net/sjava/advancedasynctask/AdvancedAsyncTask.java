// Small working replacement for net.sjava.advancedasynctask (not served here), written from this app's calls.
package net.sjava.advancedasynctask;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An AsyncTask-like task. onPreExecute runs on the calling (main) thread, doInBackground on a shared
 * thread pool whose queue is ordered by {@link QueuePriority}, and onPostExecute (or onCancelled, when
 * the task was cancelled or its background work threw) is posted back to the main Looper.
 */
public abstract class AdvancedAsyncTask<Params, Progress, Result> {

    private static final String TAG = "AdvancedAsyncTask";

    private static final int POOL_SIZE = Math.max(2, Math.min(Runtime.getRuntime().availableProcessors(), 4));

    private static final AtomicLong sSequence = new AtomicLong();

    private static final ThreadPoolExecutor sExecutor;

    static {
        ThreadFactory factory = new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "AdvancedAsyncTask #" + mCount.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            }
        };
        sExecutor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), factory);
        sExecutor.allowCoreThreadTimeOut(true);
    }

    private final QueuePriority mQueuePriority;
    private final ThreadPriority mThreadPriority;
    private final AtomicBoolean mStarted = new AtomicBoolean();
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private volatile Thread mWorker;

    public AdvancedAsyncTask() {
        this(QueuePriority.MEDIUM, ThreadPriority.MEDIUM);
    }

    public AdvancedAsyncTask(QueuePriority queuePriority, ThreadPriority threadPriority) {
        mQueuePriority = queuePriority == null ? QueuePriority.MEDIUM : queuePriority;
        mThreadPriority = threadPriority == null ? ThreadPriority.MEDIUM : threadPriority;
    }

    protected void onPreExecute() {
    }

    @SuppressWarnings("unchecked")
    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    /**
     * Runs onPreExecute now, then queues the background work. A task runs once only.
     */
    @SafeVarargs
    public final AdvancedAsyncTask<Params, Progress, Result> execute(Params... params) {
        if (!mStarted.compareAndSet(false, true)) {
            throw new IllegalStateException("Cannot execute task: a task can be executed only once");
        }
        onPreExecute();
        sExecutor.execute(new Job(this, params, mQueuePriority, sSequence.getAndIncrement()));
        return this;
    }

    /**
     * Marks the task cancelled; its result then goes to onCancelled instead of onPostExecute.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        boolean changed = mCancelled.compareAndSet(false, true);
        Thread worker = mWorker;
        if (changed && mayInterruptIfRunning && worker != null) {
            worker.interrupt();
        }
        return changed;
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    private void runInBackground(Params[] params) {
        mWorker = Thread.currentThread();
        try {
            Process.setThreadPriority(mThreadPriority.getValue());
        } catch (RuntimeException e) {
            Log.w(TAG, "thread priority not set: " + e);
        }

        Result result = null;
        boolean failed = false;
        try {
            if (!isCancelled()) {
                result = doInBackground(params);
            }
        } catch (Throwable t) {
            failed = true;
            Log.e(TAG, Log.getStackTraceString(t));
        } finally {
            mWorker = null;
            Thread.interrupted();
        }
        finish(result, failed);
    }

    private void finish(final Result result, final boolean failed) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failed || isCancelled()) {
                    onCancelled(result);
                } else {
                    onPostExecute(result);
                }
            }
        });
    }

    private static final class Job implements Runnable, Comparable<Job> {
        private final AdvancedAsyncTask<?, ?, ?> mTask;
        private final Object[] mParams;
        private final QueuePriority mPriority;
        private final long mSequence;

        Job(AdvancedAsyncTask<?, ?, ?> task, Object[] params, QueuePriority priority, long sequence) {
            mTask = task;
            mParams = params;
            mPriority = priority;
            mSequence = sequence;
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void run() {
            ((AdvancedAsyncTask) mTask).runInBackground(mParams);
        }

        @Override
        public int compareTo(Job other) {
            int byPriority = other.mPriority.ordinal() - mPriority.ordinal();
            if (byPriority != 0) return byPriority;
            return mSequence < other.mSequence ? -1 : (mSequence == other.mSequence ? 0 : 1);
        }
    }
}
