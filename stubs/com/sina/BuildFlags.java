// Plain stand-in for the ad layer: no ad service here, so no ad is configured or shown.
package com.sina;

import android.app.Activity;

public final class BuildFlags {

    private BuildFlags() {
    }

    public static void init(Activity activity) {
        Logger2.LOGI("Ads", "no ad service: no flags to set");
    }
}
