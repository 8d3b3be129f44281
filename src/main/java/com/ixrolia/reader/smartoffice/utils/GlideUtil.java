/*
 * Loads images into an ImageView through the app's generated Glide entry point, from a path or URL
 * string or from a File. Each overload first returns silently when the context, source or target
 * view is null. The string loads cache both original and transformed data on disk. The file load
 * wraps the request in a try so that a failure to start it is only logged.
 */
package com.ixrolia.reader.smartoffice.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.ixrolia.reader.smartoffice.GlideApp;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.luseen.logger.Logger;

import java.io.File;

public class GlideUtil {
    /**
     * Fades the image in over 200 ms and shows nothing while loading or on error.
     */
    public static void load(Context context,
                            String subsetPath,
                            ImageView imageView) {
        // check null
        if (ObjectUtil.isAnyNull(context, subsetPath) || ObjectUtil.isNull(imageView)) {
            return;
        }

        GlideApp.with(context)
                .load(subsetPath)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade(200))
                .into(imageView);
    }

    /**
     * The same drawable serves as the placeholder while loading and as the fallback on failure;
     * this overload has no cross-fade.
     */
    public static void load(Context context,
                            String subsetPath,
                            Drawable drawable,
                            ImageView imageView) {
        // check null
        if (ObjectUtil.isAnyNull(context, subsetPath) || ObjectUtil.isNull(imageView)) {
            return;
        }

        GlideApp.with(context)
                .load(subsetPath)
                .error(drawable)
                .placeholder(drawable)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Uses Glide's default disk caching, unlike the string overloads.
     */
    public static void load(Context context,
                            File file,
                            ImageView imageView) {
        // check null
        if (ObjectUtil.isAnyNull(context, file) || ObjectUtil.isNull(imageView)) {
            return;
        }
        // Only this overload catches exceptions thrown while starting the request; the string
        // overloads let them reach the caller.
        try {
            GlideApp.with(context)
                    .load(file)
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .into(imageView);
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
    }
}
