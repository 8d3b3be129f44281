/*
 * Checks whether a package is installed, launches it or falls back to its store page, and reads
 * this app's own version name. Failures are absorbed: a check returns false, a launch error is
 * logged, and the version comes back empty.
 */
package com.ixrolia.reader.smartoffice.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.luseen.logger.Logger;

import net.sjava.appstore.PlayAppStore;

public class AppCheckUtils {
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            // The lookup throws when the package is absent; any exception, including one from a
            // null context, is reported as not installed.
            pm.getApplicationInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void openApp(Context context, String packageName) {
        try {
            // An installed app is started through its launcher intent; otherwise its store listing
            // is opened instead.
            if (isAppInstalled(context, packageName)) {
                Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                context.startActivity(LaunchIntent);
            } else {
                PlayAppStore.newInstance().openApp(context, packageName);
            }
        } catch (Exception e) {
            // Errors from either branch are only logged, so the caller gets no signal that nothing
            // opened.
            Logger.e(Log.getStackTraceString(e));
        }
    }

    public static String getAppVersionName(Context context) {
        // Stays empty when the package info lookup fails.
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // empty
        }
        return version;
    }
}
