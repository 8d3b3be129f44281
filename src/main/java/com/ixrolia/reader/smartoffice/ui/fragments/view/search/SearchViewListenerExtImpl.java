/*
 * Reacts to a search view opening and closing over a pager of pages. Opening hides an optional
 * companion view, then looks up the fragment at the pager's current position; when that fragment
 * is a WebFragment, it remembers its WebView and installs a SearchQueryListenerImpl bound to it.
 * Closing shows the companion view again, and the previous and next buttons step through that
 * WebView's find results. The remembered WebView is set only while showing, so the step buttons
 * rely on onSearchViewShown having found a WebFragment first.
 */
package com.ixrolia.reader.smartoffice.ui.fragments.view.search;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixrolia.reader.smartoffice.ui.epub.ViewPagerAdapter;
import com.ixrolia.reader.smartoffice.ui.epub.WebFragment;
import com.ferfalk.simplesearchview.SimpleSearchView;
import com.luseen.logger.Logger;
import com.mikepenz.materialize.util.KeyboardUtil;

public class SearchViewListenerExtImpl implements SimpleSearchView.SearchViewListener {

    private ViewPager mViewPager;
    private WebView mWebView;
    private SimpleSearchView mSimpleSearchView;

    private View mView;

    private Activity mActivity;

    public SearchViewListenerExtImpl(
            @NonNull Activity activity,
            @NonNull SimpleSearchView simpleSearchView,
            @NonNull ViewPager viewPager,
            @Nullable View view) {
        this.mActivity = activity;
        this.mSimpleSearchView = simpleSearchView;
        this.mViewPager = viewPager;
        this.mView = view;
    }

    @Override
    public void onSearchViewShown() {

        if (mView != null) {
            mView.setVisibility(View.GONE);
        }

        int mCurrentPosition = mViewPager.getCurrentItem();

        try {
            // The cast assumes the pager's adapter is a ViewPagerAdapter; a failed cast or lookup
            // is caught and logged, leaving the previous WebView and query listener in place.
            ViewPagerAdapter mViewPagerAdapter = (ViewPagerAdapter) mViewPager.getAdapter();
            Fragment fragment = mViewPagerAdapter.getItem(mCurrentPosition);

            if (fragment instanceof WebFragment) {
                mWebView = ((WebFragment) fragment).getWebView();
                mSimpleSearchView.setOnQueryTextListener(
                        new SearchQueryListenerImpl(mActivity, mWebView));
            }

        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }

    }

    @Override
    public void onSearchViewClosedAnimation() {

    }

    @Override
    public void onSearchViewShownAnimation() {

    }

    @Override
    public void onSearchViewClosed() {
        if (mView != null) mView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearchPrevClicked() {
        View currentFocus = mActivity.getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        // Focus is cleared before stepping with false, meaning backward, and the keyboard is
        // hidden afterward, so the highlighted match is not covered.
        mWebView.findNext(false);
        KeyboardUtil.hideKeyboard(mActivity);
    }

    @Override
    public void onSearchNextClicked() {
        View currentFocus = mActivity.getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        mWebView.findNext(true);
        KeyboardUtil.hideKeyboard(mActivity);
    }
}
