// Small working replacement for com.kennyc.bottomsheet (not served here), written from this app's calls.
package com.kennyc.bottomsheet;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Told when a bottom sheet is shown, when one of its items is chosen and when it goes away.
 */
public interface BottomSheetListener {
    void onSheetShown(@NonNull BottomSheetMenuDialogFragment bottomSheet, @Nullable Object object);

    void onSheetItemSelected(@NonNull BottomSheetMenuDialogFragment bottomSheet, MenuItem item, @Nullable Object object);

    void onSheetDismissed(@NonNull BottomSheetMenuDialogFragment bottomSheet, @Nullable Object object, int dismissEvent);
}
