/*
 * Callback that a background task invokes with its result once it finishes.
 */
package com.ixrolia.reader.smartoffice.tasks;

public interface OnFinishListener<T> {
    void onFinish(T data);
}
