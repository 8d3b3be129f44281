/*
 * Shows an HTML file in a WebView. The file is read from disk as UTF-8 text and loaded as an HTML
 * string, and its path is handed to the bottom-bar buttons and menu items, which pass it to action
 * objects. mDocFullPath survives recreation through the @State saver, and the WebView, buttons and
 * search view are bound in onCreateView before setBottomActions attaches listeners to them.
 * In-page search uses the activity's search view, which gets its match counts from the WebView's
 * find listener. onResume re-enables buttons that were disabled on click and reloads the file when
 * the app-wide saved flag is set.
 */
package com.ixrolia.reader.smartoffice.ui.fragments.view;

import android.app.Activity;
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

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import com.ixrolia.reader.smartoffice.DocsApp;
import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.actors.ConvertWebViewToPdfActor;
import com.ixrolia.reader.smartoffice.actors.CopyPasteFileActor;
import com.ixrolia.reader.smartoffice.actors.CreateShortcutActor;
import com.ixrolia.reader.smartoffice.actors.OpenInAppActor;
import com.ixrolia.reader.smartoffice.actors.PrintFileActor;
import com.ixrolia.reader.smartoffice.actors.ShareActor;
import com.ixrolia.reader.smartoffice.actors.ShowPropertiesActor;
import com.ixrolia.reader.smartoffice.tasks.CreateWebviewThumbnailTask;
import com.ixrolia.reader.smartoffice.ui.activities.CreateActivity;
import com.ixrolia.reader.smartoffice.ui.fragments.AbsBaseFragment;
import com.ixrolia.reader.smartoffice.ui.fragments.view.search.SearchQueryListenerImpl;
import com.ixrolia.reader.smartoffice.ui.fragments.view.search.SearchViewListenerImpl;
import com.ixrolia.reader.smartoffice.ui.util.OnClickWithOnTouchListener;
import com.ixrolia.reader.smartoffice.utils.CloseUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.WebViewUtil;
import com.ixrolia.reader.smartoffice.utils.validators.HtmlFileValidator;
import com.evernote.android.state.State;
import com.ferfalk.simplesearchview.SimpleSearchView;
import com.ferfalk.simplesearchview.utils.DimensUtils;
import com.luseen.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import net.sjava.advancedasynctask.AdvancedAsyncTaskCompat;
import net.sjava.fabric.FabricEventLogger;

public class ViewHtmlFragment extends AbsBaseFragment {

    /**
     * Sets the path directly on the field; after process death the value comes back from saved
     * state instead.
     */
    public static ViewHtmlFragment newInstance(String docFullPath) {
        ViewHtmlFragment fg = new ViewHtmlFragment();
        fg.mDocFullPath = docFullPath;
        return fg;
    }

    /**
     * Full path of the displayed file. It is the only value kept across recreation, and every
     * action, the reload and the thumbnail task work from it.
     */
    @State
    public String mDocFullPath;

    private WebView mWebView;
    private View mBottomLayout;

    private AppCompatImageView mEditButton;
    private AppCompatImageView mShareButton;
    private AppCompatImageView mConvertPdfButton;
    private AppCompatImageView mShortcutButton;
    private AppCompatImageView mPrintButton;
    private AppCompatImageView mPropertiesButton;

