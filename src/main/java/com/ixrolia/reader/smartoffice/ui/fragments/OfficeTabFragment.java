/*
 * Hosts a ViewPager of OfficeTabDocsFragment tabs for one office family, chosen by mMenuType, and
 * uses the activity's RecyclerTabLayout as the tab strip. onCreateView builds the fragment list
 * and the TabTitleFactory titles before it attaches PagerAdapter, because the adapter reads both
 * lists by position.
 */
package com.ixrolia.reader.smartoffice.ui.fragments;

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
import com.ixrolia.reader.smartoffice.models.DocType;
import com.ixrolia.reader.smartoffice.models.MenuType;
import com.ixrolia.reader.smartoffice.ui.util.TabTitleFactory;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.evernote.android.state.State;
import com.nshmura.recyclertablayout.RecyclerTabLayout;

import java.util.ArrayList;

public class OfficeTabFragment extends AbsBaseFragment {

    private RecyclerTabLayout mTabLayout;
    private ViewPager mViewPager;

    private ArrayList<Fragment> docFragments;
    private ArrayList<String> docTitles;

    /**
     * Picks which set of doc-type tabs setDocFragments builds.
     */
    @State
    public MenuType mMenuType;


    public static OfficeTabFragment newInstance(MenuType mMenuType) {
        OfficeTabFragment viewPagerFragment = new OfficeTabFragment();
        viewPagerFragment.mMenuType = mMenuType;

        return viewPagerFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.common_viewpager, container, false);

        // The tab strip lives in the activity layout, not in this fragment's view, and is made
        // visible here.
        if(ObjectUtil.isNotNull(getActivity())) {
            this.mTabLayout = getActivity().findViewById(R.id.recycler_tab_layout);
            this.mTabLayout.setVisibility(View.VISIBLE);
        }

        this.mViewPager = view.findViewById(R.id.view_pager);
        // Keeps up to three pages on each side alive; with four tabs the farthest page is three
        // away, so every tab stays loaded.
        this.mViewPager.setOffscreenPageLimit(3);
        this.setDocFragments();
        this.docTitles = TabTitleFactory.getTabTitles(this.mContext, this.mMenuType);

        this.mViewPager.setAdapter(
                new PagerAdapter(getChildFragmentManager())
        );

        this.mTabLayout.setUpWithViewPager(this.mViewPager);

        return view;
    }

    /**
     * A menu type with no branch here leaves the list empty, and getCount then returns 0.
     */
    private void setDocFragments() {
        this.docFragments = new ArrayList<>();

        if(this.mMenuType == MenuType.MS_OFFICE) {
            this.docFragments.add(OfficeTabDocsFragment.newInstance(DocType.MS_DOCX));
            this.docFragments.add(OfficeTabDocsFragment.newInstance(DocType.MS_XLSX));
            this.docFragments.add(OfficeTabDocsFragment.newInstance(DocType.MS_PPTX));
            this.docFragments.add(OfficeTabDocsFragment.newInstance(DocType.MS_TEMPLATE));
        } else if(this.mMenuType == MenuType.OPEN_LIBRE_OFFICE) {
            this.docFragments.add(OfficeTabDocsFragment.newInstance(DocType.OPEN_LIBRE_WRITER));
            this.docFragments.add(OfficeTabDocsFragment.newInstance(DocType.OPEN_LIBRE_CALC));
            this.docFragments.add(OfficeTabDocsFragment.newInstance(DocType.OPEN_LIBRE_IMPRESS));
            this.docFragments.add(OfficeTabDocsFragment.newInstance(DocType.OPEN_LIBRE_TEMPLATE));
        } else if(this.mMenuType == MenuType.HANCOM_OFFICE) {
            // This family has three tabs, not four, so its titles list must also hold three
            // entries.
            this.docFragments.add(OfficeTabDocsFragment.newInstance(DocType.HANCOM_HWP));
            this.docFragments.add(OfficeTabDocsFragment.newInstance(DocType.HANCOM_CELL));
            this.docFragments.add(OfficeTabDocsFragment.newInstance(DocType.HANCOM_SHOW));
        }
    }

    public class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in setDocFragments rather than creating a new one.
            return OfficeTabFragment.this.docFragments.get(position);
        }
        
        @Override
        public int getCount() {
            if(ObjectUtil.isEmpty(OfficeTabFragment.this.docFragments)) {
                return 0;
            }else {
                return OfficeTabFragment.this.docFragments.size();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes docTitles by the same position as docFragments, so the two lists must line
            // up one to one.
            return OfficeTabFragment.this.docTitles.get(position);
        }

        @Override
        public Parcelable saveState() {
            // Clears the "states" entry that FragmentStatePagerAdapter writes, so page fragments'
            // SavedState objects are not kept in the pager's saved state; super may return null
            // when there is nothing to save.
            Bundle bundle = (Bundle)super.saveState();

            if (bundle != null) {
                bundle.putParcelableArray("states", null);
            }

            return bundle;
        }
    }
}
