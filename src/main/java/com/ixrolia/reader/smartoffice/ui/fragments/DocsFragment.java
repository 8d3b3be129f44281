/*
 * Shows one document category as a sortable list. When the view is created, a background task
 * loads DocItems, from DocCacheProvider once it reports loaded and otherwise from DocFileProvider.
 * setRecyclerViewAdapter then sorts them by mSortType and installs a new DocItemAdapter. onCreate
 * reads the sort choice from OptionService under a key derived from mDocType; the sort bottom
 * sheet toggles it, writes it back and re-sorts the adapter's current items. Swipe-to-refresh and
 * update() with no item rerun the task without the cache, while update() with an item removes it
 * from docItems directly.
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
import com.ixrolia.reader.smartoffice.providers.DocCacheProvider;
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

/**
 * Implements OnUpdateListener and passes itself to each DocItemAdapter, so the adapter can report
 * a removed item or ask for a full reload.
 */
public class DocsFragment extends AbsViewPagerFragment implements OnUpdateListener {

    /**
     * Category shown by this page; it is set by newInstance and kept across recreation so the sort
     * key and the load can be rebuilt.
     */
    @State
    public DocType mDocType;

    private DocItemAdapter mDocItemAdapter;

    private FabSpeedDial mFab;
    private RecyclerView mRecyclerView;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private BottomSheetMenu mBottomMenu;
    /**
     * Last list given to setRecyclerViewAdapter and passed to the adapter built there; update()
     * removes from this list and then notifies the adapter.
     */
    private ArrayList<DocItem> docItems;

    @State
    public int columnCount = 1;

    /**
     * Preference key under which this category's sort choice is stored; onCreate derives it from
     * mDocType.
     */
    @State
    public String mSortKey;

    /**
     * Current sort order, null until onCreate reads it from OptionService; the sort sheet changes
     * it and every later sort reads it.
     */
    @State
    public SortType mSortType;

    public static DocsFragment newInstance(final DocType docType) {
        DocsFragment fragment = new DocsFragment();
        fragment.mDocType = docType;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mDocType != null) {
            // Recomputed on every create, so whenever mDocType is known a restored mSortKey is
            // replaced by the derived one.
            mSortKey = super.getSortKey(mDocType);
        }

        // The stored preference is read only when no sort type was restored, so a restored
        // mSortType takes precedence.
        if (mSortType == null && mSortKey != null) {
            OptionService optionService = OptionService.newInstance(mContext);
            mSortType = SortType.getSortType(optionService.getSortValue(mSortKey));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fg_list, container, false);

        mRecyclerView = view.findViewById(R.id.fg_list_rv);
        mSwipeRefreshLayout = view.findViewById(R.id.fg_list_swipe_refresh_layout);

        SwipeRefreshLayoutManager.initView(mSwipeRefreshLayout, sRefreshListener);
        // Starts with an empty list so the RecyclerView has an adapter before the task delivers
        // data; setRecyclerViewAdapter later replaces this adapter.
        mDocItemAdapter = new DocItemAdapter(mContext, new ArrayList<>(), mDocType, this);

        // recycler view
        initView(mContext, mRecyclerView, mDocItemAdapter, columnCount);

        //floating button
        mFab = getActivity().findViewById(R.id.fab);
        // The FAB belongs to the activity layout and is made visible again here and in onResume;
        // HidingScrollListenerImpl receives this list's scroll events with it.
        mFab.setVisibility(View.VISIBLE);
        mRecyclerView.addOnScrollListener(new HidingScrollListenerImpl(mFab));

