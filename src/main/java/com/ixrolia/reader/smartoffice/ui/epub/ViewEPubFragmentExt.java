/*
 * Shows an EPUB book as swipeable pages in a ViewPager, with a page-count badge, a chapter index
 * dialog, search, and bottom-bar file actions. onCreateView starts an EBookRenderTask on the
 * stored file path and shows the activity's loading view. When the render callback arrives, the
 * fragment stores the book and adapter, attaches the adapter to the pager, rebuilds the chapter
 * list and sets the page counter. Chapters come from the table of contents, flattened depth first,
 * or from the spine when there is no table of contents. Bottom buttons and menu items hand the
 * file path to actor classes for sharing, shortcuts, printing, properties, opening in another app
 * and copying.
 */
package com.ixrolia.reader.smartoffice.ui.epub;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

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
import com.ixrolia.reader.smartoffice.ui.fragments.view.search.SearchViewListenerExtImpl;
import com.ixrolia.reader.smartoffice.ui.util.PostDelayUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.OrientationUtil;
import com.ixrolia.reader.smartoffice.utils.ToastFactory;
import com.ferfalk.simplesearchview.SimpleSearchView;
import com.ferfalk.simplesearchview.utils.DimensUtils;
import com.luseen.logger.Logger;
import com.wajahatkarim3.easyflipviewpager.BookFlipPageTransformer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.sjava.fabric.FabricEventLogger;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Spine;
import nl.siegmann.epublib.domain.TOCReference;

public class ViewEPubFragmentExt extends AbsBaseFragment implements EBookRenderListener, EBookProgressListener, EBookPageClick {

    /**
     * Bundle key under which newInstance stores the document path, read back in onCreate.
     */
    private static final String ARG_DOC_FULL_PATH = "path";

    private EBookRenderTask mEbookRenderTask;
    private String mDocFullPath;

    /**
     * Flat chapter list rebuilt by setChapters; the index dialog shows the chapter names in this
     * order.
     */
    public ArrayList<Chapter> chapters = new ArrayList<>(); // chapters
    private CardView mPageNumberViewCard;
    private AppCompatTextView mPageNumberView;
    private ViewPager mViewPager;
    private AppCompatImageView mIndexButton;
    private AppCompatImageView mShareButton;
    private AppCompatImageView mShortcutButton;
    private AppCompatImageView mPrintButton;
    private AppCompatImageView mPropertiesButton;
    private View mLoadingView;
    private View mBottomLayout;
    private SimpleSearchView mSearchView;
    /**
     * Both fields are set only in the render callback, after a non-null result, and stay null
     * until then.
     */
    private Book mBook;
    private ViewPagerAdapter mViewPagerAdapter;

    public ViewEPubFragmentExt() {
    }

    /**
     * Only the full path is put into the arguments, so it survives when the fragment is recreated.
     */
    public static ViewEPubFragmentExt newInstance(String title, String fullPath) {
        ViewEPubFragmentExt fragment = new ViewEPubFragmentExt();

        Bundle args = new Bundle();
        args.putString(ARG_DOC_FULL_PATH, fullPath);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called for this fragment.
        super.setHasOptionsMenu(true);

        if (getArguments() != null) {
            mDocFullPath = getArguments().getString(ARG_DOC_FULL_PATH);
        }

        // The view event is logged only on a fresh creation, not when the fragment is restored
        // from saved state.
        if (ObjectUtil.isNull(savedInstanceState)) {
            FabricEventLogger.event(mContext, R.string.evt_view_epub);
        }
    }

    public SimpleSearchView getSearchView() {
        return mSearchView;
    }

    /**
     * Hands the bottom button bar to the inherited toggleSystemUI.
     */
    public void onClickScreenLayout() {
        toggleSystemUI(mBottomLayout);           // full screen
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fg_view_epub_ext, container, false);

