// Plain stand-in for the ad layer: no ad service here, so no ad is configured or shown.
package com.sina;

import android.app.Activity;

public final class AppUtils {

    private AppUtils() {
    }

    public static boolean isAdsEnabled(Activity activity) {
        return false;
    }
}