        // The first load uses the constructor with isRefreshMenu false, so it may read the cache
        // and does not refresh the activity menu afterwards.
        AdvancedAsyncTaskCompat.executeParallel(new GetDocFilesTask(mContext, mDocType));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mFab stays null until onCreateView has run.
        if (ObjectUtil.isNotNull(mFab)) {
            mFab.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.docs_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_sort) {
            mBottomMenu = new BottomSheetMenu(mContext);
            new MenuInflater(mContext).inflate(R.menu.menu_sort, mBottomMenu);
            // SortBottomSheetListener reads mBottomMenu to set the arrow icons, which is why the
            // menu is assigned and inflated before the sheet is shown.
            BottomSheetUtil.show(mContext, mBottomMenu, getString(R.string.lbl_sort_dot), new SortBottomSheetListener());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setIcon(final MenuItem item, final int iconResource) {
        item.setIcon(ContextCompat.getDrawable(mContext, iconResource));
    }

    @Override
    public void update(DocItem item){
        // With a non-null item and a non-empty list, the item is removed in place without
        // reloading. A null item, or a null or empty list, instead triggers a full reload that
        // skips the cache and refreshes the activity menu.
        if (item != null && ObjectUtil.isNotEmpty(docItems)){
            docItems.remove(item);
            mDocItemAdapter.notifyDataSetChanged();
        }
        else {
            AdvancedAsyncTaskCompat.executeParallel(new GetDocFilesTask(mContext, mDocType, true));
        }
    }

    /**
     * Loads items off the main thread and hands them to setRecyclerViewAdapter. Its own mContext
     * and mDocType fields shadow the fragment's, while it shares mSwipeRefreshLayout,
     * mRecyclerView and mSortType with the fragment.
     */
    class GetDocFilesTask extends AdvancedAsyncTask<String, Integer, ArrayList<DocItem>> {

        private Context mContext;
        private DocType mDocType;
        /**
         * True for reloads started by pull-to-refresh or update(): the cache is skipped and
         * MainActivity.refreshMenu is called after the list is set.
         */
        private boolean isRefreshMenu;

        public GetDocFilesTask(final Context context, final DocType docType) {
            this(context, docType, false);
        }

        public GetDocFilesTask(final Context context, final DocType docType, boolean isRefreshMenu) {
            mContext = context;
            mDocType = docType;
            this.isRefreshMenu = isRefreshMenu;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Starts the refresh spinner; it is stopped in the finally block of onPostExecute or
            // in onCancelled.
            SwipeRefreshLayoutManager.refresh(mSwipeRefreshLayout);
        }

        @Override
        protected ArrayList<DocItem> doInBackground(String... params) {
            // A refresh falls through to DocFileProvider. Otherwise the cached items are returned
            // once DocCacheProvider.isLoaded is true, and the provider is used only before that.
            if (isRefreshMenu) {
                // no cache
            } else if (DocCacheProvider.isLoaded) {
                return DocCacheProvider.getCachedItems(mDocType);
            }

            return DocFileProvider.newInstance(mContext).docItems(mDocType);
        }

        @Override
        public void onCancelled(ArrayList<DocItem> docs) {
            SwipeRefreshLayoutManager.stop(mSwipeRefreshLayout);
        }

        @Override
        protected void onPostExecute(final ArrayList<DocItem> docItems) {
            super.onPostExecute(docItems);
            try {
                // Any exception from sorting, binding or the MainActivity cast is logged, and the
                // spinner still stops in finally.
                setRecyclerViewAdapter(docItems);
                FragmentActivity activity = getActivity();

                //if isRefreshMenu flag true, so refresh menu
                if (isRefreshMenu && ObjectUtil.isNotNull(activity)) {
                    // If the host is not a MainActivity, this cast throws and the catch below logs
                    // it.
                    MainActivity mainActivity = (MainActivity) activity;
                    mainActivity.refreshMenu();
                }

            } catch (final Exception ex) {
                Logger.e(Log.getStackTraceString(ex));
            } finally {
                SwipeRefreshLayoutManager.stop(mSwipeRefreshLayout);
            }
        }
    }

    /**
     * Called when refresh view
     */
    SwipeRefreshLayout.OnRefreshListener sRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh always passes true, so it rereads files instead of the cache and
            // refreshes the activity menu.
            AdvancedAsyncTaskCompat.executeParallel(new GetDocFilesTask(mContext, mDocType, true));
        }
    };

    private void setRecyclerViewAdapter(ArrayList<DocItem> data) {
        // The result is stored even when it is null; in that case the method returns early and the
        // adapter already on screen stays in place.
        docItems = data;
        if (ObjectUtil.isNull(docItems)) {
            return;
        }

        try {
            //sort
            if (ObjectUtil.isNotEmpty(docItems)) {
                // Collator compares names by the device locale's rules rather than by raw char
                // codes.
                final Collator collator = Collator.getInstance(Locale.getDefault());

                if (mSortType == SortType.NAME_ASC || mSortType == SortType.NAME_DESC) {


                    Collections.sort(docItems, (p1, p2) -> {
                        if (mSortType == SortType.NAME_ASC) {
                            return collator.compare(p1.getDisplayName(), p2.getDisplayName());
                        }
                        if (mSortType == SortType.NAME_DESC) {
                            return collator.compare(p2.getDisplayName(), p1.getDisplayName());
                        }
                        return collator.compare(p1.getDisplayName(), p2.getDisplayName());

                    });
                }

                // Only one of these branches can match a given mSortType; a null or unknown value
                // leaves the items in load order.
                if (mSortType == SortType.DATE_ASC) {
                    Collections.sort(docItems, mDocItemDateAscComparator);
                }
                if (mSortType == SortType.DATE_DESC) {
                    Collections.sort(docItems, mDocItemDateDescComparator);
                }
                if (mSortType == SortType.SIZE_ASC) {
                    Collections.sort(docItems, mDocItemSizeAscComparator);
                }
                if (mSortType == SortType.SIZE_DESC) {
                    Collections.sort(docItems, mDocItemSizeDescComparator);
                }

            }

            // A new adapter and a vertical LinearLayoutManager are installed on every call,
            // replacing whatever onCreateView set up.
            mDocItemAdapter = new DocItemAdapter(mContext, docItems, mDocType, this);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            mRecyclerView.setAdapter(mDocItemAdapter);
        } catch (final Exception ex) {
            Logger.e(Log.getStackTraceString(ex));
        }
    }

    /**
     * Orders by the sign of the long difference in modification time. For example, 2000 vs 1500
     * gives diff 500 and returns 1, so the older item comes first.
     */
    Comparator<DocItem> mDocItemDateAscComparator = (p1, p2) -> {
        long diff = p1.getDateModified() - p2.getDateModified();
        if (diff > 0) {
            return 1;
        } else if (diff < 0) {
            return -1;
        }
        return 0;
    };

    /**
     * Same difference as the ascending comparator with the signs swapped, so newer items come
     * first; equal times return 0 and, because Collections.sort is stable, keep their order.
     */
    Comparator<DocItem> mDocItemDateDescComparator = (p1, p2) -> {
        long diff = p1.getDateModified() - p2.getDateModified();
        if (diff < 0) {
            return 1;
        } else if (diff > 0) {
            return -1;
        }
        return 0;
    };

    /**
     * For example, sizes 100 and 250 give diff -150, which returns -1, so the smaller file comes
     * first.
     */
    Comparator<DocItem> mDocItemSizeAscComparator = (p1, p2) -> {
        long diff = p1.getSize() - p2.getSize();
        if (diff > 0) {
            return 1;
        } else if (diff < 0) {
            return -1;
        }
        return 0;
    };

    /**
     * Returns 1 when p1 is smaller, so the largest file comes first.
     */
    Comparator<DocItem> mDocItemSizeDescComparator = (p1, p2) -> {
        long diff = p1.getSize() - p2.getSize();
        if (diff < 0) {
            return 1;
        } else if (diff > 0) {
            return -1;
        }
        return 0;
    };

    /**
     * Drives the sort sheet: when shown it marks the active sort with an arrow, and on a selection
     * it toggles direction, persists the choice and re-sorts the list.
     */
    class SortBottomSheetListener implements BottomSheetListener {
        @Override
        public void onSheetShown(@NonNull BottomSheetMenuDialogFragment bottomSheetMenuDialogFragment, @Nullable Object o) {

            // Nothing can be marked when no menu has been built.
            if (mBottomMenu == null) return;

            MenuItem itemSortName = mBottomMenu.findItem(R.id.menu_sort_name);
            MenuItem itemSortDate = mBottomMenu.findItem(R.id.menu_sort_date);
            MenuItem itemSortSize = mBottomMenu.findItem(R.id.menu_sort_size);

            // All three items are first reset to the transparent icon, so only the active sort
            // shows an arrow: up for ascending, down for descending.
            Drawable defaultIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_arrow_down_transparent_24dp);
            itemSortName.setIcon(defaultIcon);
            itemSortDate.setIcon(defaultIcon);
            itemSortSize.setIcon(defaultIcon);

            if (mSortType == SortType.NAME_ASC) {
                setIcon(itemSortName, R.drawable.ic_arrow_drop_up_black_24dp);
            }
            if (mSortType == SortType.NAME_DESC) {
                setIcon(itemSortName, R.drawable.ic_arrow_drop_down_black_24dp);
            }

            if (mSortType == SortType.DATE_ASC) {
                setIcon(itemSortDate, R.drawable.ic_arrow_drop_up_black_24dp);
            }
            if (mSortType == SortType.DATE_DESC) {
                setIcon(itemSortDate, R.drawable.ic_arrow_drop_down_black_24dp);
            }

            if (mSortType == SortType.SIZE_ASC) {
                setIcon(itemSortSize, R.drawable.ic_arrow_drop_up_black_24dp);
            }
            if (mSortType == SortType.SIZE_DESC) {
                setIcon(itemSortSize, R.drawable.ic_arrow_drop_down_black_24dp);
            }
        }

        @Override
        public void onSheetItemSelected(@NonNull BottomSheetMenuDialogFragment bottomSheetMenuDialogFragment, MenuItem item, @Nullable Object o) {
            int id = item.getItemId();

            if (id == R.id.menu_sort_name) {
                // Tapping the active field flips its direction, and tapping another field starts
                // it ascending; for example, DATE_DESC followed by a tap on name gives NAME_ASC.
                if (mSortType == SortType.NAME_ASC) mSortType = SortType.NAME_DESC;
                else mSortType = SortType.NAME_ASC;

                final String sortValue = SortType.getSortValue(mSortType);
                // Saved under mSortKey, so the next onCreate without restored state reads this
                // choice back.
                OptionService.newInstance(mContext).setSortValue(mSortKey, sortValue);
            }

            if (id == R.id.menu_sort_date) {
                if (mSortType == SortType.DATE_ASC) mSortType = SortType.DATE_DESC;
                else mSortType = SortType.DATE_ASC;

                final String sortValue = SortType.getSortValue(mSortType);
                OptionService.newInstance(mContext).setSortValue(mSortKey, sortValue);
            }

            if (id == R.id.menu_sort_size) {
                if (mSortType == SortType.SIZE_ASC) mSortType = SortType.SIZE_DESC;
                else mSortType = SortType.SIZE_ASC;

                final String sortValue = SortType.getSortValue(mSortType);
                OptionService.newInstance(mContext).setSortValue(mSortKey, sortValue);
            }

            // Re-sorts the items the adapter already holds instead of reloading them from storage.
            ArrayList<DocItem> adapterItems = mDocItemAdapter.getItems();
            setRecyclerViewAdapter(adapterItems);

        }

        /**
         * Dismissal needs no action because any choice was already applied on selection.
         */
        @Override
        public void onSheetDismissed(@NonNull BottomSheetMenuDialogFragment bottomSheetMenuDialogFragment, @Nullable Object o, int i) {

        }
    }
}
