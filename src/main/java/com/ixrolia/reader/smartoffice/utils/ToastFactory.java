/*
 * Shows short or long toasts: show and showLong use the platform Toast, while success,
 * successLong, error and warn build a StyleableToast with a corner radius of 30 and their own text
 * and background colours. Each String overload returns without showing anything when
 * ObjectUtil.isAnyEmpty flags the context or the message. The int overloads turn a string resource
 * id into text with context.getString. show and showLong check the context for null first, but
 * success, error and warn call getString before delegating, so the context must be non-null there.
 */
package com.ixrolia.reader.smartoffice.utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.ixrolia.reader.smartoffice.R;
import com.muddzdev.styleabletoast.StyleableToast;

public class ToastFactory {

    //default toast
    public static void show(Context context, String msg) {
        if (ObjectUtil.isAnyEmpty(context, msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int textId) {
        if (ObjectUtil.isNull(context)) {
            return;
        }
        // Unlike the String overload, the resolved text is not checked for emptiness.
        Toast.makeText(context, context.getString(textId), Toast.LENGTH_SHORT).show();

    }

    //default toast
    public static void showLong(Context context, String msg) {
        if (ObjectUtil.isAnyEmpty(context, msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showLong(Context context, int textId) {
        if (ObjectUtil.isNull(context)) {
            return;
        }
        Toast.makeText(context, context.getString(textId), Toast.LENGTH_LONG).show();
    }

    //Success toast
    public static void success(Context context, String msg) {
        if (ObjectUtil.isAnyEmpty(context, msg)) {
            return;
        }
        int textColor = ResourcesCompat.getColor(context.getResources(), R.color.white, null);
        // The background is a fixed parsed hex colour rather than a resource, unlike in error and
        // warn.
        int bgColor = Color.parseColor("#4caf50");
        new StyleableToast.Builder(context)
                .text(msg)
                .textColor(textColor)
                .backgroundColor(bgColor)
                .cornerRadius(30)
                .show();
    }

    //Success toast
    public static void successLong(Context context, String msg) {
        if (ObjectUtil.isAnyEmpty(context, msg)) {
            return;
        }
        int textColor = ResourcesCompat.getColor(context.getResources(), R.color.white, null);
        int bgColor = Color.parseColor("#4caf50");
        // Same toast as success, except for the long display length set in the chain.
        new StyleableToast.Builder(context)
                .text(msg)
                .textColor(textColor)
                .backgroundColor(bgColor)
                .cornerRadius(30)
                .length(Toast.LENGTH_LONG)
                .show();
    }

    //Success toast
    public static void success(Context context, int textId) {
        success(context, context.getString(textId));
    }

    //Error toast
    public static void error(Context context, String msg) {
        if (ObjectUtil.isAnyEmpty(context, msg)) {
            return;
        }
        int bgColor = ResourcesCompat.getColor(context.getResources(), R.color.md_red_400, null);
        // Error and warn both draw text in colorPrimary and differ only in the background
        // resource.
        int textColor = ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null);
        new StyleableToast.Builder(context)
                .text(msg)
                .textColor(textColor)
                .backgroundColor(bgColor)
                .cornerRadius(30)
                .show();
    }

    public static void error(Context context, int textId) {
        error(context, context.getString(textId));
    }

    //Warn toast
    public static void warn(Context context, String msg) {
        if (ObjectUtil.isAnyEmpty(context, msg)) {
            return;
        }
        int bgColor = ResourcesCompat.getColor(context.getResources(), R.color.md_deep_orange_400, null);
        int textColor = ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null);
        new StyleableToast.Builder(context)
                .text(msg)
                .textColor(textColor)
                .backgroundColor(bgColor)
                .cornerRadius(30)
                .show();
    }

    public static void warn(Context context, int textId) {
        warn(context, context.getString(textId));
    }
}
