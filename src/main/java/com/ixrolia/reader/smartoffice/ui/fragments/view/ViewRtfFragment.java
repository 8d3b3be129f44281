/*
 * Shows an RTF document as HTML in a WebView. onCreateView finds the views, starts a
 * LoadHtmlFromRtfTask for mDocFullPath and shows the activity's loading view. The task calls back
 * onFinish, which hides that view and either loads the HTML or shows an error and finishes. The
 * search view belongs to the host activity: it drives find-in-page on the WebView, and the
 * WebView's find listener writes the match counter back to it. Bottom buttons and menu items pass
 * the path to actor objects, so the path must be set through newInstance or restored state before
 * onCreateView runs.
 */
package com.ixrolia.reader.smartoffice.ui.fragments.view;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.actors.ConvertWebViewToPdfActor;
import com.ixrolia.reader.smartoffice.actors.CopyPasteFileActor;
import com.ixrolia.reader.smartoffice.actors.CreateShortcutActor;
import com.ixrolia.reader.smartoffice.actors.OpenInAppActor;
import com.ixrolia.reader.smartoffice.actors.PrintFileActor;
import com.ixrolia.reader.smartoffice.actors.ShareActor;
import com.ixrolia.reader.smartoffice.actors.ShowPropertiesActor;
import com.ixrolia.reader.smartoffice.tasks.CreateWebviewThumbnailTask;
import com.ixrolia.reader.smartoffice.tasks.LoadHtmlFromRtfTask;
import com.ixrolia.reader.smartoffice.tasks.OnFinishListener;
import com.ixrolia.reader.smartoffice.ui.fragments.AbsBaseFragment;
import com.ixrolia.reader.smartoffice.ui.fragments.view.search.SearchQueryListenerImpl;
import com.ixrolia.reader.smartoffice.ui.fragments.view.search.SearchViewListenerImpl;
import com.ixrolia.reader.smartoffice.ui.util.OnClickWithOnTouchListener;
import com.ixrolia.reader.smartoffice.ui.util.PostDelayUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.WebViewUtil;
import com.evernote.android.state.State;
import com.ferfalk.simplesearchview.SimpleSearchView;
import com.ferfalk.simplesearchview.utils.DimensUtils;
import com.luseen.logger.Logger;

import java.io.File;

import net.sjava.advancedasynctask.AdvancedAsyncTaskCompat;
import net.sjava.fabric.FabricEventLogger;

public class ViewRtfFragment extends AbsBaseFragment implements OnFinishListener<String> {
    @State
    public String mDocFullPath;

    private AppCompatImageView mShareButton;
    private AppCompatImageView mConvertPdfButton;
    private AppCompatImageView mShortcutButton;
    private AppCompatImageView mPrintButton;
    private AppCompatImageView mPropertiesButton;

    private WebView mWebView;
    private SimpleSearchView mSearchView;
    private View mBottomLayout;
    private View mLoadingView;
    /**
     * Kept in a field so onDestroyView can cancel the load it started.
     */
    private LoadHtmlFromRtfTask mLoadTask;

    public ViewRtfFragment() {
    }

    public static ViewRtfFragment newInstance(String docFullPath) {
        ViewRtfFragment fragment = new ViewRtfFragment();
        fragment.mDocFullPath = docFullPath;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FabricEventLogger.event(mContext, savedInstanceState, R.string.evt_view_rtf);
    }

    /**
     * Must run while attached: the search view is looked up in the activity's layout, not in the
     * fragment's view, so getActivity() has to be non-null.
     */
    void inflate(@NonNull View view) {
        mWebView = view.findViewById(R.id.html_text);

        mBottomLayout = view.findViewById(R.id.bottom_buttons_layout);
        mShareButton = view.findViewById(R.id.bottom_share_button);
        mConvertPdfButton = view.findViewById(R.id.bottom_convert_pdf_button);
        mShortcutButton = view.findViewById(R.id.bottom_shortcut_button);
        mPrintButton = view.findViewById(R.id.bottom_print_button);
        mPropertiesButton = view.findViewById(R.id.bottom_properties_button);
        mSearchView = getActivity().findViewById(R.id.viewer_searchview);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_view_rtf, container, false);
        inflate(view);

        mSearchView.setOnQueryTextListener(new SearchQueryListenerImpl(getActivity(), mWebView));
        mSearchView.setOnSearchViewListener(new SearchViewListenerImpl(getActivity(), mWebView));
        Resources resources= getResources();
        mSearchView.setBackIconColor(ResourcesCompat.getColor(resources,R.color.colorMenuItemIcon, null));

        // A tap shows or hides the system UI and bottom bar only while search is closed, so
        // tapping during a search leaves the layout as it is.
        mWebView.setOnTouchListener(new OnClickWithOnTouchListener(mContext, ()->{
            if(mSearchView != null && !mSearchView.isSearchOpen()) {
                toggleSystemUI(mBottomLayout);
            }
        }));

