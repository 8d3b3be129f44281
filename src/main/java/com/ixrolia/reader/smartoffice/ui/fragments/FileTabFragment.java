/*
 * Hosts a ViewPager of DocsFragment pages chosen by mMenuType, with their titles shown in the
 * activity's RecyclerTabLayout. onViewCreated fills docFragments and docTitles, attaches a
 * FilesPagerAdapter, links the tab layout and opens tabPosition. Both lists are built in the same
 * order, so page index i pairs fragment i with title i. A menu type other than the two handled
 * leaves both lists empty, and the pager shows no pages.
 */
package com.ixrolia.reader.smartoffice.ui.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.models.DocType;
import com.ixrolia.reader.smartoffice.models.MenuType;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.evernote.android.state.State;
import com.luseen.logger.Logger;
import com.nshmura.recyclertablayout.RecyclerTabLayout;

import java.util.ArrayList;

public class FileTabFragment extends AbsBaseFragment {

    private RecyclerTabLayout mTabLayout;
    private ViewPager mViewPager;

    @State
    public MenuType mMenuType;
    private ArrayList<Fragment> docFragments;
    private ArrayList<String> docTitles;

    @State
    public int tabPosition;

    public static FileTabFragment newInstance(MenuType menuType, int tabPosition) {
        FileTabFragment fragment = new FileTabFragment();
        fragment.mMenuType = menuType;
        fragment.tabPosition = tabPosition;
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.common_viewpager, container, false);
        // The tab strip lives in the activity layout, not in this fragment's, and is made visible
        // here.
        mTabLayout = getActivity().findViewById(R.id.recycler_tab_layout);
        mTabLayout.setVisibility(View.VISIBLE);
        mViewPager = view.findViewById(R.id.view_pager);
        // A limit of 3 covers every page of a three-tab set, so swiping keeps each tab's fragment
        // instead of rebuilding it.
        mViewPager.setOffscreenPageLimit(3);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both lists must exist before the adapter is set, since getCount, getItem and
        // getPageTitle read them.
        setDocFragments();
        setTitles();
        mViewPager.setAdapter(new FilesPagerAdapter(getChildFragmentManager()));

        mTabLayout.setUpWithViewPager(mViewPager);
        // Opens the tab given to newInstance or restored from state.
        mViewPager.setCurrentItem(tabPosition);
    }

    /**
     * Before onCreateView runs, mViewPager is null; the resulting exception is caught and logged
     * rather than thrown.
     */
    public void selectTab(int position) {
        try {
            mViewPager.setCurrentItem(position);
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
    }

    class FilesPagerAdapter extends FragmentStatePagerAdapter {

        public FilesPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // Returns the fragments built in setDocFragments rather than new ones, so each
            // position always maps to the same instance.
            return docFragments.get(position);
        }

        @Override
        public int getCount() {
            if (ObjectUtil.isEmpty(docFragments)) return 0;
            return docFragments.size();
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return docTitles.get(position);
        }

        @Override
        public Parcelable saveState() {
            // don't keep the child fragment states
            Bundle bundle = (Bundle) super.saveState();
            if (bundle != null) {
                // Nulling the "states" array drops the saved child fragment states from the
                // returned Bundle.
                bundle.putParcelableArray("states", null);
            }
            return bundle;
        }
    }

    /**
     * Must add pages in the same order as setTitles so each title matches its page.
     */
    private void setDocFragments() {
        docFragments = new ArrayList<>();

        if (mMenuType == MenuType.PDF_TEXT_RTF) {
            docFragments.add(DocsFragment.newInstance(DocType.PDF));
            docFragments.add(DocsFragment.newInstance(DocType.TEXT));
            docFragments.add(DocsFragment.newInstance(DocType.RTF));
        } else if (mMenuType == MenuType.MARKUP_CODE_EBOOK) {
            docFragments.add(DocsFragment.newInstance(DocType.MARKUP));
            docFragments.add(DocsFragment.newInstance(DocType.CODE));
            docFragments.add(DocsFragment.newInstance(DocType.EBOOK));
        }
    }

    private void setTitles() {
        docTitles = new ArrayList<>();
        if (mMenuType == MenuType.PDF_TEXT_RTF) {
            docTitles.add(getString(R.string.lbl_pdf));
            docTitles.add(getString(R.string.lbl_text));
            docTitles.add(getString(R.string.lbl_rtf));
        } else if (mMenuType == MenuType.MARKUP_CODE_EBOOK) {
            docTitles.add(getString(R.string.lbl_markup));
            docTitles.add(getString(R.string.lbl_code));
            docTitles.add(getString(R.string.lbl_ebook));
        }
    }

}
