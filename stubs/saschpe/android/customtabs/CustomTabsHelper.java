// Small working replacement for saschpe.android.customtabs (not served here), written from this app's calls.
package saschpe.android.customtabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens a url in a Custom Tab of an installed browser that supports them, else hands it to a fallback.
 */
public final class CustomTabsHelper {

    private static final String EXTRA_KEEP_ALIVE = "android.support.customtabs.extra.KEEP_ALIVE";

    private CustomTabsHelper() {
    }

    /**
     * What to do with the url when no browser supports Custom Tabs.
     */
    public interface CustomTabFallback {
        void openUri(Context context, Uri uri);
    }

    /**
     * Asks the browser to keep this app's process alive (bound to {@link KeepAliveService}) while the tab is shown.
     */
    public static void addKeepAliveExtra(Context context, Intent intent) {
        Intent keepAliveIntent = new Intent().setClassName(context.getPackageName(), KeepAliveService.class.getName());
        intent.putExtra(EXTRA_KEEP_ALIVE, keepAliveIntent);
    }

    public static void openCustomTab(Context context, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
        String packageName = getPackageNameToUse(context);
        if (packageName == null) {
            if (fallback != null) {
                fallback.openUri(context, uri);
            }
            return;
        }
        customTabsIntent.intent.setPackage(packageName);
        customTabsIntent.launchUrl(context, uri);
    }

    /**
     * The default browser if it supports Custom Tabs, else the first installed browser that does, else null.
     */
    private static String getPackageNameToUse(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        List<String> browsers = new ArrayList<>();
        List<ResolveInfo> infos = pm.queryIntentActivities(browserIntent, 0);
        if (infos != null) {
            for (ResolveInfo info : infos) {
                if (info.activityInfo != null && !browsers.contains(info.activityInfo.packageName)) {
                    browsers.add(info.activityInfo.packageName);
                }
            }
        }
        if (browsers.isEmpty()) return null;
        return CustomTabsClient.getPackageName(context, browsers);
    }
}
