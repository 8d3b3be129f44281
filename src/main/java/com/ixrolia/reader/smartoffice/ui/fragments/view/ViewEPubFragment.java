/*
 * Shows an EPUB file in a reader view, with a bottom toolbar of file actions and a search bar that
 * belongs to the host activity. The document path is the only saved state; onCreateView opens that
 * file at once and closes the activity if no chapters load. Share and print buttons turn
 * themselves off when tapped, and onResume turns them back on. A page-change callback shows
 * chapter progress. Index and jump dialogs move the reader to a chosen chapter.
 */
package com.ixrolia.reader.smartoffice.ui.fragments.view;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.res.ResourcesCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.actors.CopyPasteFileActor;
import com.ixrolia.reader.smartoffice.actors.CreateShortcutActor;
import com.ixrolia.reader.smartoffice.actors.OpenInAppActor;
import com.ixrolia.reader.smartoffice.actors.PrintFileActor;
import com.ixrolia.reader.smartoffice.actors.ShareActor;
import com.ixrolia.reader.smartoffice.actors.ShowPropertiesActor;
import com.ixrolia.reader.smartoffice.service.OptionService;
import com.ixrolia.reader.smartoffice.ui.fragments.AbsBaseFragment;
import com.ixrolia.reader.smartoffice.ui.fragments.view.search.SearchQueryListenerImpl;
import com.ixrolia.reader.smartoffice.ui.fragments.view.search.SearchViewListenerImpl;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.OrientationUtil;
import com.ixrolia.reader.smartoffice.utils.ToastFactory;
import com.ixrolia.reader.smartoffice.utils.WebViewUtil;
import com.evernote.android.state.State;
import com.ferfalk.simplesearchview.SimpleSearchView;
import com.ferfalk.simplesearchview.utils.DimensUtils;
import com.luseen.logger.Logger;

import in.nashapp.epublibdroid.EpubReaderView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.sjava.fabric.FabricEventLogger;

import saschpe.android.customtabs.CustomTabsHelper;
import saschpe.android.customtabs.WebViewFallback;

public class ViewEPubFragment extends AbsBaseFragment {
    private EpubReaderView mEpubReaderView;
    private View mBottomLayout;
    private AppCompatTextView mPageNumberView;
    private AppCompatImageView mIndexButton;
    private AppCompatImageView mShareButton;
    private AppCompatImageView mShortcutButton;
    private AppCompatImageView mPrintButton;
    private AppCompatImageView mPropertiesButton;
    private EpubReaderViewListener mEpubReaderListener;
    private SimpleSearchView mSearchView;

    /**
     * Saved and restored by the generated StateSaver, which reads and writes this field directly,
     * so the path outlives recreation. Only the path is kept, not the reading position.
     */
    @State public String mDocFullPath;

    /**
     * Only the full path is stored on the fragment; the name argument is not kept.
     */
    public static ViewEPubFragment newInstance(String docName, String docFullPath) {
        ViewEPubFragment fragment = new ViewEPubFragment();
        fragment.mDocFullPath = docFullPath;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FabricEventLogger.event(mContext, savedInstanceState, R.string.evt_view_epub);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fg_view_epub, container, false);

        mEpubReaderView = result.findViewById(R.id.epub_view);
        mPageNumberView = result.findViewById(R.id.epub_view_number_view);
        mBottomLayout = result.findViewById(R.id.bottom_buttons_layout);
        mIndexButton = result.findViewById(R.id.bottom_index_button);
        mShareButton = result.findViewById(R.id.bottom_share_button);
        mShortcutButton = result.findViewById(R.id.bottom_shortcut_button);
        mPrintButton = result.findViewById(R.id.bottom_print_button);
        mPropertiesButton = result.findViewById(R.id.bottom_properties_button);

        mEpubReaderListener = new EpubReaderViewListener();
        mEpubReaderView.setEpubReaderListener(mEpubReaderListener);

        // Turning off long clicks and returning true from the listener consumes every long press,
        // so the view's own long-press handling never runs.
        mEpubReaderView.setLongClickable(false);
        mEpubReaderView.setOnLongClickListener(v -> true);