    private SimpleSearchView mSearchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FabricEventLogger.event(mContext, savedInstanceState, R.string.evt_view_html);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fg_view_html, container, false);

        mWebView = view.findViewById(R.id.html_text);

        mBottomLayout = view.findViewById(R.id.bottom_buttons_layout);

        mEditButton = view.findViewById(R.id.bottom_edit_button);
        mShareButton = view.findViewById(R.id.bottom_share_button);
        mConvertPdfButton = view.findViewById(R.id.bottom_convert_pdf_button);
        mShortcutButton = view.findViewById(R.id.bottom_shortcut_button);
        mPrintButton = view.findViewById(R.id.bottom_print_button);
        mPropertiesButton = view.findViewById(R.id.bottom_properties_button);

        // The search view lives in the host activity's layout, not the fragment's, so the activity
        // must contain viewer_searchview or the calls below fail with a null reference. Both
        // listeners search inside mWebView.
        mSearchView = getActivity().findViewById(R.id.viewer_searchview);
        mSearchView.setOnQueryTextListener(new SearchQueryListenerImpl(getActivity(), mWebView));
        mSearchView.setOnSearchViewListener(new SearchViewListenerImpl(getActivity(), mWebView));
        mSearchView.setBackIconColor(ResourcesCompat.getColor(getResources(), R.color.colorMenuItemIcon, null));

        // A tap shows or hides the bottom bar only while search is closed, so tapping through
        // results does not toggle the controls.
        mWebView.setOnTouchListener(new OnClickWithOnTouchListener(mContext, () -> {
            if (mSearchView != null && !mSearchView.isSearchOpen()) {
                toggleSystemUI(mBottomLayout);
            }
        }));

        // activeMatchOrdinal is zero-based, so it is shown one-based. The int sum is taken before
        // the string join, so the first of five matches gives 0 + 1 and then "1/5". With no
        // matches the count is cleared, and partial counts are not shown until counting is done.
        mWebView.setFindListener((activeMatchOrdinal, numberOfMatches, isDoneCounting) -> {

            if (numberOfMatches == 0) {
                mSearchView.clearSearchCount();
                return;
            }

            if (isDoneCounting) {
                mSearchView.setSearchCount(activeMatchOrdinal + 1 + "/" + numberOfMatches);
            }

        });

        // Must follow the findViewById calls above, because the listeners are set on those button
        // fields.
        setBottomActions();

        // An unreadable file yields an empty string, so the page loads blank instead of failing.
        String content = loadStringFromFile(mDocFullPath);

        WebViewUtil.setWebView(mWebView, new WebViewClient());

        // With a null base URL, relative links and images in the file are not resolved against the
        // file's folder.
        mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

        // Starts the thumbnail task for this WebView and path on the parallel executor, so it does
        // not wait behind other queued tasks.
        AdvancedAsyncTaskCompat.executeParallel(new CreateWebviewThumbnailTask(mContext, mWebView, mDocFullPath), "");

        return view;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // The WebView is null until onCreateView has run, and in that case there is nothing to
        // trim.
        if (mWebView == null) {
            return;
        }

        // false clears only the in-memory cache and leaves the disk cache files in place.
        mWebView.clearCache(false);
        mWebView.clearHistory();
        mWebView.clearFormData();
    }

    @Override
    public void onDestroyView() {
        // Tears the WebView down before the base class handles the view's destruction.
        WebViewUtil.destroy(mWebView);
        super.onDestroyView();
    }

    private void setBottomActions() {
        mEditButton.setOnClickListener(v -> {

            // CreateActivity gets mode 1 when the path passes the HTML validator and 0 otherwise.
            if (HtmlFileValidator.create().validate(mDocFullPath)) {
                startActivity(CreateActivity.newIntent(mContext, 1, mDocFullPath));
            } else {
                startActivity(CreateActivity.newIntent(mContext, 0, mDocFullPath));
            }
        });

        mShareButton.setOnClickListener(v -> {
            // Stays disabled until onResume, so repeated taps while the share flow is open do not
            // start more share actions.
            mShareButton.setEnabled(false);
            new ShareActor(mContext, mDocFullPath).act();
        });

        mConvertPdfButton.setOnClickListener(v -> ConvertWebViewToPdfActor.newInstance((Activity) mContext, mWebView, mDocFullPath).act());

        mShortcutButton.setOnClickListener(v -> new CreateShortcutActor(mContext, mDocFullPath).act());

        mPrintButton.setOnClickListener(v -> {
            // Printing starts only if the file still exists; otherwise nothing happens and the
            // button stays enabled. The WebView's content is what gets printed, with the file name
            // passed along.
            File file = new File(mDocFullPath);
            if (file.exists()) {
                mPrintButton.setEnabled(false);
                new PrintFileActor(mContext, mWebView, file.getName()).act();
            }
        });

        mPropertiesButton.setOnClickListener(v -> new ShowPropertiesActor(mContext, mDocFullPath).act());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The null checks guard against the buttons not having been bound yet.
        if (mShareButton != null) {
            mShareButton.setEnabled(true);
        }

        if (mPrintButton != null) {
            mPrintButton.setEnabled(true);
        }

        // DocsApp.isSaved is a shared static flag. It is cleared before the reload so that one
        // save causes one reload, and any other screen that checks it afterwards finds it already
        // used. The file is then reread and loaded the same way as in onCreateView.
        if (DocsApp.isSaved) {
            DocsApp.isSaved = false;
            String content = loadStringFromFile(mDocFullPath);
            WebViewUtil.setWebView(mWebView, new WebViewClient());

            mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.view_menu_search, menu);

        final MenuItem mSearchMenuItem = menu.findItem(R.id.menu_search);
        // The search view is tied to the menu item only when both exist.
        if (ObjectUtil.isNotNull(mSearchMenuItem) && ObjectUtil.isNotNull(mSearchView)) {
            mSearchView.setMenuItem(mSearchMenuItem);
            // Moves the reveal animation's center left by EXTRA_REVEAL_CENTER_PADDING dp,
            // converted to pixels for this screen's density, by changing the point the search view
            // returns.
            mSearchView.getRevealAnimationCenter().x -= DimensUtils.convertDpToPx(EXTRA_REVEAL_CENTER_PADDING, mContext);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Open-in-app and copy each pass the current path to their action object.
        if (itemId == R.id.menu_open_in_app) {
            new OpenInAppActor(mContext, mDocFullPath).act();
            return true;
        }

        if (itemId == R.id.menu_action_copy) {
            new CopyPasteFileActor(mContext, mDocFullPath).act();

        }
        return true;
    }

    // returns an empty string when the file cannot be read
    public String loadStringFromFile(String path) {
        // Reads the whole file through streamToString. An IOException is logged with its stack
        // trace, and the stream is closed in finally whether or not reading succeeded.
        FileInputStream is = null;
        String content = "";
        try {
            is = new FileInputStream(path);
            content = streamToString(is);
        } catch (IOException e) {
            Logger.e(Log.getStackTraceString(e));
        } finally {
            CloseUtil.close(is);
        }
        return content;
    }

    /**
     * Decodes the stream as UTF-8 in 4096-char chunks, appending the n chars of each read to a
     * StringWriter until read returns -1. A null stream gives an empty string. Closing the
     * BufferedReader also closes the wrapped stream, so the caller's later close is a second close
     * of the same stream.
     */
    public String streamToString(InputStream is) throws IOException {
        if (is == null) {
            return "";
        }

        String TheStringOfTheFile;
        StringWriter sw = new StringWriter();
        char[] buffer = new char[1024 * 4];
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while (-1 != (n = br.read(buffer))) {
                sw.write(buffer, 0, n);
            }
            TheStringOfTheFile = sw.toString();
        } finally {
            CloseUtil.close(sw, br);
        }
        return TheStringOfTheFile;
    }
}
