// Small working replacement for com.luseen.logger (not served here), written from this app's calls.
package com.luseen.logger;

import android.util.Log;

/**
 * Static logging helpers. The tag is the simple name of the calling class.
 */
public final class Logger {

    private Logger() {
    }

    public static void e(String message) {
        Log.e(tag(), String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(tag(), String.valueOf(message));
    }

    public static void d(String message) {
        Log.d(tag(), String.valueOf(message));
    }

    private static String tag() {
        // [0] is tag(), [1] the Logger method, [2] its caller
        StackTraceElement[] trace = new Throwable().getStackTrace();
        if (trace.length < 3) return "Logger";
        String name = trace[2].getClassName();
        name = name.substring(name.lastIndexOf('.') + 1);
        int inner = name.indexOf('$');
        if (inner > 0) name = name.substring(0, inner);
        return name.length() > 23 ? name.substring(0, 23) : name;
    }
}
