// Small working replacement for net.sjava.mpreference (not served here), written from this app's calls.
package net.sjava.mpreference.items;

import android.widget.CompoundButton;

/**
 * Action run when the switch of a switch item is flipped.
 */
public interface MPreferenceItemOnCheckedChangeAction {
    void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
}