        // Searching.
        mSearchView = getActivity().findViewById(R.id.viewer_searchview);
        mSearchView.setBackIconColor(ResourcesCompat.getColor(getResources(), R.color.colorMenuItemIcon, null));
        mSearchView.setOnQueryTextListener(new SearchQueryListenerImpl(getActivity(), mEpubReaderView));
        mSearchView.setOnSearchViewListener(new SearchViewListenerImpl(getActivity(), mEpubReaderView));

        OptionService opts = OptionService.newInstance(mContext);
        if (opts.isDisplayEpubPageCount()) {
            mPageNumberView.setVisibility(View.VISIBLE);
        }  else {
            mPageNumberView.setVisibility(View.GONE);
        }

        setBottomActions();
        // activeMatchOrdinal counts from zero, so the second of five matches shows as "2/5". The
        // count updates only once counting is done, and zero matches clears it.
        mEpubReaderView.setFindListener((activeMatchOrdinal, numberOfMatches, isDoneCounting) -> {
            if (numberOfMatches == 0) {
                mSearchView.clearSearchCount();
            } else if (isDoneCounting) {
                mSearchView.setSearchCount((activeMatchOrdinal + 1) + "/" + numberOfMatches);
            }
        });

        // Opening fills ChapterList. If it stays null or empty, the file is treated as unreadable
        // and the whole activity is finished. Otherwise reading starts at chapter 0, position 0.
        mEpubReaderView.OpenEpubFile(mDocFullPath);
        if (ObjectUtil.isEmpty(mEpubReaderView.ChapterList)) {
            ToastFactory.warn(getActivity(), R.string.err_msg_open_failed);
            getActivity().finish();
        } else {
            mEpubReaderView.GotoPosition(0, 0);
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The click handlers disable these buttons to stop repeat taps. They are re-enabled here
        // whenever the fragment resumes. The null checks cover a resume before the view was
        // created.
        if (null != mShareButton) {
            mShareButton.setEnabled(true);
        }
        if (null != mPrintButton) {
            mPrintButton.setEnabled(true);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // The reader view is null until onCreateView runs.
        if (null == mEpubReaderView) {
            return;
        }

        mEpubReaderView.clearCache(false);
        mEpubReaderView.clearHistory();
        mEpubReaderView.clearFormData();
    }

    @Override
    public void onDestroyView() {
        // The reader view is torn down before super.onDestroyView so its resources are released
        // while the fragment still holds it.
        WebViewUtil.destroy(mEpubReaderView);

        super.onDestroyView();
    }

    /**
     * Inner class so callbacks can reach the fragment's views. Only page changes, single taps and
     * link clicks do anything; the other callbacks are empty.
     */
    class EpubReaderViewListener implements EpubReaderView.EpubReaderListener {

        @Override
        public void OnPageChangeListener(int lastChapterIndex, int currentChapterIndex, float resourcePageIndex, float bookPage) {

            // Chapter indices count from zero, and bookPage is shown as a percentage rounded to at
            // most two decimals. For example, current 2, last 9 and bookPage 45.678 give "3 / 10
            // (45.68 %)".
            DecimalFormat formatter = new DecimalFormat("##.##");
            String percentV =  formatter.format(bookPage) + " %";

            mPageNumberView.setText((currentChapterIndex + 1) + " / " + (lastChapterIndex + 1) + " (" + percentV + ")");
        }

        @Override
        public void OnBookStartReached() {

        }

        @Override
        public void OnBookEndReached() {

        }

        @Override
        public void OnChapterChangeListener(int chapterIndex) {

        }

        @Override
        public void OnTextSelectionModeChangeListner(Boolean enabled) {

        }

        @Override
        public void OnSingleTap() {
            toggleSystemUI(mBottomLayout);
        }

        @Override
        public void OnLinkClicked(String url) {
            // Initialize tab customization builder
            try
            {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder()
                .addDefaultShareMenuItem()
                .setShowTitle(true);
                CustomTabsIntent customTabsIntent = builder.build();

                // Builds a Custom Tab with a share item and the page title. If no browser supports
                // Custom Tabs, WebViewFallback opens the link instead. Any exception, such as a
                // failed parse or launch, is only logged, and the link is ignored.
                CustomTabsHelper.addKeepAliveExtra(mContext, customTabsIntent.intent);

                CustomTabsHelper.openCustomTab(mContext, customTabsIntent, Uri.parse(url), new WebViewFallback());
            } catch(Exception e) {
                Logger.e(Log.getStackTraceString(e));
            }
        }
    }

    private void setBottomActions() {
        mIndexButton.setOnClickListener(view -> showIndex());

        mShareButton.setOnClickListener(view -> {
            // The button stays disabled until onResume re-enables it.
            mShareButton.setEnabled(false);
            new ShareActor(mContext, mDocFullPath).act();
        });

        mShortcutButton.setOnClickListener(view ->
                new CreateShortcutActor(mContext, mDocFullPath).act());

        mPrintButton.setOnClickListener(view -> {
            // Printing only starts if the file still exists on disk. The actor gets the reader
            // view itself, plus the file name. If the file is missing, the tap does nothing and
            // the button stays enabled.
            File doc = new File(mDocFullPath);
            if (doc.exists()) {
                mPrintButton.setEnabled(false);
                new PrintFileActor(mContext, mEpubReaderView, doc.getName())
                        .act();
            }
        });

        mPropertiesButton.setOnClickListener(view ->
                new ShowPropertiesActor(mContext, mDocFullPath).act());
    }

    /**
     * Lists every chapter with a one-based number, such as "1. Intro". Picking item 0 goes to
     * chapter 0 at its start. The chapter-change callback is then called by hand, because
     * GotoPosition is not relied on to raise it.
     */
    private void openJumpPageDialog() {
        if (ObjectUtil.isEmpty(mEpubReaderView.ChapterList)) {
            return;
        }

        int count = mEpubReaderView.ChapterList.size();
        List<String> chapters = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            chapters.add((i+1) + ". " + mEpubReaderView.ChapterList.get(i).getName());
        }

        new MaterialDialog.Builder(mContext)
                .title(R.string.lbl_select_chapter)
                .items(chapters)
                .itemsCallback((dialog, view, which, text) -> {
                    mEpubReaderView.GotoPosition(which, 0);
                    if (null != mEpubReaderListener) {
                        mEpubReaderListener.OnChapterChangeListener(which);
                    }
                })
                .onPositive((dialog, which) -> dialog.dismiss())
                .positiveText(R.string.lbl_cancel)
                .show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.view_menu_search, menu);

