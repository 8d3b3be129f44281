// Small working replacement for com.kennyc.bottomsheet (not served here), written from this app's calls.
package com.kennyc.bottomsheet.menu;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * A plain Menu that a MenuInflater can fill and a bottom sheet can show.
 */
public class BottomSheetMenu extends MenuBuilder {
    public BottomSheetMenu(Context context) {
        super(context);
    }
}
