/*
 * Shows the documents of one category whose file names contain a query. In onCreate, the tab
 * position from the arguments picks the DocType. onCreateView then starts a background
 * SearchDocFilesTask that loads that type's documents and keeps those whose lower-cased name
 * contains the lower-cased query. On completion the task hands them to setRecyclerViewAdapter. As
 * the OnUpdateListener passed to the adapter, the fragment either drops a given item from the list
 * or, for a null item or an empty list, runs the search again.
 */
package com.ixrolia.reader.smartoffice.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.models.DocItem;
import com.ixrolia.reader.smartoffice.models.DocType;
import com.ixrolia.reader.smartoffice.providers.DocFileProvider;
import com.ixrolia.reader.smartoffice.ui.adapter.SearchItemAdapter;
import com.ixrolia.reader.smartoffice.ui.fragments.AbsBaseFragment;
import com.ixrolia.reader.smartoffice.ui.listeners.OnUpdateListener;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.luseen.logger.Logger;

import java.util.ArrayList;

import net.sjava.advancedasynctask.AdvancedAsyncTask;
import net.sjava.advancedasynctask.AdvancedAsyncTaskCompat;

public class SearchFragment extends AbsBaseFragment implements OnUpdateListener {

    final static String ARG_POSITION = "position";
    final static String ARG_QUERY = "query";

    private int position;
    private String query;
    private ArrayList<DocItem> docItems;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;

    private SearchItemAdapter mSearchItemAdapter;
    private DocType mDocType;

    public SearchFragment() { }

    public static SearchFragment newInstance(int position, String query) {
        SearchFragment mSearchFragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_QUERY, query);
        mSearchFragment.setArguments(args);
        return mSearchFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set position
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION);
            query = getArguments().getString(ARG_QUERY);
        }

        // set docType from the tab position
        mDocType = DocType.ETC;
        // Positions 0 to 8 map to the categories in tab order, so position 3 gives PDF; any other
        // position keeps ETC, and without arguments position stays 0, giving MS.
        if (position == 0) {
            mDocType = DocType.MS;
        } else if (position == 1) {
            mDocType = DocType.OPEN_LIBRE;
        } else if (position == 2) {
            mDocType = DocType.HANCOM;
        } else if (position == 3) {
            mDocType = DocType.PDF;
        } else if (position == 4) {
            mDocType = DocType.TEXT;
        } else if (position == 5) {
            mDocType = DocType.RTF;
        } else if (position == 6) {
            mDocType = DocType.MARKUP;
        } else if (position == 7) {
            mDocType = DocType.CODE;
        } else if (position == 8) {
            mDocType = DocType.EBOOK;
        }

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fg_list, container, false);
        mSwipeRefreshLayout = view.findViewById(R.id.fg_list_swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.fg_list_rv);
        // Pull-to-refresh is disabled; the list is filled only by the search task started below.
        mSwipeRefreshLayout.setEnabled(false);

        // The task runs on the parallel executor; the query must be non-null here, because the
        // task constructor lower-cases it.
        AdvancedAsyncTaskCompat.executeParallel(new SearchDocFilesTask(mContext, mDocType, query));

        return view;
    }

    private void setRecyclerViewAdapter(ArrayList<DocItem> _docItems) {
        this.docItems = _docItems;
        // An empty result leaves the RecyclerView without a new adapter, but docItems still holds
        // the empty list, so a later update triggers a fresh search.
        if (ObjectUtil.isEmpty(docItems)) return;
        mSearchItemAdapter = new SearchItemAdapter(mContext, docItems, mDocType, query, this);
        mRecyclerView.setLayoutManager(getLayoutManager(mContext, 1));
        mRecyclerView.setAdapter(mSearchItemAdapter);
    }

    @Override
    public void update(DocItem docItem) {
        if (docItem != null && ObjectUtil.isNotEmpty(docItems)) {
            // Removal relies on DocItem.equals to find the item; the whole adapter is then
            // refreshed rather than a single row.
            docItems.remove(docItem);
            mSearchItemAdapter.notifyDataSetChanged();
        } else {
            // A null item, or a list that is empty or never loaded, triggers a fresh search that
            // rebuilds the adapter.
            AdvancedAsyncTaskCompat.executeParallel(new SearchDocFilesTask(mContext, mDocType, query));
        }
    }

    /**
     * As an inner class it can call setRecyclerViewAdapter on the owning fragment; its fields
     * shadow the fragment's same-named ones.
     */
    class SearchDocFilesTask extends AdvancedAsyncTask<String, Integer, ArrayList<DocItem>> {

        private Context mContext;
        private DocType mDocType;
        private String mQuery;

        public SearchDocFilesTask(
                Context context,
                DocType docType,
                String query) {
            this.mContext = context;
            this.mDocType = docType;
            this.mQuery = query.toLowerCase();
        }

        @Override protected ArrayList<DocItem> doInBackground(String... strings) {
            ArrayList<DocItem> docItems = DocFileProvider.newInstance(mContext).docItems(mDocType);
            if (ObjectUtil.isEmpty(docItems)) return new ArrayList<>();
            ArrayList<DocItem> filteringItems = new ArrayList<>();
            for (DocItem docItem : docItems) {
                // Case-insensitive substring match, so query "Rep" matches "annual_report.docx";
                // an empty query matches every file.
                if (docItem.getFileName().toLowerCase().contains(mQuery)) {
                    filteringItems.add(docItem);
                }
            }
            return filteringItems;
        }

        @Override protected void onPostExecute(ArrayList<DocItem> docItems) {
            super.onPostExecute(docItems);
            // Any exception while binding the results is logged, and the list stays as it was.
            try {
                setRecyclerViewAdapter(docItems);
            } catch (Exception e) {
                Logger.e(Log.getStackTraceString(e));
            }
        }
    }

}
