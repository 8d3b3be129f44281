// Small working replacement for com.kennyc.bottomsheet (not served here), written from this app's calls.
package com.kennyc.bottomsheet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.kennyc.bottomsheet.menu.BottomSheetMenu;

/**
 * Shows the visible items of a menu as rows of a bottom sheet and reports to its listener when it
 * is shown, when a row is chosen and when it is dismissed.
 */
public class BottomSheetMenuDialogFragment extends BottomSheetDialogFragment {

    private static final String KEY_STYLE = "bottom_sheet_style";
    private static final String KEY_TITLE = "bottom_sheet_title";
    private static final String KEY_DARK = "bottom_sheet_dark";

    /**
     * This stub has only these two dismiss events: a swipe or outside tap is reported as manual.
     * The library reports a swipe with a dismiss event of its own.
     */
    private static final int DISMISS_EVENT_MANUAL = 0;
    private static final int DISMISS_EVENT_ITEM_SELECTED = 1;

    private Menu menu;
    private BottomSheetListener listener;
    private LinearLayout itemsLayout;
    private boolean shownReported;
    private boolean dismissReported;
    private int dismissEvent = DISMISS_EVENT_MANUAL;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        int style = args == null ? 0 : args.getInt(KEY_STYLE, 0);
        if (style != 0) {
            setStyle(STYLE_NORMAL, style);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Bundle args = getArguments();
        boolean dark = args != null && args.getBoolean(KEY_DARK, false);
        String title = args == null ? null : args.getString(KEY_TITLE);

        NestedScrollView scrollView = new NestedScrollView(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(0, dp(8), 0, dp(8));
        if (dark) {
            scrollView.setBackgroundColor(0xFF212121);
        }
        scrollView.addView(column, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setPadding(dp(16), dp(8), dp(16), dp(8));
            if (dark) titleView.setTextColor(0xFFFFFFFF);
            column.addView(titleView);
        }
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        column.addView(itemsLayout);

        if (menu == null) {
            // recreated without its menu and listener: nothing to show
            dismissAllowingStateLoss();
        }
        return scrollView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (menu == null) return;
        if (!shownReported) {
            shownReported = true;
            if (listener != null) listener.onSheetShown(this, null);
        }
        // filled after onSheetShown, so items the listener changed there are shown as changed
        fillItems();
    }

    private void fillItems() {
        if (itemsLayout == null || menu == null) return;
        Context context = itemsLayout.getContext();
        Bundle args = getArguments();
        boolean dark = args != null && args.getBoolean(KEY_DARK, false);
        itemsLayout.removeAllViews();

        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinimumHeight(dp(48));
            row.setPadding(dp(16), 0, dp(16), 0);
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
            row.setBackground(a.getDrawable(0));
            a.recycle();

            if (item.getIcon() != null) {
                ImageView icon = new ImageView(context);
                icon.setImageDrawable(item.getIcon());
                if (dark) icon.setColorFilter(0xFFFFFFFF);
                LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(dp(24), dp(24));
                ip.rightMargin = dp(32);
                row.addView(icon, ip);
            }
            TextView text = new TextView(context);
            text.setText(item.getTitle());
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            if (dark) text.setTextColor(0xFFFFFFFF);
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            row.setEnabled(item.isEnabled());
            text.setEnabled(item.isEnabled());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissEvent = DISMISS_EVENT_ITEM_SELECTED;
                    if (listener != null) {
                        listener.onSheetItemSelected(BottomSheetMenuDialogFragment.this, item, null);
                    }
                    dismissAllowingStateLoss();
                }
            });
            itemsLayout.addView(row);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!dismissReported && shownReported) {
            dismissReported = true;
            if (listener != null) listener.onSheetDismissed(this, null, dismissEvent);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public static class Builder {
        private final Context context;
        private final int style;
        private Menu menu;
        private String title;
        private boolean dark;
        private BottomSheetListener listener;

        public Builder(Context context, int style) {
            this.context = context;
            this.style = style;
        }

        public Builder setSheet(int menuRes) {
            BottomSheetMenu sheetMenu = new BottomSheetMenu(context);
            new MenuInflater(context).inflate(menuRes, sheetMenu);
            this.menu = sheetMenu;
            return this;
        }

        public Builder setMenu(Menu menu) {
            this.menu = menu;
            return this;
        }

        public Builder dark() {
            this.dark = true;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setListener(BottomSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public BottomSheetMenuDialogFragment show(FragmentManager manager) {
            BottomSheetMenuDialogFragment fragment = new BottomSheetMenuDialogFragment();
            Bundle args = new Bundle();
            args.putInt(KEY_STYLE, style);
            args.putString(KEY_TITLE, title);
            args.putBoolean(KEY_DARK, dark);
            fragment.setArguments(args);
            fragment.menu = menu;
            fragment.listener = listener;
            fragment.show(manager, "BottomSheetMenuDialogFragment");
            return fragment;
        }
    }
}
