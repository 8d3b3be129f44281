/*
 * Shows a PDF file, given by its path, in a PDFView with a bottom toolbar and an options menu of
 * file actions. setPdfView builds one Configurator from the path and loads it. Each toolbar toggle
 * then changes that same Configurator and calls load again, so layout, alignment, night mode and
 * password settings build up across reloads. A load error opens a password dialog or closes the
 * activity, a finished load may jump to a remembered page, and each page change updates the
 * counter and stores the position. The views must be bound in onCreateView before setBottomAction
 * and setPdfView run, because both use them.
 */
package com.ixrolia.reader.smartoffice.ui.fragments.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.actors.CopyPasteFileActor;
import com.ixrolia.reader.smartoffice.actors.CreateShortcutActor;
import com.ixrolia.reader.smartoffice.actors.OpenInAppActor;
import com.ixrolia.reader.smartoffice.actors.PrintFileActor;
import com.ixrolia.reader.smartoffice.actors.ShareActor;
import com.ixrolia.reader.smartoffice.actors.ShowPropertiesActor;
import com.ixrolia.reader.smartoffice.service.OptionService;
import com.ixrolia.reader.smartoffice.service.RememberOptionService;
import com.ixrolia.reader.smartoffice.ui.fragments.AbsBaseFragment;
import com.ixrolia.reader.smartoffice.ui.fragments.view.handlers.ViewLinkHandler;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.OrientationUtil;
import com.ixrolia.reader.smartoffice.utils.ToastFactory;
import com.evernote.android.state.State;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.luseen.logger.Logger;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfPasswordException;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sjava.fabric.FabricEventLogger;

public class ViewPdfFragment extends AbsBaseFragment {

    /**
     * Path of the shown document. newInstance sets it, the state saver keeps it across recreation,
     * and every load, actor and remembered-position lookup uses it.
     */
    @State public String mDocFullPath;

    /**
     * Shared builder that every reload uses; options set on it stay set for later load calls, so a
     * password entered once is sent again on each toggle.
     */
    private PDFView.Configurator mPdfConfig;
    private PDFView mPdfView;
    private CardView mCardView;
    private AppCompatTextView mPageNumberView;

    private View mBottomLayout;
    private AppCompatImageView mPageLayoutButton;
    private AppCompatImageView mAlignmentButton;
    private AppCompatImageView mIndexButton;
    private AppCompatImageView mJumpPageButton;
    private AppCompatImageView mDayNightButton;
    private AppCompatImageView mShareButton;
    private AppCompatImageView mShortcutButton;
    private AppCompatImageView mPrintButton;
    private AppCompatImageView mPropertiesButton;

    /**
     * True means pages fit both ways with 12 spacing; false means pages fit to width with -4
     * spacing.
     */
    private boolean isPageView = true;
    /**
     * Starts true and is set to false in setPdfView when the stored option asks for a horizontal
     * layout, before any toolbar toggle flips it.
     */
    private boolean isVertical = true;
    private boolean isDayMode = true;
    private boolean isLocked = false;

