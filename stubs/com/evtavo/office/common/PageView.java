// Plain stand-in for the document engine: a one-page view that shows a text (the file's text), finds in
// it and draws its page into bitmaps; no Office layout or rendering.
package com.evtavo.office.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtavo.office.system.IFind;
import com.evtavo.office.system.IMainFrame;
import com.evtavo.office.util.StringFindUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class PageView extends ScrollView implements IFind {

    private static final String TAG = "PageView";
    private static final int MARGIN_DP = 16;
    private static final int MATCH_COLOR = 0xFFFFEB3B;
    private static final int DRAW_WAIT_SECONDS = 10;

    // touch kinds handed to IMainFrame.onEventMethod
    private static final byte EVENT_PRESS = 0;
    private static final byte EVENT_RELEASE = 3;
    private static final byte EVENT_MOVE = 7;

    private final IMainFrame frame;
    private final TextView page;
    private final String text;

    private String query;
    private int current = -1;

    public PageView(Context context, IMainFrame frame, String text) {
        super(context);
        this.frame = frame;
        this.text = text != null ? text : "";
        setFillViewport(true);
        Object background = frame.getViewBackground();
        if (background instanceof Integer) {
            setBackgroundColor((Integer) background);
        }
        int margin = dp(MARGIN_DP);
        page = new TextView(context);
        page.setBackgroundColor(Color.WHITE);
        page.setTextColor(Color.BLACK);
        page.setPadding(margin, margin, margin, margin);
        page.setText(this.text);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setPageMargin(true);
    }

    /**
     * With a margin the page sits on the view background; without one it fills the view.
     */
    protected void setPageMargin(boolean margin) {
        int size = margin ? dp(MARGIN_DP) : 0;
        setPadding(size, size, size, size);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handled = frame.onEventMethod(this, event, null, 0f, 0f, EVENT_PRESS);
                break;
            case MotionEvent.ACTION_MOVE:
                handled = frame.onEventMethod(this, event, null, 0f, 0f, EVENT_MOVE);
                break;
            case MotionEvent.ACTION_UP:
                handled = frame.onEventMethod(this, event, null, 0f, 0f, EVENT_RELEASE);
                break;
            default:
                break;
        }
        boolean scrolled = super.dispatchTouchEvent(event);
        return handled || scrolled;
    }

    // ---------------------------------------------------------------- find

    @Override
    public boolean find(String value) {
        query = value;
        current = -1;
        if (value != null && value.length() > 0) {
            current = StringFindUtil.caseInsensitiveIndexOf(text, value);
        }
        showMatch();
        return current >= 0;
    }

    @Override
    public boolean findForward() {
        if (query == null || query.length() == 0) {
            return false;
        }
        int index = StringFindUtil.caseInsensitiveIndexOf(text, query, current + 1);
        if (index < 0) {
            return false;
        }
        current = index;
        showMatch();
        return true;
    }

    @Override
    public boolean findBackward() {
        if (query == null || query.length() == 0 || current <= 0) {
            return false;
        }
        int index = StringFindUtil.caseInsensitiveLastIndexOf(text, query, current - 1);
        if (index < 0) {
            return false;
        }
        current = index;
        showMatch();
        return true;
    }

    /**
     * Marks the current occurrence and scrolls it into the upper part of the view.
     */
    private void showMatch() {
        if (current < 0 || current >= text.length()) {
            page.setText(text);
            return;
        }
        int end = Math.min(current + query.length(), text.length());
        SpannableString shown = new SpannableString(text);
        shown.setSpan(new BackgroundColorSpan(MATCH_COLOR), current, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        page.setText(shown);
        post(new Runnable() {
            @Override
            public void run() {
                Layout layout = page.getLayout();
                if (layout == null || current < 0 || current >= text.length()) {
                    return;
                }
                int line = layout.getLineForOffset(current);
                int y = page.getTop() + page.getTotalPaddingTop() + layout.getLineTop(line) - getHeight() / 3;
                smoothScrollTo(0, Math.max(0, y));
            }
        });
    }

    // ---------------------------------------------------------------- images

    /**
     * The top of the page drawn into a bitmap as wide as the page and heightRatio times as high.
     * Any thread may call it; the drawing happens on the main thread.
     */
    public Bitmap pageImage(final float heightRatio) {
        return onMainThread(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                layoutPage();
                int width = page.getWidth();
                int height = Math.round(width * heightRatio);
                if (width <= 0 || height <= 0) {
                    return null;
                }
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                page.draw(canvas);
                return bitmap;
            }
        });
    }

    /**
     * A width x height picture of the top of the page, the page width fitted to width and then scaled by zoom.
     */
    public Bitmap thumbnail(final int width, final int height, final float zoom) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        return onMainThread(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                layoutPage();
                if (page.getWidth() <= 0) {
                    return null;
                }
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                float scale = zoom * width / page.getWidth();
                canvas.scale(scale, scale);
                page.draw(canvas);
                return bitmap;
            }
        });
    }

    /**
     * Gives the page a size when it has not been laid out yet (e.g. before it is shown).
     */
    private void layoutPage() {
        if (page.getWidth() > 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        page.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        page.layout(0, 0, page.getMeasuredWidth(), page.getMeasuredHeight());
    }

    private static <T> T onMainThread(Callable<T> work) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return work.call();
            }
            FutureTask<T> task = new FutureTask<>(work);
            new Handler(Looper.getMainLooper()).post(task);
            return task.get(DRAW_WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, "drawing the page failed", e);
            return null;
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
