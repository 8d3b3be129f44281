/*
 * Feeds search-box text to a WebView's in-page find. Submitted or changed non-empty text
 * highlights all matches asynchronously, and emptied or cleared text passes null to clear the
 * highlights.
 */
package com.ixrolia.reader.smartoffice.ui.fragments.view.search;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.ferfalk.simplesearchview.SimpleSearchView;

public class SearchQueryListenerImpl implements SimpleSearchView.OnQueryTextListener {

    private WebView mWebView;

    private Activity mActivity;

    public SearchQueryListenerImpl(@NonNull Activity activity, @NonNull WebView webView) {
        this.mActivity = activity;
        this.mWebView = webView;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (query.length() >= 1) mWebView.findAllAsync(query);
        // Returning true marks the submit as handled by this listener; the change and clear
        // handlers return false.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (newText.length() >= 1) {
            mWebView.findAllAsync(newText);
        } else {
            mWebView.findAllAsync(null);
        }
        return false;
    }

    @Override
    public boolean onQueryTextCleared() {
        mWebView.findAllAsync(null);
        return false;
    }
}
