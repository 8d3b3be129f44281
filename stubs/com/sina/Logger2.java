// Plain stand-in for the ad layer's logger: writes to android.util.Log.
package com.sina;

import android.util.Log;

public final class Logger2 {

    private Logger2() {
    }

    public static void LOGI(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
