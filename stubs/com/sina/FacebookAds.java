// Plain stand-in for the ad layer: no ad service here, so no ad is configured or shown.
package com.sina;

import android.app.Activity;

public final class FacebookAds {

    private FacebookAds() {
    }

    public static void showBanner(Activity activity) {
        Logger2.LOGI("Ads", "no ad service: no banner");
    }
}
