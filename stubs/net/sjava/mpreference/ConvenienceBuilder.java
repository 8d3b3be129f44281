// Small working replacement for net.sjava.mpreference (not served here), written from this app's calls.
package net.sjava.mpreference;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import net.sjava.mpreference.items.MPreferenceActionItem;
import net.sjava.mpreference.items.MPreferenceItemOnClickAction;

/**
 * Ready-made rows: the app version, and a row that opens the app's store page.
 */
public class ConvenienceBuilder {

    public static MPreferenceActionItem createVersionActionItem(Context context, Drawable icon,
                                                                CharSequence text, boolean includeVersionCode) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName == null ? "" : info.versionName;
            if (includeVersionCode) {
                version = version + " (" + info.versionCode + ")";
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no version to show
        }
        return new MPreferenceActionItem.Builder()
                .text(text)
                .subText(version)
                .icon(icon)
                .build();
    }

    public static MPreferenceActionItem createRateActionItem(final Context context, Drawable icon,
                                                             CharSequence text, CharSequence subText) {
        return new MPreferenceActionItem.Builder()
                .text(text)
                .subText(subText)
                .icon(icon)
                .setOnClickAction(new MPreferenceItemOnClickAction() {
                    @Override
                    public void onClick() {
                        String pkg = context.getPackageName();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Intent web = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
                            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(web);
                            } catch (ActivityNotFoundException ignored) {
                                // nothing can show the page
                            }
                        }
                    }
                })
                .build();
    }
}
