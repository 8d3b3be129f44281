/*
 * Runs a full-screen search: the search view opens on creation, and each non-empty submitted query
 * builds a fresh pager adapter holding one SearchFragment per tab title. Closing the search view
 * finishes the activity, so the screen lives only as long as the search is open. Submitted queries
 * gather in an insertion-ordered set that is handed to SearchService in onDestroy. Orientation is
 * locked in onCreate and unlocked in onDestroy. mTitles and query survive recreation through the
 * generated state saver, but onCreate reloads mTitles from resources each time.
 */
package com.ixrolia.reader.smartoffice.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.service.SearchService;
import com.ixrolia.reader.smartoffice.ui.search.SearchFragment;
import com.mikepenz.materialize.util.KeyboardUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.OrientationUtil;
import com.evernote.android.state.State;
import com.ferfalk.simplesearchview.SimpleSearchViewExt;
import com.luseen.logger.Logger;
import com.nshmura.recyclertablayout.RecyclerTabLayout;

import java.util.LinkedHashSet;
import java.util.Set;

public class SearchActivity extends AbsBaseActivity {

    /**
     * Tab labels; the pager's page count and page titles both come from this array.
     */
    @State
    public String[] mTitles;
    @State
    public String query;
    private SimpleSearchViewExt mSimpleSearchViewExt;
    private RecyclerTabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Insertion order is kept and duplicates are dropped, so submitting "a", "b", "a" stores [a,
     * b]. This set is not saved state, so it starts empty after recreation.
     */
    private Set<String> queryHistory = new LinkedHashSet<>();

    public static Intent newIntent(final Context context) {
        return new Intent(context, SearchActivity.class);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_search;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with unlockOrientation in onDestroy; removing either side leaves the orientation
        // fixed or unlocked for the whole screen's life.
        OrientationUtil.lockOrientation(this);

        mSimpleSearchViewExt = findViewById(R.id.activity_search_searchview);
        mTabLayout = findViewById(R.id.search_recycler_tab_layout);
        mViewPager = findViewById(R.id.search_viewpager);

        // Overwrites any value the state saver restored, so the titles always match the current
        // resources.
        mTitles = getResources().getStringArray(R.array.tabs);

        mSimpleSearchViewExt.setOnQueryTextListener(new SimpleSearchViewExtTextListener());
        mSimpleSearchViewExt.setOnSearchViewListener(new SimpleSearchViewExtListener());
        // Opens the search input immediately, so the user lands straight in it.
        mSimpleSearchViewExt.showSearch(false);
    }

    @Override
    protected int getToolbarResourceId() {
        return R.id.main_toolbar;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The search view gets the first chance to consume the result, and only results it does
        // not handle reach the base class.
        if (!mSimpleSearchViewExt.onActivityResult_2(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // If the search view is open, back closes it, and its close callback then finishes the
        // activity.
        if (!mSimpleSearchViewExt.onBackPressed())
            super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Persists only when at least one query was submitted in this instance.
        if (queryHistory.size() > 0) {
            final SearchService service = SearchService.newInstance(mContext);
            service.setSearchHistory(queryHistory);
        }

        OrientationUtil.unlockOrientation(this);
        super.onDestroy();
    }

    /**
     * Each page is a SearchFragment built from its tab index and the query fixed at construction,
     * so a new query needs a new adapter.
     */
    class MyPagerAdapter extends FragmentStatePagerAdapter {
        private String mQuery;

        public MyPagerAdapter(final FragmentManager fm, final String query) {
            super(fm);
            this.mQuery = query;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return mTitles[position];
        }

        @Override
        public int getCount() {
            // A null or empty title array yields zero pages instead of failing on length.
            if (ObjectUtil.isEmpty(mTitles)) {
                return 0;
            }
            return mTitles.length;
        }

        @Override
        public Fragment getItem(final int position) {
            return SearchFragment.newInstance(position, mQuery);
        }

        @Override
        public Parcelable saveState() {
            // The parent state is a Bundle; clearing its "states" entry means saved page fragments
            // are not restored, and pages are rebuilt from position and query.
            final Bundle bundle = (Bundle) super.saveState();
            if (bundle != null) {
                // drop the saved fragment states so the parcel stays small
                bundle.putParcelableArray("states", null);
            }
            return bundle;
        }
    }

    class SimpleSearchViewExtTextListener implements SimpleSearchViewExt.OnQueryTextListener {

        @Override
        public boolean onQueryTextSubmit(String query) {
            Logger.d("SimpleSearchView Submit:" + query);

            // Empty submissions change nothing, and the pager keeps the previous results.
            if (ObjectUtil.isEmpty(query)) {
                return false;
            }

            KeyboardUtil.hideKeyboard(SearchActivity.this);
            SearchActivity.this.query = query;
            queryHistory.add(query);

            // Replacing the adapter discards the old pages, so results for one query never mix
            // with another.
            mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), query));
            mViewPager.setCurrentItem(0, true);
            // The tabs only appear once a first query has been submitted.
            mTabLayout.setVisibility(View.VISIBLE);
            mTabLayout.setUpWithViewPager(mViewPager);

            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextCleared() {
            return false;
        }
    }

    class SimpleSearchViewExtListener implements SimpleSearchViewExt.SearchViewListener {

        @Override
        public void onSearchViewShown() {
        }

        @Override
        public void onSearchViewClosed() {
            Logger.d("onSearchViewClosed");

            // Closing the search view ends the screen rather than leaving an empty results page.
            finish();
        }

        @Override
        public void onSearchViewShownAnimation() {
            Logger.d("onSearchViewShownAnimation");
        }

        @Override
        public void onSearchViewClosedAnimation() {
            Logger.d("onSearchViewClosedAnimation");
        }

    }

}
