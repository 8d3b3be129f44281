package com.ixrolia.reader.smartoffice.ui.epub;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * The EPUB pages. The page fragments are made once and kept, so getItem returns the very
 * fragment that is shown (print and search take its WebView).
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments;

    public ViewPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragments = new ArrayList<>(fragments);

        // pages restored by the fragment manager after a recreation have no content: drop them,
        // so the pager shows the fragments of this list
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        boolean stale = false;
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof WebFragment && !mFragments.contains(fragment)) {
                transaction.remove(fragment);
                stale = true;
            }
        }
        if (stale) {
            transaction.commitNowAllowingStateLoss();
        }
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