        MenuItem item = menu.findItem(R.id.menu_search);

        // Links the activity's search view to the search menu item, then moves the reveal
        // animation's center left by EXTRA_REVEAL_CENTER_PADDING dp, converted to pixels, so the
        // animation starts near the icon.
        if (ObjectUtil.isNotNull(item) && ObjectUtil.isNotNull(mSearchView)) {
            mSearchView.setMenuItem(item);
            mSearchView.getRevealAnimationCenter().x -= DimensUtils.convertDpToPx(EXTRA_REVEAL_CENTER_PADDING, mContext);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // Returning true marks the item as handled. Other ids fall through to the base class.
        if (itemId == R.id.menu_open_in_app) {
            new OpenInAppActor(mContext, mDocFullPath)
                    .act();
            return true;
        }

        if (itemId == R.id.menu_action_copy) {
            new CopyPasteFileActor(mContext, mDocFullPath)
                .act();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Unlike openJumpPageDialog, this shows plain chapter names and does not notify the
     * chapter-change callback.
     */
    private void showIndex() {
        if (ObjectUtil.isEmpty(mEpubReaderView.ChapterList)) {
            ToastFactory.warn(mContext, R.string.err_no_index);
            return;
        }

        try {
            ArrayList<String> indexList = new ArrayList<>();
            ArrayList<EpubReaderView.Chapter> chapterList = mEpubReaderView.ChapterList;
            for (EpubReaderView.Chapter chapter : chapterList) {
                indexList.add(chapter.getName());
            }

            if (ObjectUtil.isEmpty(indexList)) {
                ToastFactory.warn(mContext, R.string.err_no_index);
                return;
            }

            new MaterialDialog.Builder(mContext)
                    .title(R.string.lbl_chapters)
                    .items(indexList)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            OrientationUtil.unlockOrientation(mContext);
                        }
                    })
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            mEpubReaderView.GotoPosition(which, 0);
                        }
                    })
                    .show();
            // Orientation stays locked while the dialog is open, and the dismiss listener unlocks
            // it. If show throws, the lock is skipped and only the warning toast appears.
            OrientationUtil.lockOrientation(mContext);
        } catch (Exception e) {
            Logger.e(android.util.Log.getStackTraceString(e));
            ToastFactory.warn(mContext, R.string.err_no_index);
        }
    }
}
