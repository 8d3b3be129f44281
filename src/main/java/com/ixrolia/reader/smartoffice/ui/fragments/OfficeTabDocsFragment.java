/*
 * Shows the files of one document type in a RecyclerView, loads them on a background task and
 * sorts them by name, date or size. onCreate works out the sort key from the doc type and reads
 * the stored sort choice through OptionService. onCreateView installs an empty adapter and starts
 * GetDocFilesTask, whose onPostExecute passes the list to setRecyclerViewAdapter, which sorts it
 * by mSortType and installs a new adapter. The sort bottom sheet flips mSortType, saves it under
 * mSortKey and re-sorts the items already shown. update either removes one item in place or
 * reloads everything and asks MainActivity to refresh its menu.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.models.DocItem;
import com.ixrolia.reader.smartoffice.models.DocType;
import com.ixrolia.reader.smartoffice.models.SortType;
import com.ixrolia.reader.smartoffice.providers.DocFileProvider;
import com.ixrolia.reader.smartoffice.service.OptionService;
import com.ixrolia.reader.smartoffice.ui.activities.MainActivity;
import com.ixrolia.reader.smartoffice.ui.adapter.DocItemAdapter;
import com.ixrolia.reader.smartoffice.ui.listeners.HidingScrollListenerImpl;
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

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import net.sjava.advancedasynctask.AdvancedAsyncTask;
import net.sjava.advancedasynctask.AdvancedAsyncTaskCompat;

public class OfficeTabDocsFragment extends AbsViewPagerFragment implements OnUpdateListener {

    private BottomSheetMenu mBottomMenu;
    private DocItemAdapter mDocItemAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The list last passed to setRecyclerViewAdapter; it is null until the first load finishes,
     * and while it is null update reloads instead of removing.
     */
    private ArrayList<DocItem> docItems;

    /**
     * newInstance sets this field directly, not through the arguments Bundle.
     */
    @State public DocType mDocType;
    @State public SortType mSortType;
    @State public String mSortKey;
    /**
     * Passed to initView; no code here changes it from 1.
     */
    @State public int columnCount = 1;

    private FabSpeedDial mFab;

    public static OfficeTabDocsFragment newInstance(final DocType mDocType) {
        OfficeTabDocsFragment officeTabFragment = new OfficeTabDocsFragment();
        officeTabFragment.mDocType = mDocType;
        return officeTabFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setHasOptionsMenu(true);

        // Without a doc type there is no sort key, so mSortType stays null and
        // setRecyclerViewAdapter leaves the list in load order.
        if (this.mDocType != null) {
            this.mSortKey = super.getSortKey(this.mDocType);
        }

        // A restored mSortType takes priority, and the stored preference is read only when it is
        // null.
        if (this.mSortType == null && mSortKey != null) {
            this.mSortType = SortType.getSortType(OptionService.newInstance(this.mContext).getSortValue(this.mSortKey));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fg_list, container, false);
        this.mRecyclerView = view.findViewById(R.id.fg_list_rv);
        this.mSwipeRefreshLayout = view.findViewById(R.id.fg_list_swipe_refresh_layout);

        SwipeRefreshLayoutManager.initView(mSwipeRefreshLayout, this.sRefreshListener);

        // Starts with an empty list so the RecyclerView has an adapter before the task returns;
        // setRecyclerViewAdapter later replaces this adapter.
        this.mDocItemAdapter = new DocItemAdapter(this.mContext,  new ArrayList<>(), mDocType, this);
        super.initView(this.mContext, mRecyclerView, this.mDocItemAdapter, this.columnCount);

        AdvancedAsyncTaskCompat.executeParallel(new GetDocFilesTask(this.mContext, mDocType));

        // The FAB belongs to the activity layout, not this fragment's view, so getActivity() must
        // be non-null at this point.
        mFab = getActivity().findViewById(R.id.fab);

        this.mFab.setVisibility(View.VISIBLE);
        this.mFab.setVisibility(View.GONE);
        this.mRecyclerView.addOnScrollListener(new HidingScrollListenerImpl(this.mFab));

        return view;
    }


    public void onResume() {
        super.onResume();

        // mFab is assigned only in onCreateView, so this check keeps onResume from dereferencing
        // null when the view was never built.
        if(ObjectUtil.isNotNull(mFab)) {
            this.mFab.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.docs_menu, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Builds a new BottomSheetMenu each time and keeps it in mBottomMenu, so
        // SortBottomSheetListener.onSheetShown can set the arrow icons on that same menu's items.
        if (item.getItemId() == R.id.menu_sort) {

            mBottomMenu = new BottomSheetMenu(mContext);
            MenuInflater menuInflater = new MenuInflater(mContext);
            menuInflater.inflate(R.menu.menu_sort, mBottomMenu);

            BottomSheetUtil.show(mContext,
                                 mBottomMenu,
                                 getString(R.string.lbl_sort_dot),
                                 new SortBottomSheetListener());

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setIcon(MenuItem item, int resId) {
        item.setIcon(ContextCompat.getDrawable(this.mContext, resId));
    }


    /**
     * A pull-to-refresh reload uses the two-argument task, so isRefreshMenu is false and
     * MainActivity's menu is left alone.
     */
    SwipeRefreshLayout.OnRefreshListener sRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(){
            AdvancedAsyncTaskCompat.executeParallel(new GetDocFilesTask(mContext, mDocType));
        }
    };

    @Override
    public void update(DocItem item) {

        // A null item or a missing or empty list triggers a full reload with isRefreshMenu true.
        // Otherwise the item is removed from docItems, matched by equals, and the adapter is told
        // to redraw; if nothing matches, the adapter is still notified.
        if(item == null || ObjectUtil.isEmpty(docItems)){
            AdvancedAsyncTaskCompat.executeParallel(new GetDocFilesTask(mContext, mDocType, true));
        }else {
            docItems.remove(item);
            mDocItemAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Returns only the sign of the long difference instead of the difference, because the method
     * must return an int. For example, dates 5000 and 3000 give diff 2000, so it returns 1 and the
     * older item sorts first.
     */
    Comparator<DocItem> mDocItemDateAscComparator = new Comparator<DocItem>() {
        @Override
        public int compare(DocItem o1, DocItem o2) {
            long diff = o1.getDateModified() - o2.getDateModified();
            if(diff > 0) {
                return 1;
            } else if(diff < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    };


    /**
     * Same subtraction with the signs swapped: dates 5000 and 3000 give diff 2000, so it returns
     * -1 and the newer item comes first.
     */
    Comparator<DocItem> mDocItemDateDescComparator = new Comparator<DocItem>() {
        @Override
        public int compare(DocItem o1, DocItem o2) {
            long diff = o1.getDateModified() - o2.getDateModified();
            if(diff < 0) {
                return 1;
            } else if(diff > 0) {
                return -1;
            } else {
                return 0;
            }
        }
    };


    /**
     * Ascending by size: sizes 10 and 40 give diff -30, so it returns -1 and the smaller file
     * comes first.
     */
    Comparator<DocItem> mDocItemSizeAscComparator = (o1, o2) -> {
        long diff = o1.getSize() - o2.getSize();
        if(diff > 0) {
            return 1;
        } else if(diff < 0) {
            return -1;
        } else {
            return 0;
        }
    };


    /**
     * Descending by size: sizes 10 and 40 give diff -30, so it returns 1 and the larger file comes
     * first.
     */
    Comparator<DocItem> mDocItemSizeDescComparator = (o1, o2) -> {
        long diff = o1.getSize() - o2.getSize();
        if(diff < 0) {
            return 1;
        } else if(diff > 0) {
            return -1;
        } else {
            return 0;
        }
    };


    private void setRecyclerViewAdapter(ArrayList<DocItem> docItems) {
        // The field is assigned before the null check, so a null result also clears docItems, and
        // the next update call reloads.
        this.docItems = docItems;

        if (ObjectUtil.isNull(this.docItems)) {
            return ;
        }

        try {
            // Lists of zero or one item skip sorting but still get a new adapter below.
            if(ObjectUtil.isNotEmpty(this.docItems) && this.docItems.size() > 1) {
                // A Collator for the default locale orders names by that locale's rules rather
                // than by raw character codes.
                final Collator collator = Collator.getInstance(Locale.getDefault());

                if(mSortType == SortType.NAME_ASC || mSortType == SortType.NAME_DESC) {
                    Collections.sort(this.docItems, new Comparator<DocItem>() {
                        @Override
                        public int compare(DocItem o1, DocItem o2) {
                            if(mSortType == SortType.NAME_ASC) {
                                return collator.compare(o1.getDisplayName(), o2.getDisplayName());
                            }else if(mSortType == SortType.NAME_DESC) {
                                return collator.compare(o2.getDisplayName(), o1.getDisplayName());
                            }else {
                                return collator.compare(o1.getDisplayName(), o2.getDisplayName());
                            }
                        }
                    });
                }

                // mSortType holds one value, so at most one sort runs; a null type matches none
                // and keeps load order.
                if(mSortType == SortType.DATE_ASC) {
                    Collections.sort(this.docItems, this.mDocItemDateAscComparator);
                }

                if(mSortType == SortType.DATE_DESC) {
                    Collections.sort(this.docItems, this.mDocItemDateDescComparator);
                }

                if(mSortType == SortType.SIZE_ASC) {
                    Collections.sort(this.docItems, this.mDocItemSizeAscComparator);
                }

                if(mSortType == SortType.SIZE_DESC) {
                    Collections.sort(this.docItems, mDocItemSizeDescComparator);
                }
            }
            // Always installs a new adapter and a vertical LinearLayoutManager, replacing whatever
            // layout manager initView set up with columnCount.
            this.mDocItemAdapter = new DocItemAdapter(this.mContext, this.docItems, mDocType, this);
            this.mRecyclerView.setLayoutManager(new LinearLayoutManager(this.mContext, LinearLayoutManager.VERTICAL, false));
            this.mRecyclerView.setAdapter(this.mDocItemAdapter);

        }catch (Exception err) {
            Logger.e(Log.getStackTraceString(err));
        }
    }

    class SortBottomSheetListener implements BottomSheetListener {

        @Override
        public void onSheetShown(@NonNull BottomSheetMenuDialogFragment bottomSheetMenuDialogFragment, @Nullable Object o) {
            // The listener reads mBottomMenu and does nothing if no sort menu has been built.
            if(mBottomMenu == null) {
                return ;
            }

            MenuItem headerSortNameItem = mBottomMenu.findItem(R.id.menu_sort_name);
            MenuItem headerSortDateItem = mBottomMenu.findItem(R.id.menu_sort_date);
            MenuItem headerSortSizeItem = mBottomMenu.findItem(R.id.menu_sort_size);

            // Every header first gets the transparent arrow, so only the active column then shows
            // an up arrow for ascending or a down arrow for descending.
            Drawable basic = ContextCompat.getDrawable(mContext, R.drawable.ic_arrow_down_transparent_24dp);
            headerSortNameItem.setIcon(basic);
            headerSortDateItem.setIcon(basic);
            headerSortSizeItem.setIcon(basic);

            if(mSortType == SortType.NAME_ASC) {
                setIcon(headerSortNameItem, R.drawable.ic_arrow_drop_up_black_24dp);
            }

            if(mSortType == SortType.NAME_DESC) {
                setIcon(headerSortNameItem, R.drawable.ic_arrow_drop_down_black_24dp);
            }

            if(mSortType == SortType.DATE_ASC) {
                setIcon(headerSortDateItem, R.drawable.ic_arrow_drop_up_black_24dp);
            }

            if(mSortType == SortType.DATE_DESC) {
                setIcon(headerSortDateItem, R.drawable.ic_arrow_drop_down_black_24dp);
            }

            if(mSortType == SortType.SIZE_ASC) {
                setIcon(headerSortSizeItem, R.drawable.ic_arrow_drop_up_black_24dp);
            }

            if(mSortType == SortType.SIZE_DESC) {
                setIcon(headerSortSizeItem, R.drawable.ic_arrow_drop_down_black_24dp);
            }
        }

        @Override
        public void onSheetItemSelected(@NonNull BottomSheetMenuDialogFragment bottomSheetMenuDialogFragment, MenuItem menuItem, @Nullable Object o) {
            // Tapping the active column flips its direction, and tapping another column starts it
            // ascending. For example, NAME_ASC then name gives NAME_DESC, and NAME_DESC then date
            // gives DATE_ASC.
            int id = menuItem.getItemId();

            if(id == R.id.menu_sort_name) {
                if(mSortType == SortType.NAME_ASC) {
                    mSortType = SortType.NAME_DESC;
                }else {
                    mSortType = SortType.NAME_ASC;
                }
                String sortValue = SortType.getSortValue(mSortType);
                // Saved under mSortKey, which is where onCreate looks for it next time.
                OptionService.newInstance(mContext).setSortValue(mSortKey, sortValue);
            }

            if(id == R.id.menu_sort_date) {
                if(mSortType == SortType.DATE_ASC) {
                    mSortType = SortType.DATE_DESC;
                }else {
                    mSortType = SortType.DATE_ASC;
                }
                String sortValue = SortType.getSortValue(mSortType);
                OptionService.newInstance(mContext).setSortValue(mSortKey, sortValue);
            }

            if(id == R.id.menu_sort_size) {
                if(mSortType == SortType.SIZE_ASC) {
                    mSortType = SortType.SIZE_DESC;
                }else {
                    mSortType = SortType.SIZE_ASC;
                }
                String sortValue = SortType.getSortValue(mSortType);
                OptionService.newInstance(mContext).setSortValue(mSortKey, sortValue);
            }

            // Re-sorts the items the adapter already holds rather than reloading from storage;
            // this also runs for an unmatched id, keeping the same sort type.
            ArrayList<DocItem> items = mDocItemAdapter.getItems();
            setRecyclerViewAdapter(items);
        }

        @Override
        public void onSheetDismissed(@NonNull BottomSheetMenuDialogFragment bottomSheetMenuDialogFragment, @Nullable Object o, int i) { }
    }

    /**
     * Its own mContext and mDocType hide the fragment's fields of the same names; the spinner,
     * adapter and activity are still reached through the enclosing fragment.
     */
    class GetDocFilesTask extends AdvancedAsyncTask<String, Integer, ArrayList<DocItem>> {
        private Context mContext;
        private DocType mDocType;
        private boolean isRefreshMenu;

        public GetDocFilesTask(Context context, DocType mDocType) {
            this(context, mDocType, false);
        }

        public GetDocFilesTask(Context context, DocType mDocType, boolean isRefreshMenu) {
            this.mContext = context;
            this.mDocType = mDocType;
            this.isRefreshMenu = isRefreshMenu;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Starts the refresh spinner; both onCancelled and the finally block in onPostExecute
            // stop it, so either ending clears it.
            SwipeRefreshLayoutManager.refresh(mSwipeRefreshLayout);
        }

        @Override
        protected ArrayList<DocItem> doInBackground(String... params) {
            // The params are ignored; the doc type given to the constructor alone decides what is
            // queried.
            return DocFileProvider.newInstance(this.mContext).docItems(this.mDocType);
        }

        @Override
        public void onCancelled(ArrayList<DocItem> docs) {
            SwipeRefreshLayoutManager.stop(mSwipeRefreshLayout);
        }

        @Override
        protected void onPostExecute(ArrayList<DocItem> docItems) {
            super.onPostExecute(docItems);

            try {
                setRecyclerViewAdapter(docItems);

                FragmentActivity activity = getActivity();

                if(this.isRefreshMenu && ObjectUtil.isNotNull(activity)) {
                    // The cast expects MainActivity as the host; a failure lands in the catch
                    // below and is logged.
                    MainActivity mainActivity = (MainActivity)activity;

                    mainActivity.refreshMenu();
                }
            }catch (Exception err) {
                Logger.e(Log.getStackTraceString(err));
            }finally {
                SwipeRefreshLayoutManager.stop(mSwipeRefreshLayout);
            }
        }
    }
}
