// Small working replacement for net.sjava.mpreference (not served here), written from this app's calls.
package net.sjava.mpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import net.sjava.mpreference.items.MPreferenceActionItem;
import net.sjava.mpreference.items.MPreferenceItem;
import net.sjava.mpreference.items.MPreferenceSwitchItem;
import net.sjava.mpreference.model.MPreferenceCard;
import net.sjava.mpreference.model.MPreferenceList;

/**
 * A fragment that shows the cards of {@link #getMaterialPreferenceList(Context)} as a scrolling
 * column of CardViews. Action rows run their click and long-click actions; switch rows flip their
 * switch (also when the row itself is tapped) and run their checked action.
 */
public abstract class MPreferenceFragment extends Fragment {

    public static <T extends MPreferenceFragment> T newInstance(T fragment) {
        if (fragment.getArguments() == null) {
            fragment.setArguments(new Bundle());
        }
        return fragment;
    }

    protected abstract MPreferenceList getMaterialPreferenceList(Context context);

    /** A theme for the screen's views, or 0 for the activity's theme. */
    protected int getTheme() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        if (getTheme() != 0) {
            context = new ContextThemeWrapper(context, getTheme());
        }

        ScrollView scrollView = new ScrollView(context);
        scrollView.setFillViewport(true);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(context, 8);
        column.setPadding(pad, pad, pad, pad);
        scrollView.addView(column, new ScrollView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        MPreferenceList list = getMaterialPreferenceList(context);
        if (list != null) {
            for (MPreferenceCard card : list.getCards()) {
                column.addView(createCardView(context, card));
            }
        }
        return scrollView;
    }

    private View createCardView(Context context, MPreferenceCard card) {
        CardView cardView = new CardView(context);
        cardView.setRadius(dp(context, 4));
        cardView.setCardElevation(dp(context, 2));
        cardView.setUseCompatPadding(true);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(0, dp(context, 8), 0, dp(context, 8));

        if (!TextUtils.isEmpty(card.getTitle())) {
            TextView title = new TextView(context);
            title.setText(card.getTitle());
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            title.setTextColor(themeColor(context, androidx.appcompat.R.attr.colorAccent, title.getCurrentTextColor()));
            title.setPadding(dp(context, 16), dp(context, 8), dp(context, 16), dp(context, 8));
            content.addView(title);
        }
        for (MPreferenceItem item : card.getItems()) {
            content.addView(createItemView(context, item));
        }
        cardView.addView(content);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardView.setLayoutParams(lp);
        return cardView;
    }

    private View createItemView(Context context, final MPreferenceItem item) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(dp(context, 48));
        row.setPadding(dp(context, 16), dp(context, 8), dp(context, 16), dp(context, 8));
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        row.setBackground(a.getDrawable(0));
        a.recycle();

        Drawable icon = item.getIcon(context);
        if (icon != null) {
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(icon);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(dp(context, 24), dp(context, 24));
            ip.rightMargin = dp(context, 24);
            row.addView(iconView, ip);
        }

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(context);
        textView.setText(item.getText(context));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        texts.addView(textView);
        CharSequence subText = item.getSubText(context);
        if (!TextUtils.isEmpty(subText)) {
            TextView subView = new TextView(context);
            subView.setText(subText);
            subView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            texts.addView(subView);
        }
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        if (item instanceof MPreferenceSwitchItem) {
            final MPreferenceSwitchItem switchItem = (MPreferenceSwitchItem) item;
            final SwitchCompat switchView = new SwitchCompat(context);
            switchView.setChecked(switchItem.isChecked());
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    switchItem.setChecked(isChecked);
                    if (switchItem.getOnCheckedChanged() != null) {
                        switchItem.getOnCheckedChanged().onCheckedChanged(buttonView, isChecked);
                    }
                }
            });
            row.addView(switchView);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchView.toggle();
                }
            });
        } else if (item instanceof MPreferenceActionItem) {
            final MPreferenceActionItem actionItem = (MPreferenceActionItem) item;
            if (actionItem.getOnClickAction() != null) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionItem.getOnClickAction() != null) {
                            actionItem.getOnClickAction().onClick();
                        }
                    }
                });
            }
            if (actionItem.getOnLongClickAction() != null) {
                row.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        actionItem.getOnLongClickAction().onClick();
                        return true;
                    }
                });
            }
        }
        return row;
    }

    private static int themeColor(Context context, int attr, int fallback) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        int color = a.getColor(0, fallback);
        a.recycle();
        return color;
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
