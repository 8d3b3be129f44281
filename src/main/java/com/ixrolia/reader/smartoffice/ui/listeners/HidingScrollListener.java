/*
 * Calls onHide after the list scrolls down more than HIDE_THRESHOLD pixels while controls are
 * visible. Calls onShow after it scrolls up past that amount while they are hidden, or whenever
 * scrolling stops.
 */
package com.ixrolia.reader.smartoffice.ui.listeners;

import androidx.recyclerview.widget.RecyclerView;

public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {

    private static final int HIDE_THRESHOLD = 20;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The check runs before this event's dy is added, so for deltas of 15 and 10 the total
        // reaches 25, but onHide fires only on the next scroll event.
        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            onHide();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
            onShow();
            controlsVisible = true;
            scrolledDistance = 0;
        }

        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            onShow();
            controlsVisible = true;
        }
        super.onScrollStateChanged(recyclerView, newState);
    }

    public abstract void onHide();

    public abstract void onShow();
}
