// Small working replacement for com.github.javiersantos.bottomdialogs (not served here), written from this app's calls.
package com.github.javiersantos.bottomdialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A dialog that rises from the bottom of the screen with a title, a custom view and a positive
 * button whose callback receives the dialog.
 */
public class BottomDialog {

    public interface ButtonCallback {
        void onClick(BottomDialog dialog);
    }

    private final BottomSheetDialog dialog;

    private BottomDialog(final Builder builder) {
        Context context = builder.context;
        dialog = new BottomSheetDialog(context);
        dialog.setCancelable(builder.cancelable);
        dialog.setCanceledOnTouchOutside(builder.cancelable);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(context, 24), dp(context, 24), dp(context, 24), dp(context, 16));
        if (builder.backgroundColorRes != 0) {
            root.setBackgroundColor(ContextCompat.getColor(context, builder.backgroundColorRes));
        }

        if (!TextUtils.isEmpty(builder.title)) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            if (builder.titleColorRes != 0) {
                title.setTextColor(ContextCompat.getColor(context, builder.titleColorRes));
            }
            LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tp.bottomMargin = dp(context, 16);
            root.addView(title, tp);
        }

        if (builder.customView != null) {
            if (builder.customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.customView.getParent()).removeView(builder.customView);
            }
            ScrollView scroll = new ScrollView(context);
            scroll.addView(builder.customView);
            root.addView(scroll, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        if (!TextUtils.isEmpty(builder.positiveText)) {
            TextView positive = new TextView(context);
            positive.setText(builder.positiveText);
            positive.setGravity(Gravity.CENTER);
            positive.setAllCaps(true);
            positive.setTypeface(Typeface.DEFAULT_BOLD);
            positive.setMinHeight(dp(context, 36));
            positive.setPadding(dp(context, 16), dp(context, 8), dp(context, 16), dp(context, 8));
            if (builder.positiveTextColorRes != 0) {
                positive.setTextColor(ContextCompat.getColor(context, builder.positiveTextColorRes));
            }
            if (builder.positiveBackgroundColorRes != 0) {
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(ContextCompat.getColor(context, builder.positiveBackgroundColorRes));
                bg.setCornerRadius(dp(context, 2));
                positive.setBackground(bg);
            }
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a callback is set this stub leaves the dialog open, so the callback has
                    // to call dismiss() itself. The library's default auto-dismiss closes the
                    // dialog after the positive callback.
                    if (builder.positiveCallback != null) {
                        builder.positiveCallback.onClick(BottomDialog.this);
                    } else {
                        dismiss();
                    }
                }
            });
            LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bp.gravity = Gravity.END;
            bp.topMargin = dp(context, 16);
            root.addView(positive, bp);
        }

        dialog.setContentView(root);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private int titleColorRes;
        private View customView;
        private boolean cancelable = true;
        private int backgroundColorRes;
        private CharSequence positiveText;
        private int positiveTextColorRes;
        private int positiveBackgroundColorRes;
        private ButtonCallback positiveCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Takes a colour resource, as the callers pass. */
        public Builder setTitleColor(int colorRes) {
            this.titleColorRes = colorRes;
            return this;
        }

        public Builder setCustomView(View view) {
            this.customView = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Takes a colour resource, as the callers pass. */
        public Builder setBackgroundColor(int colorRes) {
            this.backgroundColorRes = colorRes;
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder setPositiveTextColorResource(int colorRes) {
            this.positiveTextColorRes = colorRes;
            return this;
        }

        public Builder setPositiveBackgroundColorResource(int colorRes) {
            this.positiveBackgroundColorRes = colorRes;
            return this;
        }

        public Builder onPositive(ButtonCallback callback) {
            this.positiveCallback = callback;
            return this;
        }

        public BottomDialog build() {
            return new BottomDialog(this);
        }
    }
}
