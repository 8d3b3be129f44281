// Small working replacement for com.nshmura.recyclertablayout (not served here), written from this app's calls.
package com.nshmura.recyclertablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A horizontal strip of tab titles (a RecyclerView) bound to a ViewPager: tapping a tab shows its
 * page, and page changes move the selection and the indicator line under the selected tab.
 */
public class RecyclerTabLayout extends RecyclerView {

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int accentColor;
    private final int textColor;
    private ViewPager viewPager;
    private final TabAdapter tabAdapter = new TabAdapter();
    private int selected;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // The selection and the indicator move only once a page is selected. The library also
            // slides its indicator in onPageScrolled while a page is being dragged.
            setSelected(position);
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(@NonNull ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            selected = pager.getCurrentItem();
            tabAdapter.notifyDataSetChanged();
        }
    };

    public RecyclerTabLayout(Context context) {
        this(context, null);
    }

    public RecyclerTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setItemAnimator(null);
        setHorizontalScrollBarEnabled(false);
        indicatorHeight = Math.round(2 * getResources().getDisplayMetrics().density);
        // The layout attributes go only to the superclass. The tab colours come from the theme,
        // and the indicator is a fixed 2dp high, whereas the library reads its own indicator and
        // tab attributes from the layout.
        TypedArray a = context.obtainStyledAttributes(new int[]{
                androidx.appcompat.R.attr.colorAccent, android.R.attr.textColorPrimary});
        accentColor = a.getColor(0, 0xFFFF4081);
        textColor = a.getColor(1, 0xDE000000);
        a.recycle();
        indicatorPaint.setColor(accentColor);
        setAdapter(tabAdapter);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull State state) {
                ViewHolder holder = findViewHolderForAdapterPosition(selected);
                if (holder != null) {
                    View tab = holder.itemView;
                    float left = tab.getLeft() + tab.getTranslationX();
                    canvas.drawRect(left, getHeight() - indicatorHeight, left + tab.getWidth(), getHeight(),
                            indicatorPaint);
                }
            }
        });
    }

    public void setUpWithViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager.removeOnAdapterChangeListener(adapterListener);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(pageListener);
        viewPager.addOnAdapterChangeListener(adapterListener);
        selected = pager.getCurrentItem();
        tabAdapter.notifyDataSetChanged();
        scrollToPosition(selected);
    }

    private void setSelected(int position) {
        int old = selected;
        selected = position;
        tabAdapter.notifyItemChanged(old);
        tabAdapter.notifyItemChanged(position);
        smoothScrollToPosition(position);
    }

    private class TabAdapter extends Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView tab = new TextView(parent.getContext());
            int pad = Math.round(16 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, 0, pad, 0);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setAllCaps(true);
            tab.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TypedArray a = parent.getContext().obtainStyledAttributes(
                    new int[]{android.R.attr.selectableItemBackground});
            tab.setBackground(a.getDrawable(0));
            a.recycle();
            final ViewHolder holder = new ViewHolder(tab) {
            };
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != NO_POSITION && viewPager != null) {
                        viewPager.setCurrentItem(position, true);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            TextView tab = (TextView) holder.itemView;
            PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
            tab.setText(adapter == null ? null : adapter.getPageTitle(position));
            boolean isSelected = position == selected;
            tab.setTextColor(isSelected ? accentColor : textColor);
            tab.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }

        @Override
        public int getItemCount() {
            PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
            return adapter == null ? 0 : adapter.getCount();
        }
    }
}
