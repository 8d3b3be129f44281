// Plain stand-in for the ad layer: no ad service here, so no ad is configured or shown.
package com.sina;

import android.app.Activity;

public final class AdManager {

    private AdManager() {
    }

    public static void showBanner(Activity activity, int type) {
        Logger2.LOGI("Ads", "no ad service: no banner");
    }

    public static void showBottomBanner(Activity activity) {
        Logger2.LOGI("Ads", "no ad service: no bottom banner");
    }
}