        mPageNumberViewCard = layout.findViewById(R.id.epub_view_number_view_container);
        mPageNumberView = layout.findViewById(R.id.epub_view_number_view);
        mViewPager = layout.findViewById(R.id.epub_view_pager);
        mBottomLayout = layout.findViewById(R.id.bottom_buttons_layout);
        mIndexButton = layout.findViewById(R.id.bottom_index_button);
        mShareButton = layout.findViewById(R.id.bottom_share_button);
        mShortcutButton = layout.findViewById(R.id.bottom_shortcut_button);
        mPrintButton = layout.findViewById(R.id.bottom_print_button);
        mPropertiesButton = layout.findViewById(R.id.bottom_properties_button);

        // The task is given this fragment four times; the fragment implements the render, progress
        // and page-click callback interfaces.
        mEbookRenderTask = new EBookRenderTask(this, this, this, this);
        mEbookRenderTask.execute(mDocFullPath);

        // The loading view and the search view belong to the host activity's layout, which must
        // provide these ids. The loading view stays visible until the render callback hides it.
        mLoadingView = getActivity().findViewById(R.id.loading_view);
        mLoadingView.setVisibility(View.VISIBLE);

        // page number
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions are zero-based, so one is added for display.
                updatePageCountView(position + 1, mViewPagerAdapter.getCount());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        setSearchViewAndActions();

        setBottomActions();

