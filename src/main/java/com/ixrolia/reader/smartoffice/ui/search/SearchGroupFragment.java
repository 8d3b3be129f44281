/*
 * Hosts one search-results page per title in the tabs array. A pager, linked to a recycler tab
 * bar, uses an adapter that creates a SearchFragment for each position with the same query. The
 * query and titles are marked @State, and the generated state saver writes them to and reads them
 * from a Bundle.
 */
package com.ixrolia.reader.smartoffice.ui.search;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.ui.fragments.AbsBaseFragment;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.evernote.android.state.State;
import com.nshmura.recyclertablayout.RecyclerTabLayout;

public class SearchGroupFragment extends AbsBaseFragment {

    private RecyclerTabLayout mTabLayout;
    private ViewPager mViewPager;

    @State public String[] mTitles;
    @State public String query;

    public static SearchGroupFragment newInstance(String query) {
        SearchGroupFragment mSearchGroupFragment = new SearchGroupFragment();
        mSearchGroupFragment.query = query;
        return mSearchGroupFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Titles are read from resources on every create; their count sets how many pages the
        // pager has.
        mTitles = getResources().getStringArray(R.array.tabs);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fg_search_group, container, false);

        mTabLayout = view.findViewById(R.id.search_recycler_tab_layout);
        mViewPager = view.findViewById(R.id.search_viewpager);

        // The child fragment manager is used because the pages are nested inside this fragment.
        mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), query));
        mViewPager.setCurrentItem(0, true);

        // attaching a view pager to the recyclertablayout
        mTabLayout.setUpWithViewPager(mViewPager);

        return view;
    }

    class MyPagerAdapter extends FragmentStatePagerAdapter {

        private String mQuery;

        public MyPagerAdapter(FragmentManager fm, String query) {
            super(fm);
            this.mQuery = query;
        }

        @Override public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override public int getCount() {
            if (ObjectUtil.isEmpty(mTitles)) return 0;
            return mTitles.length;
        }

        /**
         * Each position becomes a new SearchFragment, whose position selects its document type.
         */
        @Override public Fragment getItem(int position) {
            return SearchFragment.newInstance(position, mQuery);
        }

        @Override public Parcelable saveState() {
            Bundle bundle = (Bundle) super.saveState();
            if (bundle != null) {
                // Nulling the "states" entry discards the pages' saved fragment states from the
                // adapter's Bundle, so restored pages start without their earlier state.
                bundle.putParcelableArray("states", null);
            }
            return bundle;
        }

    }

}
