/*
 * Connects a search view's callbacks to document search. While the search bar is open, the screen
 * button is hidden, and it is shown again when the bar closes. The previous and next buttons step
 * the MainControl's find backward or forward, then hide the soft keyboard. Each dependency is
 * null-checked, so any constructor argument may be null and its effect is just skipped.
 */
package com.ixrolia.reader.smartoffice.ui.activities.search;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.ferfalk.simplesearchview.SimpleSearchView;
import com.mikepenz.materialize.util.KeyboardUtil;
import com.evtavo.office.system.MainControl;

public class MsOfficeSearchViewListenerImpl implements SimpleSearchView.SearchViewListener {

    private Activity mActivity;
    private MainControl mMainControl;
    /**
     * This button is hidden between onSearchViewShown and onSearchViewClosed; if it is null, there
     * is nothing to toggle.
     */
    private AppCompatImageButton mScreenAppButton;

    public MsOfficeSearchViewListenerImpl(Activity activity, MainControl mainControl, AppCompatImageButton screenAppButton) {
        mActivity = activity;
        mMainControl = mainControl;
        mScreenAppButton = screenAppButton;
    }

    @Override
    public void onSearchViewShown() {
        if(mScreenAppButton!= null) {
            mScreenAppButton.setVisibility(View.GONE);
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
        if(mScreenAppButton!= null) {
            mScreenAppButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSearchPrevClicked() {
        // The find object is fetched and checked on each click, not cached, so a null result only
        // skips the step and the keyboard is still hidden.
        if(mMainControl!= null && mMainControl.getFind()!=null) {
            mMainControl.getFind().findBackward();
        }

        if(mActivity!= null) {
            KeyboardUtil.hideKeyboard(mActivity);
        }
    }

    @Override
    public void onSearchNextClicked() {
        if(mMainControl!= null && mMainControl.getFind()!=null) {
            mMainControl.getFind().findForward();
        }

        if(mActivity!= null) {
            KeyboardUtil.hideKeyboard(mActivity);
        }
    }

}
