// Small working replacement for net.sjava.advancedasynctask (not served here), written from this app's calls.
package net.sjava.advancedasynctask;

public final class AdvancedAsyncTaskCompat {

    private AdvancedAsyncTaskCompat() {
    }

    /**
     * Starts the task on the shared thread pool, where it runs beside the other tasks.
     */
    @SafeVarargs
    public static <Params, Progress, Result> AdvancedAsyncTask<Params, Progress, Result> executeParallel(
            AdvancedAsyncTask<Params, Progress, Result> task, Params... params) {
        if (task == null) throw new IllegalArgumentException("task can not be null");
        return task.execute(params);
    }
}
