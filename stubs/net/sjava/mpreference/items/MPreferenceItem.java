// Small working replacement for net.sjava.mpreference (not served here), written from this app's calls.
package net.sjava.mpreference.items;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Common part of a preference row: a text, an optional sub text and an optional icon, each given
 * either directly or as a resource id resolved when the row is shown.
 */
public abstract class MPreferenceItem {
    CharSequence text;
    int textRes;
    CharSequence subText;
    int subTextRes;
    Drawable icon;
    int iconRes;

    public CharSequence getText(Context context) {
        if (text == null && textRes != 0) return context.getText(textRes);
        return text;
    }

    public CharSequence getSubText(Context context) {
        if (subText == null && subTextRes != 0) return context.getText(subTextRes);
        return subText;
    }

    public Drawable getIcon(Context context) {
        if (icon == null && iconRes != 0) return ContextCompat.getDrawable(context, iconRes);
        return icon;
    }
}
