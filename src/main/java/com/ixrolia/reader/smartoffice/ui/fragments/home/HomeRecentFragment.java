/*
 * Home screen section showing recently opened files as a horizontal list. The list is refreshed on
 * every onResume: GetRecentFilesTask reads the history from RecentService in the background and
 * drops entries whose files no longer exist, deleting them from the service too. When more than 20
 * remain, it keeps the 20 newest. On the main thread, setRecyclerViewAdapter then shows either the
 * sorted list or a no-items label. mDocItemDateDescComparator is shared by the task and the
 * adapter setup, and it orders items newest first by open time.
 */
package com.ixrolia.reader.smartoffice.ui.fragments.home;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.models.RecentItem;
import com.ixrolia.reader.smartoffice.service.RecentService;
import com.ixrolia.reader.smartoffice.ui.adapter.HomeRecentItemAdapter;
import com.ixrolia.reader.smartoffice.ui.fragments.AbsBaseFragment;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.luseen.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import net.sjava.advancedasynctask.AdvancedAsyncTask;
import net.sjava.advancedasynctask.AdvancedAsyncTaskCompat;

public class HomeRecentFragment extends AbsBaseFragment {
    private AppCompatButton mLoadmoreButton;
    private RecyclerView mRecyclerView;
    private AppCompatTextView mNoItemsView;
    /**
     * Set only through newInstance. The list shown on screen always comes from the background task
     * instead.
     */
    private ArrayList<RecentItem> mRecentItems;
    private HomeRecentItemAdapter mRecentItemAdapter;

    public HomeRecentFragment() {
        // Required empty public constructor
    }

    public static HomeRecentFragment newInstance(ArrayList<RecentItem> recentItems) {
        HomeRecentFragment fragment = new HomeRecentFragment();
        fragment.mRecentItems = recentItems;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fg_home_recent, container, false);
        mRecyclerView = view.findViewById(R.id.fg_home_recent_recycler_view);
        mNoItemsView = view.findViewById(R.id.fg_home_recent_no_items);
        mLoadmoreButton = view.findViewById(R.id.fg_home_recent_more_button);

        // INVISIBLE keeps the views' layout space while hidden, until the first load decides
        // between the list and the no-items label.
        mLoadmoreButton.setVisibility(View.INVISIBLE);
        mRecyclerView.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task runs on every resume, so returning to the screen picks up files opened or
        // deleted elsewhere.
        AdvancedAsyncTaskCompat.executeParallel(new GetRecentFilesTask(mContext));
    }

    private void setRecyclerViewAdapter(ArrayList<RecentItem> recentItems) {
        // Null and empty results are treated alike: the load-more button and list are removed from
        // layout and only the no-items label shows.
        if(ObjectUtil.isEmpty(recentItems)) {
            mLoadmoreButton.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);

            mNoItemsView.setVisibility(View.VISIBLE);
            return;
        } else {
            mNoItemsView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        // Lists of up to 20 items arrive unsorted from the task, so they are sorted here. Larger
        // lists were already sorted there.
        if(recentItems.size() > 1)
         Collections.sort(recentItems, mDocItemDateDescComparator);

        mRecentItemAdapter = new HomeRecentItemAdapter(mContext, recentItems);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(mRecentItemAdapter);
    }



    /**
     * As an inner class, the task can call the fragment's setRecyclerViewAdapter and use its
     * comparator. Its own mContext shadows the fragment's field.
     */
    class GetRecentFilesTask extends AdvancedAsyncTask<String, Integer, ArrayList<RecentItem>> {
        private Context mContext;

        public GetRecentFilesTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected ArrayList<RecentItem> doInBackground(String... args) {
            RecentService recentService = RecentService.newInstance();
            ArrayList<RecentItem> recentItems = recentService.getHistories();

            if(ObjectUtil.isEmpty(recentItems)) {
                return new ArrayList<>();
            }


            // Entries are removed through the iterator so the list can change during iteration
            // without a ConcurrentModificationException. Each missing file is also deleted from
            // the stored history, so it does not come back on the next load.
            for (Iterator<RecentItem> it = recentItems.iterator(); it.hasNext(); ) {
                RecentItem recentItem = it.next();

                File recentFile = new File(recentItem.fileFullPath);
                if(!recentFile.exists()) {
                    it.remove();
                    recentService.deleteHistory(recentItem.fileFullPath);
                }
            }

            // subList is a view on the original list, so it is copied into a new ArrayList. For
            // example, 25 existing files are sorted newest first, and indices 0 to 19 are kept.
            if(recentItems.size() > 20) {
                Collections.sort(recentItems, mDocItemDateDescComparator);
                return new ArrayList<>(recentItems.subList(0, 20));
            }

            return recentItems;
        }

        @Override
        protected void onPostExecute(ArrayList<RecentItem> recentItems) {
            // The null check covers a task created with no context. Any exception while binding is
            // logged instead of thrown, so a failed refresh leaves the views as they were.
            if(ObjectUtil.isNull(mContext))
                return;

            try {
                setRecyclerViewAdapter(recentItems);
            }
            catch (Exception e) {
                Logger.e(Log.getStackTraceString(e));
            }
        }
    }



    /**
     * The sign of the long difference is mapped to 1, -1 or 0 rather than cast to int, so large
     * timestamp gaps cannot wrap. For example, d1 at 100 and d2 at 200 give a difference of -100,
     * so the result is 1 and the newer d2 sorts first.
     */
    Comparator<RecentItem> mDocItemDateDescComparator = (d1, d2) -> {
        long diff = d1.openTimestamp - d2.openTimestamp;
        if (diff < 0)
            return 1;
        else if (diff > 0)
            return -1;
        else
            return 0;
    };
}
