// Plain stand-in for an analytics event logger: it only writes the event to android.util.Log.
package net.sjava.fabric;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FabricEventLogger {

    private static final String TAG = "FabricEventLogger";

    private FabricEventLogger() {
    }

    /**
     * Logs the event named by the string resource.
     */
    public static void event(Context context, int eventResId) {
        Log.i(TAG, "event: " + eventName(context, eventResId));
    }

    /**
     * Logs the event on a screen's first creation only, not when it is restored from saved state.
     */
    public static void event(Context context, Bundle savedInstanceState, int eventResId) {
        if (savedInstanceState != null) return;
        event(context, eventResId);
    }

    private static String eventName(Context context, int resId) {
        if (context == null) return String.valueOf(resId);
        try {
            return context.getString(resId);
        } catch (RuntimeException e) {
            return String.valueOf(resId);
        }
    }
}
