/*
 * Shows the recently opened documents in a RecyclerView. The history is loaded on a background
 * task that drops entries whose files no longer exist, and the remaining entries are then sorted
 * and grouped. GetRecentFilesTask runs on first setup, on swipe-to-refresh and from update(). Its
 * onPostExecute hands the list to setRecyclerViewAdapter, which sorts by mSortType and wraps a new
 * RecentItemAdapter in a sectioned adapter. Date orders get one header per day, and other orders
 * get only a blank trailing section. The sort bottom sheet toggles mSortType, stores it through
 * OptionService under mSortKey, and re-sorts the items already shown.
 */
package com.ixrolia.reader.smartoffice.ui.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.models.DocItem;
import com.ixrolia.reader.smartoffice.models.RecentItem;
import com.ixrolia.reader.smartoffice.models.SortType;
import com.ixrolia.reader.smartoffice.service.OptionService;
import com.ixrolia.reader.smartoffice.service.RecentService;
import com.ixrolia.reader.smartoffice.ui.activities.MainActivity;
import com.ixrolia.reader.smartoffice.ui.adapter.RecentItemAdapter;
import com.ixrolia.reader.smartoffice.ui.adapter.SimpleSectionedRecyclerViewAdapter;
import com.ixrolia.reader.smartoffice.ui.listeners.OnUpdateListener;
import com.ixrolia.reader.smartoffice.ui.util.BottomSheetUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.SwipeRefreshLayoutManager;
import com.evernote.android.state.State;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.BottomSheetMenuDialogFragment;
import com.kennyc.bottomsheet.menu.BottomSheetMenu;
import com.luseen.logger.Logger;

import io.github.kobakei.materialfabspeeddial.FabSpeedDial;

import java.io.File;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.sjava.advancedasynctask.AdvancedAsyncTask;
import net.sjava.advancedasynctask.AdvancedAsyncTaskCompat;
import net.sjava.fabric.FabricEventLogger;

/**
 * Recent fragment
 */
public class RecentFragment extends AbsBaseFragment implements OnUpdateListener {

    /**
     * Saved and restored by RecentFragment$$StateSaver and passed to initView at setup, while
     * setRecyclerViewAdapter always rebuilds the layout manager with a count of 1.
     */
    @State public int columnCount = 1;
    /**
     * Current sort order, which picks both the comparator and whether day headers are built; when
     * null, no sort branch matches, so the items keep the service's order and get no day headers.
     */
    @State public SortType mSortType;

    /**
     * Key under which OptionService stores this screen's sort value; it is read in onCreate and
     * written on each sort choice.
     */
    @State public String mSortKey;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FabSpeedDial mFab;

    /**
     * Replaced by a new adapter over the latest list each time setRecyclerViewAdapter runs, and
     * the sort sheet re-sorts from its getItems().
     */
    private RecentItemAdapter  mRecentItemAdapter;
    /**
     * Built again each time the sort sheet opens; SortBottomSheetListener looks up its items to
     * set the arrow icons.
     */
    private BottomSheetMenu mBottomMenu;

    public RecentFragment() {
    }

    public static RecentFragment newInstance() {
        RecentFragment fragment = new RecentFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a sort key no stored preference can be read, so newest-first is the default.
        if(ObjectUtil.isEmpty(mSortKey)) {
            mSortType = SortType.DATE_DESC;
        }

        // The stored preference is looked up only when a key exists and no order was restored from
        // saved state, so a restored mSortType wins over the stored one.
        if(mSortType == null && mSortKey != null) {
            OptionService optionService = OptionService.newInstance(mContext);
            mSortType = SortType.getSortType(optionService.getSortValue(mSortKey));
        }

        FabricEventLogger.event(mContext, savedInstanceState, R.string.evt_recent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_list, container, false);
        mRecyclerView = view.findViewById(R.id.fg_list_rv);
        mSwipeRefreshLayout = view.findViewById(R.id.fg_list_swipe_refresh_layout);

        // The FAB belongs to the host activity's layout rather than this fragment's view, so it is
        // looked up on the activity and hidden while this list is shown.
        mFab = getActivity().findViewById(R.id.fab);
        mFab.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SwipeRefreshLayoutManager.initView(mSwipeRefreshLayout, getRefreshListener());

        // Starts with an empty adapter so the list exists before the background load finishes;
        // setRecyclerViewAdapter replaces it later.
        mRecentItemAdapter = new RecentItemAdapter(mContext, new ArrayList<>(), this);
        super.initView(mContext, mRecyclerView, mRecentItemAdapter, columnCount);

        // Loads the history off the main thread; the same task is also started from
        // swipe-to-refresh and from update().
        AdvancedAsyncTaskCompat.executeParallel(new GetRecentFilesTask(mContext));
    }

