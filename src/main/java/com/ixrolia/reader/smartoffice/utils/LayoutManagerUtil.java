/*
 * Tells a scrolling list when it is near its end, typically to trigger loading more items.
 */
package com.ixrolia.reader.smartoffice.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LayoutManagerUtil {
    public static boolean isReachedEnd(final RecyclerView recyclerView) {
        // The layout manager must be a LinearLayoutManager or a subclass, or the cast throws.
        final LinearLayoutManager linearLayoutManager = LinearLayoutManager.class
                .cast(recyclerView.getLayoutManager());
        final int itemCount = linearLayoutManager.getItemCount();
        // Counts as reached up to three items early; with 20 items, last visible 17 gives 20 ≥ 20
        // (true), while 16 gives 19 (false).
        final boolean isReachedEnd
                = (linearLayoutManager.findLastVisibleItemPosition() + 3)  // 리스트의 추가된 가장 끝 Item
                >= itemCount;                                                                          // 리스트 크기

        // An empty list never counts as reached, even though a missing visible position of -1 plus
        // 3 would pass.
        return itemCount > 0 && isReachedEnd;
    }
}