        return layout;
    }

    /**
     * The page-count option controls two things: whether the badge card is shown, and whether the
     * search listener gets the card or null.
     */
    private void setSearchViewAndActions() {
        mSearchView = getActivity().findViewById(R.id.viewer_searchview);
        mSearchView.setBackIconColor(ResourcesCompat.getColor(getResources(), R.color.colorMenuItemIcon, null));

        OptionService optionService = OptionService.newInstance(mContext);

        if (optionService.isDisplayEpubPageCount()) {
            mPageNumberViewCard.setVisibility(View.VISIBLE);
            mSearchView.setOnSearchViewListener(new SearchViewListenerExtImpl(getActivity(), mSearchView, this.mViewPager, this.mPageNumberViewCard));
        } else {
            mPageNumberViewCard.setVisibility(View.GONE);
            mSearchView.setOnSearchViewListener(new SearchViewListenerExtImpl(getActivity(), mSearchView, this.mViewPager, null));
        }
    }

    /**
     * Formats the counter as current / total (percent). For example, current 3 and total 7 give
     * 42.857..., which the two-decimal pattern shows as 3 / 7 (42.86 %).
     */
    private void updatePageCountView(int current, int total) {
        float percent = ((float) current/(float) total) * 100f;
        DecimalFormat df  = new DecimalFormat("##.##");
        String percentage = df.format(percent) + " %";
        mPageNumberView.setText(current + " / " + total + " (" + percentage + ")");
    }

    private void setBottomActions() {
        // index
        mIndexButton.setOnClickListener(v -> showIndex());

        // share
        mShareButton.setOnClickListener(v -> new ShareActor(mContext, mDocFullPath).act());

        // shortcut
        mShortcutButton.setOnClickListener(v -> new CreateShortcutActor(mContext, mDocFullPath).act());

        // print
        mPrintButton.setOnClickListener(v -> {
            // Printing happens only if the file still exists on disk.
            File fileToPrint = new File(mDocFullPath);
            if (fileToPrint.exists()) {
                // Only a WebFragment page can be printed; its WebView is passed to the print actor
                // under the file's name.
                Fragment fragment = mViewPagerAdapter.getItem(mViewPager.getCurrentItem());

                if (fragment instanceof WebFragment) {
                    WebFragment webFragment = (WebFragment) fragment;
                    WebView webView = webFragment.getWebView();
                    new PrintFileActor(mContext, webView, fileToPrint.getName()).act();
                }

            }
        });

        mPropertiesButton.setOnClickListener(v -> {
            new ShowPropertiesActor(mContext, mDocFullPath).act();
        });
    }

    private void showIndex() {
        // Warns and returns when neither the adapter nor the book has been set.
        if (ObjectUtil.isNull(mViewPagerAdapter) && ObjectUtil.isEmpty(mBook)) {
            ToastFactory.warn(mContext, R.string.err_no_index);
            return;
        }

        try {
            ArrayList<String> chaptersTitle = new ArrayList<>();

            // Titles are collected in chapter-list order, so a position in the dialog equals an
            // index in the chapter list.
            for (Chapter chapter : chapters) {
                chaptersTitle.add(chapter.getName());
            }

            if (ObjectUtil.isEmpty(chaptersTitle)) {
                ToastFactory.warn(mContext, R.string.err_no_index);
                return;
            }

            new MaterialDialog.Builder(mContext)
                    .title(R.string.lbl_chapters)
                    .items(chaptersTitle)
                    .dismissListener((dialog) -> {
                        // Releases the orientation lock taken after show, however the dialog is
                        // closed.
                        OrientationUtil.unlockOrientation(getActivity());
                    })
                    .itemsCallback((dialog, itemView, position, text) -> {
                        // The chosen list position is used directly as the pager page index, with
                        // smooth scrolling.
                        mViewPager.setCurrentItem(position, true);
                    })
                    .show();

            // The lock is taken after the dialog is shown; the dismiss listener above releases it.
            OrientationUtil.lockOrientation(mContext);

        } catch (Exception e) {
            // Any failure while building or showing the dialog is logged and reported with the
            // same no-index warning.
            Logger.e(Log.getStackTraceString(e));
            ToastFactory.warn(mContext, R.string.err_no_index);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.view_menu_search, menu);

        // search
        MenuItem item = menu.findItem(R.id.menu_search);

        // The search view is assigned in onCreateView, so both it and the menu item are checked
        // before they are wired together.
        if (ObjectUtil.isNotNull(item) && ObjectUtil.isNotNull(mSearchView)) {
            mSearchView.setMenuItem(item);
            // Shifts the origin of the search reveal animation 40dp to the left.
            mSearchView.getRevealAnimationCenter().x -= DimensUtils.convertDpToPx(40, mContext);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem itemMenu) {
        int itemId = itemMenu.getItemId();

        // Handled items return true to consume the selection; any other item goes to the
        // superclass.
        if (itemId == R.id.menu_open_in_app) {
            new OpenInAppActor(mContext, mDocFullPath).act();
            return true;
        }

        if (itemId == R.id.menu_action_copy) {
            new CopyPasteFileActor(mContext, mDocFullPath).act();
            return true;
        }

        return super.onOptionsItemSelected(itemMenu);
    }

    @Override
    public void onClickPage(String pageNumber) {
        // Converts the 1-based page text to a pager index; for example, "5" becomes 4, which is
        // used only if the adapter has at least 5 pages.
        int page = Integer.parseInt(pageNumber) - 1;

        if (mViewPagerAdapter.getCount() > page) {
            mViewPager.setCurrentItem(page);
        }
    }

    @Override
    public void onSuccessfulExecute(String total, String value, String message) {

    }

    @Override
    public void onSuccessfulExecute(Book book, ViewPagerAdapter viewPagerAdapter) {
        // The loading view is hidden before the null check, so it is also gone on the error path.
        if (ObjectUtil.isNotNull(mLoadingView)) {
            mLoadingView.setVisibility(View.GONE);
        }

        // A missing book or adapter ends the screen with the open-file error.
        if (ObjectUtil.isNull(book) || ObjectUtil.isNull(viewPagerAdapter)) {
            PostDelayUtil.showErrorAndFinish(mViewPager, getActivity(), R.string.err_open_file);
            return;
        }
        // mBook must be stored before setChapters runs, because setChapters reads it.
        mBook = book;
        mViewPagerAdapter = viewPagerAdapter;

        if (ObjectUtil.isNotNull(mViewPager)) {
            mViewPager.setAdapter(mViewPagerAdapter);

            // Chapters are rebuilt after the adapter is attached. The counter then starts from the
            // pager's current item.
            setChapters();

            updatePageCountView(mViewPager.getCurrentItem() + 1, mViewPagerAdapter.getCount());

            final BookFlipPageTransformer transformer = new BookFlipPageTransformer();
            transformer.setEnableScale(true);
            transformer.setScaleAmountPercent(2);
            // The first argument reverses the pager's drawing order for the book-flip
            // transformation.
            mViewPager.setPageTransformer(true, transformer);

            mViewPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mutable holder for a chapter's title, its resource text with line breaks removed, and its
     * href.
     */
    public class Chapter {
        String name;
        String content;
        String href;

        public Chapter(String name, String content, String href) {
            this.name = name;
            this.content = content;
            this.href = href;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setHref(String href) {
            this.href = href;
        }

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }

        public String getHref() {
            return href;
        }
    }

    /**
     * Does nothing without a book. Otherwise it clears the list first, so repeated calls replace
     * entries rather than append them. It uses the table of contents when that has entries, and
     * falls back to the spine.
     */
    public void setChapters() {
        if (ObjectUtil.isNull(mBook)) {
            return;
        }

        chapters.clear();

        /* create chapters */
        if (ObjectUtil.isNotEmpty(mBook.getTableOfContents()) && ObjectUtil.isNotEmpty(mBook.getTableOfContents().getTocReferences())) {
            ProcessChaptersByTOC(mBook.getTableOfContents().getTocReferences());
        } else {
            ProcessChaptersBySpine(mBook.getSpine());
        }
    }

    /**
     * Walks the table of contents depth first and adds each entry before its children. For
     * example, a parent with two children yields the parent, the first child, then the second
     * child in consecutive list positions.
     */
    private void ProcessChaptersByTOC(List<TOCReference> tocReferences) {
        if (ObjectUtil.isEmpty(tocReferences)) {
            return;
        }

        for (TOCReference tocReference : tocReferences) {
            String line;
            StringBuilder content = new StringBuilder();
            // Lines are joined without separators, using the platform default charset. If a read
            // fails, the error is logged and the chapter is still added with whatever text was
            // read, possibly none.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(tocReference.getResource().getInputStream()))) {
                while ((line = br.readLine()) != null) {
                    content.append(line);
                }
            } catch (Exception e) {
                Logger.e(Log.getStackTraceString(e));
            }

            chapters.add(new Chapter(tocReference.getTitle(), content.toString(), tocReference.getCompleteHref()));
            if (tocReference.getChildren().size() > 0){
                ProcessChaptersByTOC(tocReference.getChildren());
            }
        }
    }

    /**
     * Adds one chapter per spine item, in spine order; a null spine is logged and leaves the list
     * empty.
     */
    private void ProcessChaptersBySpine(Spine spine) {

        if (ObjectUtil.isNull(spine)) {
            Logger.w("spline is null ~~");
            return;
        }

        // Running 1-based number used as the name of an item without a title; for example, an
        // untitled third item is named 3.
        int no = 1;
        for (int index = 0; index < spine.size(); index++) {
            String line;
            StringBuilder content = new StringBuilder();
            // As in the table-of-contents walk, lines are joined without separators, and a read
            // failure still adds the chapter.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(spine.getResource(index).getInputStream()))) {
                while ((line = br.readLine()) != null) {
                    content.append(line);
                }
            } catch (Exception e) {
                Logger.e(Log.getStackTraceString(e));
            }

            chapters.add(new Chapter((spine.getResource(index).getTitle() != null ? spine.getResource(index).getTitle() : "" + no), content.toString(), spine.getResource(index).getHref()));
            no++;
        }

    }

}
