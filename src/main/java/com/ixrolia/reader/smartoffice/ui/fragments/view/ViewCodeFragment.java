/*
 * Shows a source-code file with syntax highlighting in a web-based view and offers bottom-bar
 * actions on it: edit, light/dark theme, share, convert to PDF, shortcut, print and properties.
 * The document path is set by newInstance, kept across recreation by the state saver, and used by
 * load and the actions. onCreateView binds views, wires search and touch listeners, and sets
 * theme, zoom and language before the first load. onResume re-enables buttons that their click
 * handlers disabled, and reloads the file when the app-wide saved flag is set.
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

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
import com.ixrolia.reader.smartoffice.ui.util.PostDelayUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.WebViewUtil;
import com.ixrolia.reader.smartoffice.utils.file.FileExtUtil;
import com.ixrolia.reader.smartoffice.utils.validators.HtmlFileValidator;
import com.evernote.android.state.State;
import com.ferfalk.simplesearchview.SimpleSearchView;
import com.ferfalk.simplesearchview.utils.DimensUtils;
import com.luseen.logger.Logger;
import com.pddstudio.highlightjs.HighlightJsView;
import com.pddstudio.highlightjs.models.Language;
import com.pddstudio.highlightjs.models.Theme;

import java.io.File;

import net.sjava.advancedasynctask.AdvancedAsyncTaskCompat;
import net.sjava.fabric.FabricEventLogger;

public class ViewCodeFragment extends AbsBaseFragment {

    private HighlightJsView mCodeView;
    private View mBottomLayout;
    private AppCompatImageView mShareButton, mEditButton, mDayNightButton, mConvertPdfButton, mShortcutButton, mPrintButton, mPropertiesButton;

    /**
     * The generated state saver in this package reads and writes this field directly by name, so
     * it must stay accessible there and non-final.
     */
    @State
    public String mDocFullPath;

    /**
     * Starts true to match the light theme set in onCreateView. It is not saved in state, so a
     * recreated fragment goes back to light.
     */
    private boolean isLightMode = true;

    /**
     * Lives in the host activity's layout, not in this fragment's view.
     */
    private SimpleSearchView mSearchView;

    public ViewCodeFragment() {
        // Required empty public constructor
    }

    /**
     * Sets the path on the field instead of in fragment arguments; after recreation the value
     * comes back from the saved state.
     */
    public static ViewCodeFragment newInstance(String filePath) {
        ViewCodeFragment fg = new ViewCodeFragment();
        fg.mDocFullPath = filePath;
        return fg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FabricEventLogger.event(mContext, savedInstanceState, R.string.evt_view_code);
    }

    /**
     * The search view is looked up in the activity. getActivity must be non-null here, and the
     * activity layout must contain viewer_searchview, or the later calls on mSearchView in
     * onCreateView fail.
     */
    void inflate(@NonNull View rootView) {
        mCodeView = rootView.findViewById(R.id.highlight_view);
        mBottomLayout = rootView.findViewById(R.id.bottom_buttons_layout);
        mEditButton = rootView.findViewById(R.id.bottom_edit_button);
        mDayNightButton = rootView.findViewById(R.id.bottom_day_night_button);
        mShareButton = rootView.findViewById(R.id.bottom_share_button);
        mConvertPdfButton = rootView.findViewById(R.id.bottom_convert_pdf_button);
        mShortcutButton = rootView.findViewById(R.id.bottom_shortcut_button);
        mPrintButton = rootView.findViewById(R.id.bottom_print_button);
        mPropertiesButton = rootView.findViewById(R.id.bottom_properties_button);
        mSearchView = getActivity().findViewById(R.id.viewer_searchview);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fg_view_code, container, false);

        inflate(rootView);

        FragmentActivity activity = getActivity();

        mSearchView.setOnQueryTextListener(new SearchQueryListenerImpl(activity, mCodeView));
        mSearchView.setOnSearchViewListener(new SearchViewListenerImpl(activity, mCodeView));
        mSearchView.setBackIconColor(ResourcesCompat.getColor(
                getResources(), R.color.colorMenuItemIcon, null));

        // A tap toggles the bottom bar and system UI, but not while search is open.
        mCodeView.setOnTouchListener(new OnClickWithOnTouchListener(mContext, () -> {
            if (mSearchView != null && !mSearchView.isSearchOpen()) {
                toggleSystemUI(mBottomLayout);
            }
        }));

        // Zero matches clears the counter. Otherwise the counter is updated only once counting is
        // done, turning the 0-based ordinal into a 1-based position: ordinal 2 of 5 shows "3/5".
        mCodeView.setFindListener((activeMatchOrdinal, numberOfMatches, isDoneCounting) -> {
            if (numberOfMatches == 0) {
                mSearchView.clearSearchCount();
                return;
            }

            if (isDoneCounting) {
                mSearchView.setSearchCount((activeMatchOrdinal + 1) + "/" + numberOfMatches);
            }
        });

        setBottomActions();
        mCodeView.setTheme(getTheme(false));
        // Starts the page at 120 percent scale.
        mCodeView.setInitialScale(120);
        setLanguageFormat();
        mCodeView.setZoomSupportEnabled(true);
        load();
        return rootView;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mCodeView == null) {
            return;
        }
        mCodeView.clearCache(false);
        mCodeView.clearHistory();
        mCodeView.clearFormData();
    }

    @Override
    public void onDestroyView() {
        // Tears the code view down before the fragment's view is released.
        WebViewUtil.destroy(mCodeView);
        super.onDestroyView();
    }

    /**
     * Renders the file, then starts a thumbnail task in parallel with the view, the path and a
     * 3000 ms value. Any exception from either step is logged, and the open-failed error is shown
     * before the activity finishes.
     */
    private void load() {
        try {
            mCodeView.setSource(new File(mDocFullPath));
            AdvancedAsyncTaskCompat.executeParallel(
                    new CreateWebviewThumbnailTask(mContext, mCodeView, mDocFullPath, 3000L));
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
            PostDelayUtil.showErrorAndFinish(mCodeView, getActivity(), R.string.err_msg_open_failed_too_big);
        }
    }

    private void setBottomActions() {
        mEditButton.setOnClickListener(e -> {
            // HTML files open the editor with mode 1; all other files open it with mode 0.
            if (HtmlFileValidator.create().validate(mDocFullPath)) {
                startActivity(CreateActivity.newIntent(mContext, 1, mDocFullPath));
            } else {
                startActivity(CreateActivity.newIntent(mContext, 0, mDocFullPath));
            }
        });

        // Flips the flag, applies the matching theme, then reloads the file so it is rendered
        // again with that theme.
        mDayNightButton.setOnClickListener(e -> {
            if (isLightMode) {
                isLightMode = false;
                mCodeView.setTheme(getTheme(true));
            } else {
                isLightMode = true;
                mCodeView.setTheme(getTheme(false));
            }
            load();
        });

        mShareButton.setOnClickListener(e -> {
            // Disabled to block repeat taps while sharing; onResume enables it again.
            mShareButton.setEnabled(false);
            new ShareActor(mContext, mDocFullPath).act();
        });

        // Casts the context to Activity, so mContext must be the hosting activity or this throws.
        mConvertPdfButton.setOnClickListener(e -> ConvertWebViewToPdfActor.newInstance
                ((Activity) mContext, mCodeView, mDocFullPath).act());

        mShortcutButton.setOnClickListener(e -> {
            new CreateShortcutActor(mContext, mDocFullPath).act();
        });

        mPrintButton.setOnClickListener(e -> {
            File docFile = new File(mDocFullPath);

            // Prints only if the file exists. Otherwise the tap does nothing and the button stays
            // enabled.
            if (docFile.exists()) {
                mPrintButton.setEnabled(false);
                new PrintFileActor(mContext, mCodeView, docFile.getName()).act();
            }
        });

        mPropertiesButton.setOnClickListener(e -> new ShowPropertiesActor(mContext, mDocFullPath).act());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mShareButton != null) {
            mShareButton.setEnabled(true);
        }
        if (mPrintButton != null) {
            mPrintButton.setEnabled(true);
        }
        // Clears the app-wide flag before reloading, so the reload happens once per save.
        if (DocsApp.isSaved) {
            DocsApp.isSaved = false;
            load();
        }
    }

    private void setLanguageFormat() {
        // Picks the highlighter language from the extension, ignoring case. "kt" also uses Java,
        // and xml, dtd and xslt use XML. An unlisted or missing extension falls back to
        // auto-detect, so "Main.KT" gets JAVA and "notes.txt" gets AUTO_DETECT.
        String fileExt = FileExtUtil.getExtension(mDocFullPath, false);
        if ("java".equalsIgnoreCase(fileExt)) {
            mCodeView.setHighlightLanguage(Language.JAVA);
        } else if ("xml".equalsIgnoreCase(fileExt) || "dtd".equalsIgnoreCase(fileExt) || "xslt".equalsIgnoreCase(fileExt)) {
            mCodeView.setHighlightLanguage(Language.XML);
        } else if ("md".equalsIgnoreCase(fileExt)) {
            mCodeView.setHighlightLanguage(Language.MARKDOWN);
        } else if ("cpp".equalsIgnoreCase(fileExt)) {
            mCodeView.setHighlightLanguage(Language.C_PLUS_PLUS);
        } else if ("kt".equalsIgnoreCase(fileExt)) {
            mCodeView.setHighlightLanguage(Language.JAVA);
        } else if ("css".equalsIgnoreCase(fileExt)) {
            mCodeView.setHighlightLanguage(Language.CSS);
        } else {
            mCodeView.setHighlightLanguage(Language.AUTO_DETECT);
        }
    }

    private Theme getTheme(boolean isDarkMode) {
        // An empty path gets the Arduino light theme whatever mode is asked for.
        if (ObjectUtil.isEmpty(mDocFullPath)) {
            return Theme.ARDUINO_LIGHT;
        }

        if (isDarkMode) {
            return Theme.TOMORROW_NIGHT_BRIGHT;
        }

        return Theme.GITHUB_GIST;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.view_menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);

        // Binds the search view to the menu item only when both exist. It then moves the reveal
        // animation centre left by EXTRA_REVEAL_CENTER_PADDING dp, converted to pixels.
        if (ObjectUtil.isNotNull(item) && ObjectUtil.isNotNull(mSearchView)) {
            mSearchView.setMenuItem(item);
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
        } else if (itemId == R.id.menu_action_copy) {
            new CopyPasteFileActor(mContext, mDocFullPath).act();
            return true;
        }

        // Unhandled items also return true, so every menu selection is reported as consumed and is
        // not passed on.
        return true;
    }
}
