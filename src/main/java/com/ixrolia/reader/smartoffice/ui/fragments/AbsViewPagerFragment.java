/*
 * Base fragment with the same options-menu opt-in and RecyclerView setup helpers as
 * AbsBaseFragment, but it does not touch the host's tab layout. mContext is captured in onAttach
 * and cast to AppCompatActivity when the action bar is updated. Subclasses derive sort keys from a
 * document type through getSortKey.
 */
package com.ixrolia.reader.smartoffice.ui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrolia.reader.smartoffice.models.DocType;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.luseen.logger.Logger;

import java.io.File;

public class AbsViewPagerFragment extends Fragment {
    public Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    // for recycler view
    protected void initView(@NonNull Context context, @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.Adapter adapter, final int column) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = getLayoutManager(context, column);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }


    protected LinearLayoutManager getLayoutManager(Context context, final int column) {
        LinearLayoutManager layoutManager;
        // More than one column gives a grid; 1 or less gives a vertical list.
        if(column > 1) {
            layoutManager = new GridLayoutManager(context, column);
        } else {
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        }
        return layoutManager;
    }

    /**
     * Returns a key for the sort by value
     * @param docType the doc type
     * @return String
     */
    protected String getSortKey(DocType docType) {
        // The key is docType's toString, so docType must be non-null. Two types share a key only
        // if their toString values match.
        return docType.toString();
    }

    protected void setActionBarTitleColor() {
        // Needs an AppCompatActivity host whose action bar has a non-null title. The span colors
        // the whole title red and, being inclusive at both ends, also covers text later inserted
        // at its edges.
        Spannable text = new SpannableString(((AppCompatActivity) getActivity())
                .getSupportActionBar().getTitle().toString());
        text.setSpan(new ForegroundColorSpan(Color.RED), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(text);
    }

    protected void setActionBarTitleNSubtitle(String currentPath) {
        if (ObjectUtil.isEmpty(currentPath)) {
            return;
        }

        try {
            File file = new File(currentPath);
            // A missing file gives an empty title. Unlike AbsBaseFragment, the subtitle is the
            // full path as given.
            String title = file.exists() ? file.getName() : "";
            ActionBar actionBar = ((AppCompatActivity) mContext).getSupportActionBar();
            actionBar.setTitle(title);
            actionBar.setSubtitle(currentPath);
        } catch (Exception e) {
            // A failed cast or a missing action bar is logged, which can leave the bar partly
            // updated.
            Logger.e(Log.getStackTraceString(e));
        }
    }
}
