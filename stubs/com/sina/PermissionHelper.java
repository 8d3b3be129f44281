// Plain stand-in for the ad layer: no ad service here, so no ad is configured or shown.
package com.sina;

import android.content.Context;

public final class PermissionHelper {

    private PermissionHelper() {
    }

    /**
     * Would store the ad display schedule for that hour; with no ad service there is none to store.
     */
    public static void saveDisByHour(Context context, int hour) {
    }
}
