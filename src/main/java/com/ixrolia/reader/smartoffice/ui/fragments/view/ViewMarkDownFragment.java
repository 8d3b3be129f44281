/*
 * Shows a Markdown file in a MarkdownView, which this fragment uses like a WebView for search,
 * cache trimming, PDF export, printing, thumbnails and teardown. mDocFullPath is kept across
 * recreation by the @State saver, and every button, menu item and reload works from it.
 * onCreateView binds the views, attaches the activity's search view and sets the bottom-bar
 * listeners before loading the file. onResume re-enables buttons that were disabled on click and
 * reloads the file when the app-wide saved flag is set.
 */
package com.ixrolia.reader.smartoffice.ui.fragments.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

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
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.WebViewUtil;
import com.ixrolia.reader.smartoffice.utils.validators.HtmlFileValidator;
import com.evernote.android.state.State;
import com.ferfalk.simplesearchview.SimpleSearchView;
import com.ferfalk.simplesearchview.utils.DimensUtils;

import es.dmoral.markdownview.MarkdownView;

import java.io.File;

import net.sjava.advancedasynctask.AdvancedAsyncTaskCompat;
import net.sjava.fabric.FabricEventLogger;

public class ViewMarkDownFragment extends AbsBaseFragment {

    /**
     * Sets the path directly on the field; after recreation it is restored from saved state
     * instead.
     */
    public static ViewMarkDownFragment newInstance(String docFullPath) {
        ViewMarkDownFragment fg = new ViewMarkDownFragment();
        fg.mDocFullPath = docFullPath;
        return fg;
    }

    @State
    public String mDocFullPath;

    private MarkdownView mMarkdownView;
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

        // Records an analytics event under the evt_view_code key, passing the saved state along.
        FabricEventLogger.event(mContext, savedInstanceState, R.string.evt_view_code);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fg_view_markdown, container, false);
        mMarkdownView = view.findViewById(R.id.markdown_view);

        mBottomLayout = view.findViewById(R.id.bottom_buttons_layout);

        mEditButton = view.findViewById(R.id.bottom_edit_button);
        mShareButton = view.findViewById(R.id.bottom_share_button);
        mConvertPdfButton = view.findViewById(R.id.bottom_convert_pdf_button);
        mShortcutButton = view.findViewById(R.id.bottom_shortcut_button);
        mPrintButton = view.findViewById(R.id.bottom_print_button);
        mPropertiesButton = view.findViewById(R.id.bottom_properties_button);

        // The search view comes from the host activity's layout, so the activity must provide
        // viewer_searchview. Search runs inside mMarkdownView.
        mSearchView = getActivity().findViewById(R.id.viewer_searchview);
        mSearchView.setOnQueryTextListener(new SearchQueryListenerImpl(getActivity(), mMarkdownView));
        mSearchView.setOnSearchViewListener(new SearchViewListenerImpl(getActivity(), mMarkdownView));
        mSearchView.setBackIconColor(ResourcesCompat.getColor(getResources(), R.color.colorMenuItemIcon, null));

        // A tap toggles the bottom bar only while search is closed.
        mMarkdownView.setOnTouchListener(new OnClickWithOnTouchListener(mContext, () -> {
            if (mSearchView != null && !mSearchView.isSearchOpen()) {
                toggleSystemUI(mBottomLayout);
            }
        }));

        // The zero-based ordinal is shown one-based: the second of three matches displays "2/3".
        // Zero matches clear the count, and nothing is shown until counting is done.
        mMarkdownView.setFindListener((activeMatchOrdinal, numberOfMatches, isDoneCounting) -> {

            if (numberOfMatches == 0) {
                mSearchView.clearSearchCount();
                return;
            }

            if (isDoneCounting) {
                mSearchView.setSearchCount(activeMatchOrdinal + 1 + "/" + numberOfMatches);
            }

        });

        // Must come after the button lookups, because it sets listeners on those fields.
        setBottomActions();

        // Both rendering callbacks are empty, so render errors are not handled here.
        mMarkdownView.setOnMarkdownRenderingListener(new MarkdownView.OnMarkdownRenderingListener() {

            @Override
            public void onMarkdownRenderError() {}

            @Override
            public void onMarkdownFinishedRendering() {}
        });

        // Rendering starts only after all listeners are in place, so search and taps work on the
        // loaded content.
        mMarkdownView.loadFromFile(new File(mDocFullPath));

        AdvancedAsyncTaskCompat.executeParallel(new CreateWebviewThumbnailTask(mContext, mMarkdownView, mDocFullPath, 4000L));

        return view;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // The view is null before onCreateView has run, and then there is nothing to trim.
        if (mMarkdownView == null) {
            return;
        }

        // false keeps the disk cache files and clears only the in-memory cache.
        mMarkdownView.clearCache(false);
        mMarkdownView.clearHistory();
        mMarkdownView.clearFormData();
    }

    @Override
    public void onDestroyView() {
        // Releases the view before the base class handles view destruction.
        WebViewUtil.destroy(mMarkdownView);
        super.onDestroyView();
    }

    private void setBottomActions() {
        mEditButton.setOnClickListener(v -> {

            // CreateActivity gets mode 1 when the path passes the HTML validator and 0 otherwise,
            // which for Markdown files depends on what the validator accepts.
            if (HtmlFileValidator.create().validate(mDocFullPath)) {
                startActivity(CreateActivity.newIntent(mContext, 1, mDocFullPath));
            } else {
                startActivity(CreateActivity.newIntent(mContext, 0, mDocFullPath));
            }
        });

        mShareButton.setOnClickListener(v -> {
            // Stays disabled until onResume, so repeated taps cannot start several share flows.
            mShareButton.setEnabled(false);
            new ShareActor(mContext, mDocFullPath).act();
        });

        mConvertPdfButton.setOnClickListener(v -> ConvertWebViewToPdfActor.newInstance((Activity) mContext, mMarkdownView, mDocFullPath).act());

        mShortcutButton.setOnClickListener(v -> new CreateShortcutActor(mContext, mDocFullPath).act());

        mPrintButton.setOnClickListener(v -> {
            // Printing starts only if the file exists; otherwise the button stays enabled and
            // nothing happens.
            File file = new File(mDocFullPath);
            if (file.exists()) {
                mPrintButton.setEnabled(false);
                new PrintFileActor(mContext, mMarkdownView, file.getName()).act();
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

        // The shared static save flag is cleared before reloading, so each save causes one reload,
        // and other screens checking the flag afterwards find it already used.
        if (DocsApp.isSaved) {
            DocsApp.isSaved = false;
            mMarkdownView.loadFromFile(new File(mDocFullPath));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.view_menu_search, menu);

        final MenuItem mSearchMenuItem = menu.findItem(R.id.menu_search);
        if (ObjectUtil.isNotNull(mSearchMenuItem) && ObjectUtil.isNotNull(mSearchView)) {
            mSearchView.setMenuItem(mSearchMenuItem);
            // Shifts the reveal animation's center left by EXTRA_REVEAL_CENTER_PADDING dp,
            // converted to pixels for this screen's density.
            mSearchView.getRevealAnimationCenter().x -= DimensUtils.convertDpToPx(EXTRA_REVEAL_CENTER_PADDING, mContext);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_open_in_app) {
            new OpenInAppActor(mContext, mDocFullPath).act();
            return true;
        }

        if (itemId == R.id.menu_action_copy) {
            new CopyPasteFileActor(mContext, mDocFullPath).act();
            return true;
        }

        // Returning false for other items leaves them to the activity or other fragments.
        return false;
    }

}
