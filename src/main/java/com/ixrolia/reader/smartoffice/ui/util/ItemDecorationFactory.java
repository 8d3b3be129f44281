package com.ixrolia.reader.smartoffice.ui.util;

import android.content.Context;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrolia.reader.smartoffice.R;
import com.arjinmc.recyclerviewdecoration.RecyclerViewItemDecoration;

/**
 * 리스트 구분선을 만드는 액션
 */
public class ItemDecorationFactory {
    public static RecyclerView.ItemDecoration create(Context context) {
        return create(context, false, false);
    }

    public static RecyclerView.ItemDecoration create(Context context,
                                                     boolean isFirst,
                                                     boolean isLast) {
        final int grayColor = ResourcesCompat.getColor(context.getResources(), R.color.md_grey_300, null);
        return new RecyclerViewItemDecoration.Builder(context)
                .color(grayColor)        // line color
                .dashWidth(8)               // dash width
                .dashGap(5)                 // dash gap
                .thickness(1)               // line thickness
                .paddingStart(16)           // line padding start
                .paddingEnd(16)             // line padding end
                .firstLineVisible(isFirst)   // showing first divider line
                .lastLineVisible(isLast)     // showing last divider line
                .create();
    }


    public static RecyclerView.ItemDecoration createRecentDeco(Context context,
                                                               boolean isFirst,
                                                               boolean isLast) {
        final int grayColor = ResourcesCompat.getColor(context.getResources(), R.color.md_grey_300, null);
        return new RecyclerViewItemDecoration.Builder(context)
                .color(grayColor)        // line color
                .dashWidth(8)               // dash width
                .dashGap(5)                 // dash gap
                .thickness(1)               // line thickness
                .paddingStart(32)           // line padding start
                .paddingEnd(16)             // line padding end
                .firstLineVisible(isFirst)   // showing first divider line
                .lastLineVisible(isLast)     // showing last divider line
                .create();
    }
}
