// Plain stand-in for the ad layer: no ad service here, so no ad is configured or shown.
package com.sina;

import android.app.Activity;

public final class AdvertisementHelper {

    /**
     * No ad type is configured: none of AdsManager's ad kinds (1, 2, 3) is chosen.
     */
    public static final int NO_AD = 0;

    private AdvertisementHelper() {
    }

    public static int getInterType(Activity activity) {
        return NO_AD;
    }

    public static String getInterAdsId(Activity activity) {
        return "";
    }

    public static String getFbIntersId(Activity activity) {
        return "";
    }

    public static String getStartAppId(Activity activity) {
        return "";
    }

    public static int getBannerType(Activity activity) {
        return NO_AD;
    }
}
