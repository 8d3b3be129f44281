// Plain stand-in for the com.unity3d.ads ad SDK (not served here): no ad is ever ready; the listener hears an error.
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

public final class UnityAds {

    private static final String TAG = "UnityAds";

    public enum FinishState {
        SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        INITIALIZE_FAILED, SHOW_ERROR
    }

    private static IUnityAdsListener sListener;

    private UnityAds() {
    }

    /**
     * No ad service is available: the listener is kept and told at once that initialisation failed.
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        sListener = listener;
        Log.i(TAG, "no ad service available");
        if (listener != null) {
            listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "no ad service available");
        }
    }

    public static boolean isReady() {
        return false;
    }

    public static void show(Activity activity) {
        if (sListener != null) {
            sListener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "no ad is ready");
        }
    }
}
