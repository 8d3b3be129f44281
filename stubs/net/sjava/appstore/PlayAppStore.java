// Small working replacement for net.sjava.appstore (not served here), written from this app's calls.
package net.sjava.appstore;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page in the Play store app, or in a browser when no store app handles market: links.
 */
public class PlayAppStore {

    private static final String MARKET_URL = "market://details?id=";
    private static final String WEB_URL = "https://play.google.com/store/apps/details?id=";

    public static PlayAppStore newInstance() {
        return new PlayAppStore();
    }

    public void openApp(Context context, String packageName) {
        try {
            context.startActivity(viewIntent(context, MARKET_URL + packageName));
        } catch (ActivityNotFoundException e) {
            context.startActivity(viewIntent(context, WEB_URL + packageName));
        }
    }

    private static Intent viewIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
