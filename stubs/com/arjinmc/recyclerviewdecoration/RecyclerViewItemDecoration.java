// Small working replacement for com.arjinmc.recyclerviewdecoration (not served here), written from this app's calls.
package com.arjinmc.recyclerviewdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a (dashed) divider line of a given colour and thickness under each item of a list, with
 * start and end padding; the line above the first item and under the last one are optional.
 * Sizes given to the builder are in dp.
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int thickness;
    private final int paddingStart;
    private final int paddingEnd;
    private final boolean firstLineVisible;
    private final boolean lastLineVisible;

    private RecyclerViewItemDecoration(Builder builder) {
        float density = builder.context.getResources().getDisplayMetrics().density;
        thickness = Math.max(1, Math.round(builder.thickness * density));
        paddingStart = Math.round(builder.paddingStart * density);
        paddingEnd = Math.round(builder.paddingEnd * density);
        firstLineVisible = builder.firstLineVisible;
        lastLineVisible = builder.lastLineVisible;
        paint.setColor(builder.color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thickness);
        if (builder.dashWidth > 0 && builder.dashGap > 0) {
            paint.setPathEffect(new DashPathEffect(
                    new float[]{builder.dashWidth * density, builder.dashGap * density}, 0));
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        int count = state.getItemCount();
        outRect.top = (position == 0 && firstLineVisible) ? thickness : 0;
        outRect.bottom = (position == count - 1 && !lastLineVisible) ? 0 : thickness;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int count = state.getItemCount();
        boolean rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) continue;
            float left = child.getLeft() + child.getTranslationX() + (rtl ? paddingEnd : paddingStart);
            float right = child.getRight() + child.getTranslationX() - (rtl ? paddingStart : paddingEnd);
            if (right <= left) continue;
            if (position == 0 && firstLineVisible) {
                float y = child.getTop() + child.getTranslationY() - thickness / 2f;
                canvas.drawLine(left, y, right, y, paint);
            }
            if (position != count - 1 || lastLineVisible) {
                float y = child.getBottom() + child.getTranslationY() + thickness / 2f;
                canvas.drawLine(left, y, right, y, paint);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private int color = 0xFFE0E0E0;
        private int dashWidth;
        private int dashGap;
        private int thickness = 1;
        private int paddingStart;
        private int paddingEnd;
        private boolean firstLineVisible;
        private boolean lastLineVisible;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder dashWidth(int dashWidth) {
            this.dashWidth = dashWidth;
            return this;
        }

        public Builder dashGap(int dashGap) {
            this.dashGap = dashGap;
            return this;
        }

        public Builder thickness(int thickness) {
            this.thickness = thickness;
            return this;
        }

        public Builder paddingStart(int paddingStart) {
            this.paddingStart = paddingStart;
            return this;
        }

        public Builder paddingEnd(int paddingEnd) {
            this.paddingEnd = paddingEnd;
            return this;
        }

        public Builder firstLineVisible(boolean visible) {
            this.firstLineVisible = visible;
            return this;
        }

        public Builder lastLineVisible(boolean visible) {
            this.lastLineVisible = visible;
            return this;
        }

        public RecyclerViewItemDecoration create() {
            return new RecyclerViewItemDecoration(this);
        }
    }
}
