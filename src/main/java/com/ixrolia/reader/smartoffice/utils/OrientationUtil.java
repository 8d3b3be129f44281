/*
 * Both public calls find the Activity behind a context and set its requested orientation: LOCKED
 * keeps the current one and UNSPECIFIED lets the system choose again. A context with no Activity
 * behind it is ignored.
 */
package com.ixrolia.reader.smartoffice.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;

/**
 * Keeps the screen from rotating while a dialog or a task is running.
 */
public class OrientationUtil {

    public static void lockOrientation(Context context) {
        Activity activity = getActivity(context);
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    public static void unlockOrientation(Context context) {
        Activity activity = getActivity(context);
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    private static Activity getActivity(Context context) {
        // Unwraps wrappers such as a ContextThemeWrapper until an Activity turns up; an
        // application context ends at its non-wrapper base and yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