    /**
     * Sets the path directly on the field so onCreateView can use it on first creation; after
     * that, the state saver restores it.
     */
    public static ViewPdfFragment newInstance(String docFullPath) {
        ViewPdfFragment fragment = new ViewPdfFragment();
        fragment.mDocFullPath = docFullPath;
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FabricEventLogger.event(mContext, savedInstanceState, R.string.evt_view_pdf);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_view_pdf, viewGroup, false);
        mPdfView = view.findViewById(R.id.pdf_view);
        mCardView = view.findViewById(R.id.pdf_view_number_view_container);
        mPageNumberView = view.findViewById(R.id.pdf_view_number_view);
        mBottomLayout = view.findViewById(R.id.bottom_buttons_layout);
        mPageLayoutButton = view.findViewById(R.id.bottom_page_layout_button);
        mAlignmentButton = view.findViewById(R.id.bottom_alignment_button);
        mIndexButton = view.findViewById(R.id.bottom_index_button);
        mJumpPageButton = view.findViewById(R.id.bottom_jump_page_button);
        mDayNightButton = view.findViewById(R.id.bottom_day_night_button);
        mShareButton = view.findViewById(R.id.bottom_share_button);
        mShortcutButton = view.findViewById(R.id.bottom_shortcut_button);
        mPrintButton = view.findViewById(R.id.bottom_print_button);
        mPropertiesButton = view.findViewById(R.id.bottom_properties_button);
        // The click handlers read mPdfConfig only when tapped, and setPdfView has assigned it by
        // then, so listeners can be attached first.
        setBottomAction();
        setPdfView();
        return view;
    }

    private void setPdfView() {
        int color = ResourcesCompat.getColor(getResources(), R.color.md_grey_200, null);
        mPdfView.setBackgroundColor(color);
        mPdfView.setFitsSystemWindows(false);
        // Tapping the page passes the bottom toolbar to toggleSystemUI.
        mPdfView.setOnClickListener(view -> toggleSystemUI(mBottomLayout));
        mPdfView.enableAnnotationRendering(true);
        mPdfView.enableAntialiasing(true);
        mPdfView.setScrollbarFadingEnabled(true);
        // Zoom is kept between 0.4x and 6x.
        mPdfView.setMaxZoom(6.0f);
        mPdfView.setMinZoom(0.4f);
        // The File is built from mDocFullPath, so a null path would throw NullPointerException
        // here.
        mPdfConfig = mPdfView.fromFile(new File(mDocFullPath));
        mPdfConfig.spacing(12);
        mPdfConfig.onLoad(new LoadCompleteListener());
        mPdfConfig.onError(new ErrorListener());
        // When the page-count option is off, the whole card is hidden and not just the text; when
        // it is on, only the text view is made visible.
        if (OptionService.newInstance(mContext).isDisplayPdfPageCount()) {
            mPageNumberView.setVisibility(View.VISIBLE);
        } else {
            mCardView.setVisibility(View.GONE);
        }
        mPdfConfig.onPageChange(new PageChangeListener());
        mPdfConfig.pageSnap(false);
        mPdfConfig.enableSwipe(true);
        mPdfConfig.linkHandler(new ViewLinkHandler(mContext));
        mPdfConfig.pageFitPolicy(FitPolicy.BOTH);
        // Horizontal mode swipes sideways with snapping, auto spacing and fling, and the alignment
        // icon changes to offer vertical, just like the toolbar toggle's horizontal branch.
        if (!OptionService.newInstance(mContext).isPdfVertical()) {
            isVertical = false;
            mAlignmentButton.setImageResource(R.drawable.ic_alignment_vertical_24dp);
            mPdfConfig.swipeHorizontal(true);
            mPdfConfig.pageSnap(true);
            mPdfConfig.autoSpacing(true);
            mPdfConfig.pageFling(true);
        }
        // The outcome of loading arrives through the LoadCompleteListener or ErrorListener
        // registered above.
        mPdfConfig.load();
    }

    @Override public void onResume() {
        super.onResume();
        // Share and print disable themselves when tapped, so they are enabled again here when the
        // fragment comes back. The null checks cover views that have not been bound.
        if (mShareButton != null) {
            mShareButton.setEnabled(true);
        }
        if (mPrintButton != null) {
            mPrintButton.setEnabled(true);
        }
    }

    private void setBottomAction() {
        // Flips between fit-both with 12 spacing and fit-width with -4 spacing, then reloads so
        // the change takes effect.
        mPageLayoutButton.setOnClickListener(view -> {
            if (isPageView) {
                mPdfConfig.pageFitPolicy(FitPolicy.WIDTH);
                mPdfConfig.spacing(-4);
                isPageView = false;
            } else {
                mPdfConfig.pageFitPolicy(FitPolicy.BOTH);
                mPdfConfig.spacing(12);
                isPageView = true;
            }
            mPdfConfig.load();
        });
        // Flips the scroll direction. Going back to vertical turns off snap, auto spacing and
        // fling, and sets spacing to 8 rather than the first 12. The icon always shows the other
        // direction.
        mAlignmentButton.setOnClickListener(view -> {
            if (isVertical) {
                isVertical = false;
                mPdfConfig.swipeHorizontal(true);
                mPdfConfig.pageSnap(true);
                mPdfConfig.autoSpacing(true);
                mPdfConfig.pageFling(true);
                mAlignmentButton.setImageResource(R.drawable.ic_alignment_vertical_24dp);
            } else {
                isVertical = true;
                mPdfConfig.swipeHorizontal(false);
                mPdfConfig.pageSnap(false);
                mPdfConfig.autoSpacing(false);
                mPdfConfig.pageFling(false);
                mPdfConfig.spacing(8);
                mAlignmentButton.setImageResource(R.drawable.ic_alignment_horizontal_24dp);
            }
            mPdfConfig.load();
        });
        mIndexButton.setOnClickListener(view -> showIndex());
        mJumpPageButton.setOnClickListener(view -> openJumpPageDialog());
        // Flips night rendering on the Configurator and changes the view background, then reloads
        // so pages are drawn in the new mode.
        mDayNightButton.setOnClickListener(view -> {
            int newColor;
            if (isDayMode) {
                isDayMode = false;
                newColor = ResourcesCompat.getColor(getResources(), R.color.md_grey_800, null);
                mPdfView.setBackgroundColor(newColor);
                mPdfConfig.nightMode(true);
            } else {
                isDayMode = true;
                newColor = ResourcesCompat.getColor(getResources(), R.color.md_grey_300, null);
                mPdfView.setBackgroundColor(newColor);
                mPdfConfig.nightMode(false);
            }
            mPdfConfig.load();
        });
        mShareButton.setOnClickListener(view -> {
            // Disabled until onResume, so repeated taps while the share runs do not start it more
            // than once.
            mShareButton.setEnabled(false);
            new ShareActor(mContext, mDocFullPath).act();
        });
        mShortcutButton.setOnClickListener(view -> new CreateShortcutActor(mContext, mDocFullPath).act());
        mPrintButton.setOnClickListener(view -> {
            mPrintButton.setEnabled(false);
            new PrintFileActor(mContext, mDocFullPath).act();
        });
        mPropertiesButton.setOnClickListener(view -> new ShowPropertiesActor(mContext, mDocFullPath).act());
    }

    private void openJumpPageDialog() {
        // The input length is capped at the number of digits in the page count; for example, 125
        // pages gives 3 digits, so 1 to 3 characters are allowed.
        int totalCount = mPdfView.getPageCount();
        int totalDigits = String.valueOf(totalCount).length();
        new MaterialDialog.Builder(mContext)
                .title(R.string.lbl_page_number)
                .inputType(InputType.TYPE_CLASS_PHONE)
                .inputRangeRes(1, totalDigits, R.color.md_grey_900)
                .dismissListener(di -> OrientationUtil.unlockOrientation(getActivity()))
                .input(null, null, (dialog, input) -> {
                    // Empty or blank input is ignored. Text that is not a number, which phone
                    // input can allow, throws from parseInt and is only logged.
                    if (ObjectUtil.isEmpty(input.toString().trim())) return;
                    try {
                        int page = Integer.parseInt(input.toString());
                        // Numbers out of range are ignored. The user types a 1-based page and the
                        // view uses 0-based indexes, so entering 5 fits and jumps to index 4.
                        if (page <= 0 || page > mPdfView.getPageCount()) return;
                        mPdfView.fitToWidth(page - 1);
                        mPdfView.jumpTo(page - 1, true);
                    } catch (Exception e) {
                        Logger.e(Log.getStackTraceString(e));
                    }
                })
                .show();
        // Orientation stays locked while the dialog is open; the dismiss listener unlocks it.
        OrientationUtil.lockOrientation(getActivity());
    }

    /**
     * Asks for the password after a PdfPasswordException. Tapping outside cannot dismiss it, so
     * the user must either enter a password or cancel, and cancel closes the activity.
     */
    private void openPasswordDialog() {
        String passwordHint = mContext.getString(R.string.lbl_input_password);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
        builder.title(getString(R.string.lbl_password))
                .content("")
                .canceledOnTouchOutside(false)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .inputRange(1, 512)
                .input(passwordHint, null, new MaterialDialog.InputCallback() {
                    // The callback does nothing; the text is read from the edit field when the
                    // positive button is tapped.
                    @Override public void onInput(MaterialDialog dialog, CharSequence input) {}
                })
                .negativeText(R.string.lbl_cancel).negativeColorRes(R.color.textColorSecondary)
                .positiveText(R.string.lbl_input)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        String password = dialog.getInputEditText().getText().toString();
                        // Stores the password on the shared Configurator and reloads. A wrong
                        // password raises the error again, and ErrorListener shows this dialog
                        // again.
                        mPdfConfig.password(password);
                        mPdfConfig.load();
                    }
                })
                .onNegative((dialog, which) -> getActivity().finish());
        builder.build().show();
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.view_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Open-in-app and copy-paste each hand the current path to their actor; any other item goes to
     * the superclass.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_open_in_app) {
            new OpenInAppActor(mContext, mDocFullPath).act();
            return true;
        } else if (id == R.id.menu_copy_paste) {
            new CopyPasteFileActor(mContext, mDocFullPath).act();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens its own read-only Pdfium document on each call to read the outline, then closes it
     * before building any dialog. Only the entries of the returned list are shown, not their
     * children. Any exception is logged and shown as the same "no index" warning as an empty
     * outline.
     */
    private void showIndex() {
        PdfiumCore pdfiumCore = new PdfiumCore(mContext);
        try {
            PdfDocument document = pdfiumCore.newDocument(ParcelFileDescriptor.open(new File(mDocFullPath), ParcelFileDescriptor.MODE_READ_ONLY));
            List<PdfDocument.Bookmark> tree = pdfiumCore.getTableOfContents(document);
            ArrayList<String> items = new ArrayList<>();
            for (PdfDocument.Bookmark bookmark : tree) {
                // The label shows a 1-based page; for example, a bookmark with index 2 reads "3.
                // Title".
                items.add((1 + bookmark.getPageIdx()) + ". " + bookmark.getTitle());
            }
            pdfiumCore.closeDocument(document);
            if (ObjectUtil.isEmpty(items)) {
                ToastFactory.warn(mContext, R.string.err_no_index);
                return;
            }
            new MaterialDialog.Builder(mContext)
                    .title(R.string.lbl_index)
                    .items(items)
                    .dismissListener(di -> OrientationUtil.unlockOrientation(mContext))
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // items was built one entry per bookmark in tree order, so which also
                            // indexes tree. The stored index is 0-based and goes to jumpTo without
                            // changes.
                            PdfDocument.Bookmark bookmark = tree.get(which);
                            int page = (int) bookmark.getPageIdx();
                            mPdfView.jumpTo(page, true);
                        }
                    })
                    .show();
            OrientationUtil.lockOrientation(mContext);
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
            ToastFactory.warn(mContext, R.string.err_no_index);
        }
    }

    /**
     * A password error opens the password dialog; any other error shows a toast and closes the
     * activity.
     */
    class ErrorListener implements OnErrorListener {
        @Override
        public void onError(Throwable t) {
            if (t instanceof PdfPasswordException) {
                isLocked = true;
                openPasswordDialog();
            } else {
                ToastFactory.error(mContext, getString(R.string.err_open_file));
                getActivity().finish();
            }
        }
    }

    class LoadCompleteListener implements OnLoadCompleteListener {
        @Override public void loadComplete(int totalPages) {
            RememberOptionService option = RememberOptionService.newInstance(mContext);
            // Does nothing unless the remember-position option is on.
            if (! option.isRememberPdf()) return;
            final int page = option.getRememberPdfPos(mDocFullPath);
            // Page index 0 is skipped because the document already opens on the first page.
            if (page > 0) {
                // jump to the remembered page shortly after loading finishes
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        // The runnable runs 100 ms later, so the field is checked before use.
                        if (ObjectUtil.isNull(mPdfView)) return;
                        mPdfView.jumpTo(page, false);
                    }
                }, 100);
            }
        }
    }

    /**
     * Shows the counter as 1-based, so index 0 of 10 reads "1 / 10". When remembering is on, it
     * stores the 0-based index that LoadCompleteListener reads back on the next load.
     */
    class PageChangeListener implements OnPageChangeListener {
        @Override public void onPageChanged(int page, int pageCount) {
            if (ObjectUtil.isNotNull(mPageNumberView)) {
                mPageNumberView.setText((1 + page) + " / " + pageCount);
            }
            RememberOptionService option = RememberOptionService.newInstance(mContext);
            if (option.isRememberPdf()) option.setRememberPdfPos(mDocFullPath, page);
        }
    }
}