        // Zero matches clears the counter, and partial counts are ignored until counting finishes.
        // For example, the first of three matches gives index 0, shown as "1/3".
        mWebView.setFindListener((currentMatchIndex, numberOfMatches, isDoneCounting) -> {
            if(numberOfMatches == 0) {
                mSearchView.clearSearchCount();
                return;
            }

            if(isDoneCounting) {
                mSearchView.setSearchCount((currentMatchIndex + 1) + "/" + numberOfMatches);
            }
        });

        setBottomActions();
        // The WebView is set up before the load starts, so it is ready when onFinish loads HTML
        // into it.
        WebViewUtil.setWebView(mWebView, new WebViewClient());

        // The result returns to this fragment through onFinish, the OnFinishListener it
        // implements.
        mLoadTask = new LoadHtmlFromRtfTask(mContext, mDocFullPath, this);
        AdvancedAsyncTaskCompat.executeParallel(mLoadTask);

        // The loading view is shown only after the task has started. onFinish null-checks it
        // before hiding it.
        mLoadingView = getActivity().findViewById(R.id.loading_view);
        mLoadingView.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The share and print click handlers disable their buttons. This turns them back on, so a
        // second tap cannot start another share or print until the fragment resumes.
        if(mShareButton != null) mShareButton.setEnabled(true);
        if(mPrintButton != null) mPrintButton.setEnabled(true);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if(mWebView == null) return;
        // Passing false clears only the in-memory cache and keeps the WebView's disk cache files.
        mWebView.clearCache(false);
        mWebView.clearHistory();
        mWebView.clearFormData();
    }

    @Override
    public void onDestroyView() {
        // mLoadTask is set only in onCreateView, so this depends on that method having run. The
        // load is cancelled before the WebView is destroyed.
        mLoadTask.cancel(false);
        WebViewUtil.destroy(mWebView);
        super.onDestroyView();
    }

    private void setBottomActions() {
        mShareButton.setOnClickListener((v)-> {
            // Stays disabled until onResume turns it back on.
            mShareButton.setEnabled(false);
            new ShareActor(mContext, mDocFullPath).act();
        });

        mConvertPdfButton.setOnClickListener((v)-> {
            // Casts mContext to Activity, so the fragment must be hosted by an Activity.
            ConvertWebViewToPdfActor.newInstance((Activity) mContext, mWebView, mDocFullPath).act();
        });
        mShortcutButton.setOnClickListener((v)-> new CreateShortcutActor(mContext, mDocFullPath).act());

        mPrintButton.setOnClickListener((v)-> {
            // Printing uses the WebView's rendered content, not the file. The file is checked only
            // for existence and for its name, e.g. "/docs/a/b.rtf" gives "b.rtf".
            File file = new File(mDocFullPath);
            if(file.exists()) {
                mPrintButton.setEnabled(false);
                new PrintFileActor(mContext, mWebView, file.getName()).act();
            }
        });
        mPropertiesButton.setOnClickListener((v)-> new ShowPropertiesActor(mContext, mDocFullPath).act());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.view_menu_search, menu);

        MenuItem item = menu.findItem(R.id.menu_search);
        if(ObjectUtil.isNotNull(item) && ObjectUtil.isNotNull(mSearchView)) {
            mSearchView.setMenuItem(item);
            // Shifts the search reveal animation's center left by EXTRA_REVEAL_CENTER_PADDING,
            // converted from dp to pixels for this screen.
            mSearchView.getRevealAnimationCenter().x -= DimensUtils.convertDpToPx(EXTRA_REVEAL_CENTER_PADDING, mContext);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int menuId = item.getItemId();

        // Every item is reported as handled, including ids not matched here and the copy action.
        if(menuId == R.id.menu_open_in_app) {
            new OpenInAppActor(mContext, mDocFullPath).act();
            return true;
        }

        if(menuId == R.id.menu_action_copy) {
            new CopyPasteFileActor(mContext, mDocFullPath).act();
        }

        return true;
    }

    @Override
    public void onFinish(String htmlText) {
        // Hidden before any other check, so the loading view goes away on failure as well as on
        // success.
        if(mLoadingView != null) mLoadingView.setVisibility(View.GONE);

        // A null or empty HTML result counts as a failed open: an error is shown and the activity
        // is finished.
        if(ObjectUtil.isEmpty(htmlText)) {
            PostDelayUtil.showErrorAndFinish(mWebView, getActivity(), R.string.err_msg_open_failed);
            return;
        }

        try {
            // Null base and history URLs, and the HTML string is read as UTF-8 text/html.
            mWebView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);

            AdvancedAsyncTaskCompat.executeParallel(new CreateWebviewThumbnailTask(mContext, mWebView, mDocFullPath, 2000L));
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
            PostDelayUtil.showErrorAndFinish(mWebView, getActivity(), R.string.err_msg_open_failed);
        }
    }
}
