/*
 * Static helpers that set a SwipeRefreshLayout's colour cycle and listener and turn its spinner on
 * or off. Every entry point ignores a null layout, and refresh and stop both go through handle,
 * which sets the refreshing state.
 */
package com.ixrolia.reader.smartoffice.utils;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixrolia.reader.smartoffice.R;

/**
 * Object handling SwipeRefreshLayout color, stop, and refresh.
 */
public class SwipeRefreshLayoutManager {
    public static void initView(SwipeRefreshLayout swipeRefreshLayout) {
        initView(swipeRefreshLayout, null);
    }

    public static void initView(SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshLayout.OnRefreshListener listener) {
        if (swipeRefreshLayout == null) {
            return;
        }
        // The spinner cycles through these three colour resources in order; a null listener leaves
        // any listener already set in place.
        swipeRefreshLayout.setColorSchemeResources(R.color.md_orange_700,
                R.color.md_green_700,
                R.color.md_blue_700);
        if (listener != null) {
            swipeRefreshLayout.setOnRefreshListener(listener);
        }
    }

    public static void refresh(SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout == null) {
            return;
        }
        handle(swipeRefreshLayout, true);
    }

    public static void stop(SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout == null) {
            return;
        }
        handle(swipeRefreshLayout, false);
    }

    private static void handle(SwipeRefreshLayout swipeRefreshLayout, boolean isRefresh) {
        swipeRefreshLayout.setRefreshing(isRefresh);
    }
}
