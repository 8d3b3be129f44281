// Small working replacement for net.sjava.advancedasynctask (not served here), written from this app's calls.
package net.sjava.advancedasynctask;

import android.os.Process;

/**
 * Linux thread priority a task's background work runs with.
 */
public enum ThreadPriority {
    LOW(Process.THREAD_PRIORITY_LOWEST),
    MEDIUM(Process.THREAD_PRIORITY_BACKGROUND),
    HIGH(Process.THREAD_PRIORITY_DEFAULT);

    private final int mValue;

    ThreadPriority(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
