/*
 * Replaces a text range with a rounded, colored box and draws that text over it in white, like a
 * label badge. The corner value sets both the corner radius and the extra width added around the
 * text.
 */
package com.ixrolia.reader.smartoffice.ui.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

public class NDocBackgroundSpan extends ReplacementSpan {
    private int corner;
    private int color;

    public NDocBackgroundSpan(@ColorInt int color, int corner) {
        this.color = color;
        this.corner = corner;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       @Nullable Paint.FontMetricsInt fontMetricsInt) {
        // The reported width must match the box drawn below, so line layout reserves room for it;
        // text 40px wide with corner 8 takes 48px.
        return Math.round(paint.measureText(text, start, end) + corner);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
                     int y, int bottom, Paint paint) {
        paint.setColor(color);
        // The box runs the full line height, from top to bottom, rather than the text's own
        // bounds.
        final RectF rect = new RectF(x, top, paint.measureText(text, start, end) + x + corner, bottom);
        canvas.drawRoundRect(rect, corner, corner, paint);
        paint.setColor(Color.WHITE);
        // With integer division the text is inset by half the corner on each side; corner 8 gives
        // 4px, and corner 5 gives 2px.
        canvas.drawText(text, start, end, x + corner / 2, y, paint);
    }
}
