/*
 * Opens a URL either through a plain view intent or inside a Custom Tab. act looks at the URL's
 * extension: one of 2 to 4 characters sends ACTION_VIEW to any matching app, and anything else
 * opens a Custom Tab in the app's colours through CustomTabsHelper, with a WebView fallback.
 * getBitmapFromVectorDrawable renders the back-arrow drawable into the bitmap that the tab uses as
 * its close button.
 */
package com.ixrolia.reader.smartoffice.actors;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.file.FileExtUtil;
import com.luseen.logger.Logger;

import saschpe.android.customtabs.CustomTabsHelper;
import saschpe.android.customtabs.WebViewFallback;

public class OpenWebActor implements Actionable {

    private Context mContext;
    private String mUrl;

    // ==========================================================
    // Constructors
    // ==========================================================

    public static OpenWebActor newInstance(Context context, String url) {
        // The fields are set directly with no checks here. act later returns early when the
        // context is null or the URL is empty.
        OpenWebActor openWebActor = new OpenWebActor();
        openWebActor.mContext = context;
        openWebActor.mUrl = url;

        return openWebActor;
    }

    // ==========================================================
    // Public
    // ==========================================================

    @Override
    public void act() {
        if (mContext == null || TextUtils.isEmpty(mUrl)) {
            return;
        }

        String extension = FileExtUtil.getExtension(mUrl, false);

        try {
            if (mUrl.lastIndexOf("/") == mUrl.length() - 1) {
                extension = "";
            }

            // Extensions of 2 to 4 characters choose the plain view intent. A missing extension, a
            // one-character one or one of five or more characters falls through to the Custom Tab.
            if (ObjectUtil.isNotEmpty(extension) && extension.length() >= 2 && extension.length() <= 4) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                mContext.startActivity(browserIntent);
            } else {
                Bitmap closeBitmap = getBitmapFromVectorDrawable(R.drawable.ic_arrow_back_color_text_primary_24dp);

                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                        .addDefaultShareMenuItem()
                        .setToolbarColor(ResourcesCompat.getColor(mContext.getResources(), R.color.colorPrimary, null))
                        .setShowTitle(true)
                        .setCloseButtonIcon(closeBitmap)
                        .build();

                // CustomTabsHelper's keep-alive extra is added to the tab intent before launch.
                CustomTabsHelper.addKeepAliveExtra(mContext, customTabsIntent.intent);

                // falls back to a WebView when no Custom Tabs browser is available
                CustomTabsHelper.openCustomTab(mContext, customTabsIntent, Uri.parse(mUrl), new WebViewFallback());
            }
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Draws the drawable at its intrinsic size onto a new ARGB_8888 bitmap. A drawable without a
     * positive intrinsic width and height makes createBitmap throw, which act catches and logs.
     */
    public Bitmap getBitmapFromVectorDrawable(@DrawableRes int drawableId) {
        Drawable drawable = AppCompatDrawableManager.get().getDrawable(mContext, drawableId);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
}