    private SwipeRefreshLayout.OnRefreshListener getRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AdvancedAsyncTaskCompat.executeParallel(new GetRecentFilesTask(mContext));
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.docs_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each tap builds a new BottomSheetMenu from menu_sort, and the listener then marks the
        // current order on it.
        if(item.getItemId() == R.id.menu_sort) {
            mBottomMenu = new BottomSheetMenu(mContext);
            new MenuInflater(mContext).inflate(R.menu.menu_sort, mBottomMenu);
            BottomSheetUtil.show(mContext, mBottomMenu, getString(R.string.lbl_sort_dot), new SortBottomSheetListener());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setIcon(MenuItem item, int ic_id) {
        item.setIcon(ContextCompat.getDrawable(mContext, ic_id));
    }

    /**
     * Called through OnUpdateListener, since this fragment is passed to each RecentItemAdapter.
     * The docItem argument is ignored and the whole list is reloaded, and the true flag also makes
     * the task refresh MainActivity's menu afterwards.
     */
    @Override
    public void update(DocItem docItem) {
        AdvancedAsyncTaskCompat.executeParallel(new GetRecentFilesTask(mContext, true));
    }


    /**
     * Reload pipeline: onPreExecute shows the spinner, doInBackground prunes entries for missing
     * files, and onPostExecute rebuilds the list UI and stops the spinner.
     */
    class GetRecentFilesTask extends AdvancedAsyncTask<String, Integer, ArrayList<RecentItem>> {
        private Context mContext;
        /**
         * True only when the task is created from update(); the one-argument constructor leaves it
         * false.
         */
        private boolean isRefreshMenu;

        public GetRecentFilesTask(Context context) {
            this.mContext = context;
        }

        public GetRecentFilesTask(Context context, boolean isRefreshMenu) {
            this.mContext = context;
            this.isRefreshMenu = isRefreshMenu;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SwipeRefreshLayoutManager.refresh(mSwipeRefreshLayout);
        }

        @Override
        protected ArrayList<RecentItem> doInBackground(String... strings) {
            RecentService recentService = RecentService.newInstance();
            ArrayList<RecentItem> items = recentService.getHistories();
            // Empty or missing history yields an empty list, so onPostExecute still rebuilds the
            // UI with no rows.
            if(ObjectUtil.isEmpty(items)) {
                return new ArrayList<>();
            }

            // Removes through the iterator so entries can be dropped while looping. Each entry
            // whose file is gone is also deleted from the stored history so it does not return on
            // the next load. For example, three entries with the middle file deleted leave two in
            // the returned list.
            for(Iterator<RecentItem> iterator = items.iterator(); iterator.hasNext();) {
                RecentItem recentItem = iterator.next();
                if (!new File(recentItem.fileFullPath).exists()) {
                    iterator.remove();
                    recentService.deleteHistory(recentItem.fileFullPath);
                }
            }
            return items;
        }

        @Override
        public void onCancelled(ArrayList<RecentItem> items) {
            // A cancelled load does not reach onPostExecute, so the spinner has to be stopped
            // here.
            SwipeRefreshLayoutManager.stop(mSwipeRefreshLayout);
        }

        @Override
        protected void onPostExecute(ArrayList<RecentItem> recentItems) {
            super.onPostExecute(recentItems);
            try {
                setRecyclerViewAdapter(recentItems);
                FragmentActivity activity = getActivity();
                // The activity is null when the fragment is no longer attached by the time the
                // load finishes, and the cast expects the host to be MainActivity.
                if(isRefreshMenu && ObjectUtil.isNotNull(activity)) {
                    ((MainActivity)activity).refreshMenu();
                }
            } catch (Exception e) {
                Logger.e(Log.getStackTraceString(e));
            } finally {
                // Placed in finally so the spinner stops even when rebuilding the list throws.
                SwipeRefreshLayoutManager.stop(mSwipeRefreshLayout);
            }
        }
    }

    /**
     * Oldest first by openTimestamp; the sign of the long difference is reduced to -1, 0 or 1 for
     * the int result.
     */
    Comparator<RecentItem> mDocItemDateAscComparator = new Comparator<RecentItem>() {
        @Override
        public int compare(RecentItem doc1, RecentItem doc2) {
            long compare = doc1.openTimestamp - doc2.openTimestamp;
            if(compare > 0) {
                return 1;
            } else if(compare < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Newest first, using the same difference with the signs swapped. For example, timestamps 200
     * and 100 give +100, which returns -1 and puts 200 ahead.
     */
    Comparator<RecentItem> mDocItemDateDescComparator = new Comparator<RecentItem>() {
        @Override
        public int compare(RecentItem doc1, RecentItem doc2) {
            long compare = doc1.openTimestamp - doc2.openTimestamp;

            if(compare < 0) {
                return 1;
            } else if(compare > 0) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Smallest file first by size, reducing the long difference to -1, 0 or 1.
     */
    Comparator<RecentItem> mDocItemSizeAscComparator = new Comparator<RecentItem>() {
        @Override
        public int compare(RecentItem doc1, RecentItem doc2) {
            long compare = doc1.size - doc2.size;

            if(compare > 0) {
                return 1;
            } else if(compare < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Largest file first, mirroring the ascending size comparator.
     */
    Comparator<RecentItem> mDocItemSizeDescComparator = new Comparator<RecentItem>() {
        @Override
        public int compare(RecentItem doc1, RecentItem doc2) {
            long compare = doc1.size - doc2.size;

            if(compare < 0) {
                return 1;
            } else if(compare > 0) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Sorts the given list in place by mSortType, builds a new RecentItemAdapter over it, and
     * installs it inside a SimpleSectionedRecyclerViewAdapter with a single-column layout. Null
     * input leaves the current UI untouched, and any exception is logged and swallowed.
     */
    private void setRecyclerViewAdapter(ArrayList<RecentItem> recentItems) {
        if(ObjectUtil.isNull(recentItems)) {
            return;
        }

        try {
            // A list of zero or one item needs no sorting but still goes through the adapter setup
            // below.
            if(recentItems.size() > 1) {
                // Collator compares names by the rules of the device locale rather than by raw
                // character codes.
                final Collator collator = Collator.getInstance(Locale.getDefault());

                if(mSortType == SortType.NAME_ASC || mSortType == SortType.NAME_DESC) {
                    Collections.sort(recentItems, new Comparator<RecentItem>() {
                        @Override
                        public int compare(RecentItem doc1, RecentItem doc2) {

                            if(mSortType == SortType.NAME_ASC) {
                                return collator.compare(doc1.fileName, doc2.fileName);
                            } else if(mSortType == SortType.NAME_DESC) {
                                // Descending order simply swaps the arguments to the collator.
                                return collator.compare(doc2.fileName, doc1.fileName);
                            } else {
                                return collator.compare(doc1.fileName, doc2.fileName);
                            }
                        }
                    });
                }

                // At most one of these sorts applies, since mSortType holds a single value.
                if(mSortType == SortType.DATE_ASC) {
                    Collections.sort(recentItems, mDocItemDateAscComparator);
                }

                if(mSortType == SortType.DATE_DESC) {
                    Collections.sort(recentItems, mDocItemDateDescComparator);
                }

                if(mSortType == SortType.SIZE_ASC) {
                    Collections.sort(recentItems, mDocItemSizeAscComparator);
                }

                if(mSortType == SortType.SIZE_DESC) {
                    Collections.sort(recentItems, mDocItemSizeDescComparator);
                }
            }

            // Date orders get per-day headers, while any other order, including null, gets only a
            // blank section after the last row.
            if(mSortType == SortType.DATE_DESC || mSortType == SortType.DATE_ASC) {
                setTimeBasedAdapterUI(recentItems);
            } else {
                mRecentItemAdapter = new RecentItemAdapter(mContext, recentItems, this);

                List<SimpleSectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
                // Section positions are item indexes, so placing one at recentItems.size() adds a
                // blank header after the last row; with 5 items it sits at 5.
                sections.add(new SimpleSectionedRecyclerViewAdapter.Section(recentItems.size(), " "));

                // Always one column here, whatever columnCount holds.
                mRecyclerView.setLayoutManager(super.getLayoutManager(mContext, 1));

                // A presized array for toArray, so the result has the Section[] type that
                // setSections takes.
                SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];

                SimpleSectionedRecyclerViewAdapter sectionedAdapter = new
                        SimpleSectionedRecyclerViewAdapter(mContext, R.layout.cm_recycler_header_deco, R.id.cm_recycler_header_deco_textview, mRecentItemAdapter);
                sectionedAdapter.setSections(sections.toArray(dummy));

                mRecyclerView.setAdapter(sectionedAdapter);
            }
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Groups the date-sorted items by day and adds a header at the index where each day starts,
     * plus the blank trailing section. The LinkedHashMap keeps insertion order, and the list is
     * sorted by date, so each day's items are contiguous and the running count gives each start
     * index.
     */
    private void setTimeBasedAdapterUI(ArrayList<RecentItem> recentItems) {
        String today = mContext.getString(R.string.lbl_today);

        // The pattern is formatted with the default locale, so month names follow the device
        // language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
        Map<String, ArrayList<RecentItem>> recentItemMap = new LinkedHashMap<>();
        for(RecentItem item : recentItems) {
            long timestamp = item.openTimestamp;

            // Items opened since local midnight go under the today label instead of a formatted
            // date.
            if(isToday(timestamp)) {
                if(recentItemMap.containsKey(today)) {
                    recentItemMap.get(today).add(item);
                } else {
                    ArrayList<RecentItem> items = new ArrayList<>();
                    items.add(item);
                    recentItemMap.put(today, items);
                }
            } else {
                String date = dateFormat.format(new Date(timestamp));
                if(recentItemMap.containsKey(date)) {
                    recentItemMap.get(date).add(item);
                } else {
                    ArrayList<RecentItem> items = new ArrayList<>();
                    items.add(item);
                    recentItemMap.put(date, items);
                }
            }
        }

        Set<String> keys = recentItemMap.keySet();
        List<SimpleSectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
        int count = 0;
        // Each header sits at the index of its day's first item. For example, 2 items today and 3
        // on one earlier day give sections at 0 for today and 2 for that date, then the blank one
        // at 5.
        for (String key : keys) {
            sections.add(new SimpleSectionedRecyclerViewAdapter.Section(count, key));
            count += recentItemMap.get(key).size();
        }

        mRecentItemAdapter = new RecentItemAdapter(mContext, recentItems, this);
        sections.add(new SimpleSectionedRecyclerViewAdapter.Section(recentItems.size(), " "));

        mRecyclerView.setLayoutManager(super.getLayoutManager(mContext, 1));

        SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];

        SimpleSectionedRecyclerViewAdapter sectionedAdapter = new
                SimpleSectionedRecyclerViewAdapter(mContext, R.layout.cm_recycler_header_deco, R.id.cm_recycler_header_deco_textview, mRecentItemAdapter);
        sectionedAdapter.setSections(sections.toArray(dummy));

        mRecyclerView.setAdapter(sectionedAdapter);
    }

    /**
     * Any timestamp at or after today's local midnight counts as today, including ones later than
     * now.
     */
    private boolean isToday(long timestamp) {
        return timestamp >= getStartOfDayInMillis();
    }

    /**
     * Local midnight of the current day in epoch milliseconds, in the default time zone used by
     * Calendar.getInstance().
     */
    private long getStartOfDayInMillis() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Drives the sort bottom sheet: it marks the active order when the sheet is shown and applies
     * a new order when an item is picked.
     */
    class SortBottomSheetListener implements BottomSheetListener {
        @Override
        public void onSheetShown(@NonNull BottomSheetMenuDialogFragment bottomSheetMenuDialogFragment, @Nullable Object o) {
            if(mBottomMenu == null) {
                return ;
            }
            MenuItem nameMenu = mBottomMenu.findItem(R.id.menu_sort_name);
            MenuItem dateMenu = mBottomMenu.findItem(R.id.menu_sort_date);
            MenuItem sizeMenu = mBottomMenu.findItem(R.id.menu_sort_size);

            // All three entries first get a transparent arrow so they stay aligned. Then only the
            // active field gets an up arrow for ascending or a down arrow for descending.
            Drawable transparentArrow = ContextCompat.getDrawable(mContext, R.drawable.ic_arrow_down_transparent_24dp);
            nameMenu.setIcon(transparentArrow);
            dateMenu.setIcon(transparentArrow);
            sizeMenu.setIcon(transparentArrow);

            if(mSortType == SortType.NAME_ASC) {
                setIcon(nameMenu, R.drawable.ic_arrow_drop_up_black_24dp);
            }
            if(mSortType == SortType.NAME_DESC) {
                setIcon(nameMenu, R.drawable.ic_arrow_drop_down_black_24dp);
            }
            if(mSortType == SortType.DATE_ASC) {
                setIcon(dateMenu, R.drawable.ic_arrow_drop_up_black_24dp);
            }
            if(mSortType == SortType.DATE_DESC) {
                setIcon(dateMenu, R.drawable.ic_arrow_drop_down_black_24dp);
            }
            if(mSortType == SortType.SIZE_ASC) {
                setIcon(sizeMenu, R.drawable.ic_arrow_drop_up_black_24dp);
            }
            if(mSortType == SortType.SIZE_DESC) {
                setIcon(sizeMenu, R.drawable.ic_arrow_drop_down_black_24dp);
            }
        }

        @Override
        public void onSheetItemSelected(@NonNull BottomSheetMenuDialogFragment bottomSheetMenuDialogFragment, MenuItem menuItem, @Nullable Object o) {
            int id = menuItem.getItemId();
            // Picking the active field flips its direction, and picking another field starts it
            // ascending. For example, from DATE_DESC, tapping date gives DATE_ASC, and tapping
            // name gives NAME_ASC.
            if(id == R.id.menu_sort_name) {
                if(mSortType == SortType.NAME_ASC) {
                    mSortType = SortType.NAME_DESC;
                } else {
                    mSortType = SortType.NAME_ASC;
                }
                String sortValue = SortType.getSortValue(mSortType);
                OptionService optionService = OptionService.newInstance(mContext);
                // Persists the choice under mSortKey so onCreate can use it when no saved state
                // exists.
                optionService.setSortValue(mSortKey, sortValue);
            }
            if(id == R.id.menu_sort_date) {
                if(mSortType == SortType.DATE_ASC) {
                    mSortType = SortType.DATE_DESC;
                } else {
                    mSortType = SortType.DATE_ASC;
                }
                String sortValue = SortType.getSortValue(mSortType);
                OptionService optionService = OptionService.newInstance(mContext);
                optionService.setSortValue(mSortKey, sortValue);
            }
            if(id == R.id.menu_sort_size) {

                if(mSortType == SortType.SIZE_ASC) {
                    mSortType = SortType.SIZE_DESC;
                } else {
                    mSortType = SortType.SIZE_ASC;
                }

                String sortValue = SortType.getSortValue(mSortType);
                OptionService optionService = OptionService.newInstance(mContext);
                optionService.setSortValue(mSortKey, sortValue);
            }

            // Re-sorts the rows already loaded rather than reloading from RecentService, and this
            // runs after every selection.
            setRecyclerViewAdapter(mRecentItemAdapter.getItems());
        }

        @Override
        public void onSheetDismissed(@NonNull BottomSheetMenuDialogFragment bottomSheetMenuDialogFragment, @Nullable Object o, int i) {
        }
    }
}
