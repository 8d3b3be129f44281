/*
 * Shows a bottom-sheet menu dialog, built from either a menu resource id or an inflated Menu,
 * through the bottom-sheet library's builder. Both overloads follow the same path: bail out on a
 * null context or listener, read the stored theme option, and add the dark variant only when it is
 * on. The context doubles as the host for the dialog fragment, so it must be an AppCompatActivity,
 * because it is cast to reach its support fragment manager.
 */
package com.ixrolia.reader.smartoffice.ui.util;

import android.content.Context;
import android.view.Menu;

import androidx.annotation.MenuRes;
import androidx.appcompat.app.AppCompatActivity;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.service.OptionService;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.BottomSheetMenuDialogFragment;

public class BottomSheetUtil {
    /**
     * Builds the sheet from a menu resource id; the title is passed through unchecked.
     */
    public static void show(Context context,
                            @MenuRes int menuRes,
                            String title,
                            BottomSheetListener listener
    ) {
        // Without a listener, item taps could not be reported, so nothing is shown; a null context
        // would fail the theme lookup and the cast below.
        if (ObjectUtil.isAnyNull(context, listener)) {
            return;
        }
        // The theme option is read fresh on each call, so a theme change applies to the next sheet
        // shown.
        if (OptionService.newInstance(context).isDarkTheme()) {
            new BottomSheetMenuDialogFragment.Builder(context, R.style.MyBottomSheetStyle)
                    .setSheet(menuRes)
                    .dark()
                    .setTitle(title)
                    .setListener(listener)
                    .show(((AppCompatActivity) context).getSupportFragmentManager());
        } else {
            new BottomSheetMenuDialogFragment.Builder(context, R.style.MyBottomSheetStyle)
                    .setSheet(menuRes)
                    .setTitle(title)
                    .setListener(listener)
                    .show(((AppCompatActivity) context).getSupportFragmentManager());
        }
    }

    /**
     * Same flow as the resource-id overload, but the items come from a Menu the caller already
     * built or inflated.
     */
    public static void show(
            Context context,
            final Menu menu,
            String title,
            BottomSheetListener listener
    ) {
        if (ObjectUtil.isAnyNull(context, listener)) {
            return;
        }
        if (OptionService.newInstance(context).isDarkTheme()) {
            new BottomSheetMenuDialogFragment.Builder(context, R.style.MyBottomSheetStyle)
                    .setMenu(menu)
                    .dark()
                    .setTitle(title)
                    .setListener(listener)
                    .show(((AppCompatActivity) context).getSupportFragmentManager());
        } else {
            new BottomSheetMenuDialogFragment.Builder(context, R.style.MyBottomSheetStyle)
                    .setMenu(menu)
                    .setTitle(title)
                    .setListener(listener)
                    .show(((AppCompatActivity) context).getSupportFragmentManager());
        }
    }
}
