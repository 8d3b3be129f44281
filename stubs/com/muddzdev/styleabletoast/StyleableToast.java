// Small working replacement for com.muddzdev.styleabletoast (not served here), written from this app's calls.
package com.muddzdev.styleabletoast;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A Toast with a rounded coloured background and a text colour.
 */
public class StyleableToast {

    public static class Builder {
        private final Context context;
        private String text;
        private Integer textColor;
        private Integer backgroundColor;
        private int cornerRadius = -1;
        private int length = Toast.LENGTH_SHORT;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        /** Corner radius in dp. */
        public Builder cornerRadius(int radius) {
            this.cornerRadius = radius;
            return this;
        }

        public Builder length(int length) {
            this.length = length;
            return this;
        }

        public void show() {
            float density = context.getResources().getDisplayMetrics().density;
            TextView view = new TextView(context);
            view.setText(text);
            if (textColor != null) view.setTextColor(textColor);
            int padH = Math.round(16 * density);
            int padV = Math.round(10 * density);
            view.setPadding(padH, padV, padH, padV);

            GradientDrawable background = new GradientDrawable();
            background.setColor(backgroundColor != null ? backgroundColor : 0xFF555555);
            background.setCornerRadius((cornerRadius >= 0 ? cornerRadius : 20) * density);
            view.setBackground(background);

            Toast toast = new Toast(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            toast.setView(view);
            toast.setDuration(length);
            toast.show();
        }
    }
}
