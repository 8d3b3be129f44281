/*
 * Callback that reports progress as total, current value and message strings.
 */
package com.ixrolia.reader.smartoffice.ui.epub;

public interface EBookProgressListener {
    void onSuccessfulExecute(String total, String value, String message);
}
