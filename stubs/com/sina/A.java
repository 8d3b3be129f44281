// Plain stand-in for the ad layer: no ad service here, so no ad is configured or shown.
package com.sina;

import android.app.Activity;

public final class A {

    private A() {
    }

    public static void f(Activity activity) {
        Logger2.LOGI("Ads", "no ad service: nothing to start");
    }
}
