/*
 * Steps through a WebView's in-page find results from a search view's previous and next buttons.
 * One constructor gives the WebView directly. With the pager constructor, the WebView is instead
 * taken each time the search view is shown, from the fragment at the pager's current position,
 * when that fragment is a WebFragment. No query listener is installed here, and closing does
 * nothing.
 */
package com.ixrolia.reader.smartoffice.ui.fragments.view.search;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixrolia.reader.smartoffice.ui.epub.ViewPagerAdapter;
import com.ixrolia.reader.smartoffice.ui.epub.WebFragment;
import com.ferfalk.simplesearchview.SimpleSearchView;
import com.mikepenz.materialize.util.KeyboardUtil;

public class SearchViewListenerImpl implements SimpleSearchView.SearchViewListener {

    private ViewPager mViewPager;
    private WebView mWebView;

    private Activity mActivity;

    public SearchViewListenerImpl(
            @NonNull Activity activity,
            @NonNull WebView webView) {
        this.mActivity = activity;
        this.mWebView = webView;
    }

    public SearchViewListenerImpl(
            @NonNull Activity activity,
            @NonNull ViewPager viewPager) {
        this.mActivity = activity;
        this.mViewPager = viewPager;
    }

    @Override
    public void onSearchViewShown() {
        // With the WebView constructor the pager is null, so the WebView given at construction is
        // kept.
        if (mViewPager == null) return;
        int mCurrentPosition = mViewPager.getCurrentItem();
        ViewPagerAdapter mViewPagerAdapter = (ViewPagerAdapter) mViewPager.getAdapter();
        Fragment fragment = mViewPagerAdapter.getItem(mCurrentPosition);
        if (fragment instanceof WebFragment) {
            // If the current page is not a WebFragment, the WebView from an earlier show stays in
            // use, or stays null if none was found yet.
            mWebView = ((WebFragment) fragment).getWebView();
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

    }

    @Override
    public void onSearchPrevClicked() {
        View currentFocus = mActivity.getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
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
