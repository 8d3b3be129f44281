// Small working replacement for saschpe.android.customtabs (not served here), written from this app's calls.
package saschpe.android.customtabs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Used when no browser supports Custom Tabs: hands the url to whatever app views it.
 */
public class WebViewFallback implements CustomTabsHelper.CustomTabFallback {

    @Override
    public void openUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("WebViewFallback", "no app can open " + uri);
        }
    }
}
