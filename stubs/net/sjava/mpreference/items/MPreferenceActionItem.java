// Small working replacement for net.sjava.mpreference (not served here), written from this app's calls.
package net.sjava.mpreference.items;

import android.graphics.drawable.Drawable;

/**
 * A preference row that runs an action when clicked or long clicked.
 */
public class MPreferenceActionItem extends MPreferenceItem {
    private MPreferenceItemOnClickAction onClickAction;
    private MPreferenceItemOnClickAction onLongClickAction;

    public MPreferenceItemOnClickAction getOnClickAction() {
        return onClickAction;
    }

    public void setOnClickAction(MPreferenceItemOnClickAction action) {
        this.onClickAction = action;
    }

    public MPreferenceItemOnClickAction getOnLongClickAction() {
        return onLongClickAction;
    }

    public static class Builder {
        private final MPreferenceActionItem item = new MPreferenceActionItem();

        public Builder text(CharSequence text) {
            item.text = text;
            return this;
        }

        public Builder text(int textRes) {
            item.textRes = textRes;
            return this;
        }

        public Builder subText(CharSequence subText) {
            item.subText = subText;
            return this;
        }

        public Builder subText(int subTextRes) {
            item.subTextRes = subTextRes;
            return this;
        }

        public Builder icon(Drawable icon) {
            item.icon = icon;
            return this;
        }

        public Builder icon(int iconRes) {
            item.iconRes = iconRes;
            return this;
        }

        public Builder setOnClickAction(MPreferenceItemOnClickAction action) {
            item.onClickAction = action;
            return this;
        }

        public Builder setOnLongClickAction(MPreferenceItemOnClickAction action) {
            item.onLongClickAction = action;
            return this;
        }

        public MPreferenceActionItem build() {
            return item;
        }
    }
}
