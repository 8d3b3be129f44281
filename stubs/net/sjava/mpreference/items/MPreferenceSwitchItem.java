// Small working replacement for net.sjava.mpreference (not served here), written from this app's calls.
package net.sjava.mpreference.items;

import android.graphics.drawable.Drawable;

/**
 * A preference row with a switch; flipping it stores the new state and runs the checked action.
 */
public class MPreferenceSwitchItem extends MPreferenceItem {
    private boolean checked;
    private MPreferenceItemOnCheckedChangeAction onCheckedChanged;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public MPreferenceItemOnCheckedChangeAction getOnCheckedChanged() {
        return onCheckedChanged;
    }

    public void setOnCheckedChanged(MPreferenceItemOnCheckedChangeAction action) {
        this.onCheckedChanged = action;
    }

    public static class Builder {
        private final MPreferenceSwitchItem item = new MPreferenceSwitchItem();

        public Builder text(int textRes) {
            item.textRes = textRes;
            return this;
        }

        public Builder icon(Drawable icon) {
            item.icon = icon;
            return this;
        }

        public MPreferenceSwitchItem build() {
            return item;
        }
    }
}
