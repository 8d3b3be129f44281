// Plain stand-in for the ad layer's settings: only its log tag is used.
package com.sina;

public final class SettingsActivity {

    public static final String TAG = "SettingsActivity";

    private SettingsActivity() {
    }
}
