/*
 * Shows a word-processing, spreadsheet or presentation document inside an office engine and serves
 * as that engine's IMainFrame host. onCreate binds the toolbar, page counter, bottom buttons and
 * search view, then asks the base class for permission. onPermissionAccepted works out the file
 * path from the intent, shows or hides buttons by file extension, creates the MainControl and
 * posts init, which opens the file. The engine then calls back into openFileFinish to attach its
 * rendered view, changePage for the counter, doActionEvent for engine events and onEventMethod for
 * touches that toggle the bottom bar. The control, mFilePath and mOfficeView fields are shared by
 * all these callbacks, and dispose releases the engine when the activity is destroyed.
 */
package com.ixrolia.reader.smartoffice.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.print.PrintHelper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrolia.reader.smartoffice.ContentPathFinder;
import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.actors.ConvertFileToPdfWithCloudmersiveActor;
import com.ixrolia.reader.smartoffice.actors.CopyPasteFileActor;
import com.ixrolia.reader.smartoffice.actors.CreateShortcutActor;
import com.ixrolia.reader.smartoffice.actors.OpenInAppActor;
import com.ixrolia.reader.smartoffice.actors.ShareActor;
import com.ixrolia.reader.smartoffice.actors.ShowPropertiesActor;
import com.ixrolia.reader.smartoffice.service.OptionService;
import com.ixrolia.reader.smartoffice.service.RecentService;
import com.ixrolia.reader.smartoffice.tasks.CreateOfficeThumbnailTask;
import com.ixrolia.reader.smartoffice.ui.util.PostDelayUtil;
import com.ixrolia.reader.smartoffice.utils.CloseUtil;
import com.ixrolia.reader.smartoffice.utils.MediaStoreUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.ToastFactory;
import com.evernote.android.state.State;
import com.ferfalk.simplesearchview.SimpleSearchView;
import com.ferfalk.simplesearchview.utils.DimensUtils;
import com.luseen.logger.Logger;
import com.mikepenz.materialize.util.KeyboardUtil;
import com.evtavo.office.common.IOfficeToPicture;
import com.evtavo.office.macro.DialogListener;
import com.evtavo.office.pg.control.PGControl;
import com.evtavo.office.pg.control.Presentation;
import com.evtavo.office.res.ResKit;
import com.evtavo.office.ss.sheetbar.SheetBar;
import com.evtavo.office.system.IControl;
import com.evtavo.office.system.IFind;
import com.evtavo.office.system.IMainFrame;
import com.evtavo.office.system.MainControl;
import com.evtavo.office.wp.control.WPControl;
import com.evtavo.office.wp.control.Word;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import net.sjava.advancedasynctask.AdvancedAsyncTaskCompat;
import net.sjava.fabric.FabricEventLogger;

/*
 * Activity for showing Office Documents
 * */
public class ViewerOfficeActivity extends AbsBaseActivity
        implements IMainFrame {

    /**
     * Engine entry point, created in onPermissionAccepted and set to null again in dispose, so
     * every use after creation guards against null or runs only from engine callbacks.
     */
    private MainControl control = null;

    @State
    public boolean isFullScreen;

    /**
     * Container that receives the engine's rendered view in openFileFinish; its post queue is also
     * used to defer init and engine actions.
     */
    private ViewGroup mContentView;

    /**
     * Reported to the engine through isThumbnail/setThumbnail; this activity stores it but never
     * reads it for its own logic.
     */
    private boolean isThumbnail;
    private boolean writeLog = true;

    /**
     * Never assigned in this class, so getBottomBarHeight reports 0 and the sheet-focus event in
     * doActionEvent only reaches its catch block.
     */
    private SheetBar bottomBar;
    private View mOfficeView;

    /* FILE */
    @State
    public String mFilePath;
    /**
     * Stays at -1 here because nothing in this class assigns it; it is only returned by
     * getApplicationType.
     */
    private int applicationType = -1;

    // Toolbar
    private AppCompatImageButton mScreenAppButton;

    // Page Layout
    private CardView mPageCountCardView;
    /**
     * Text view inside mPageCountCardView that changePage fills with "current / total".
     */
    private AppCompatTextView mPageCountView;

    // Bottom Bar
    private View mBottomLayout;

    /**
     * Toggles the word view mode; onCreate hides it and onPermissionAccepted shows it only for
     * word-processing extensions.
     */
    private AppCompatImageView mPageLayoutButton;
    private AppCompatImageView mJumpPageButton;
    private AppCompatImageView mShareButton;
    /**
     * Hidden by init for template extensions, so only non-template files can be sent to PDF
     * conversion.
     */
    private AppCompatImageView mConvertPdfButton;
    private AppCompatImageView mShortcutButton;
    /**
     * Printing is supported only for Word and Presentation views, which is why this button is
     * hidden for spreadsheets and toggled by the word layout mode.
     */
    private AppCompatImageView mPrintButton;
    private AppCompatImageView mPropertiesButton;

    /**
     * Last total page count the engine reported through changePage.
     */
    private int totalPageCount = 0;
    /**
     * Set by init only when the user option for the file's type asks for a page counter;
     * changePage and the page layout toggle check it before showing the counter.
     */
    private boolean showPageNumber;
    /**
     * True when the activity was launched from within this app, which stops the home button from
     * starting MainActivity again.
     */
    private boolean inAppView;
    private boolean marked;

    /**
     * Tap tolerance in dp, not pixels, because distance() converts its result through pxToDp.
     */
    static final int MAX_CLICK_DISTANCE = 15;
    /**
     * Longest press, in milliseconds, that onEventMethod still treats as a tap.
     */
    static final int MAX_CLICK_DURATION = 1000;
    private long pressStartTime;
    private float pressedX;
    private float pressedY;
    /**
     * Cleared as soon as a press drifts past MAX_CLICK_DISTANCE, so a press that wanders away and
     * comes back is no longer counted as a tap.
     */
    private boolean stayedWithinClickDistance;
    private SimpleSearchView mSearchView;

    /**
     * Returns a bare explicit intent; callers must add the data URI or the "filePath" extra that
     * onPermissionAccepted reads.
     */
    public static Intent newIntent(Context packageContext) {
        Intent intent = new Intent(packageContext, ViewerOfficeActivity.class);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class sets the layout and restores @State fields here, which is why mFilePath
        // can already hold a value a few lines below.
        super.onCreate(savedInstanceState);

        // Keeps the display on while a document is open, for as long as this window is shown.
        getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // mFilePath is filled here only when it was restored from saved state; on a fresh launch
        // the title is set later in onPermissionAccepted.
        if (ObjectUtil.isNotEmpty(mFilePath)) {
            File file = new File(mFilePath);
            super.setActionBarTitle(file.getName(), true);
        }

        // Display Mode
        mContentView = findViewById(R.id.activity_view_office_content);

        // Page Layout
        mPageCountCardView = findViewById(R.id.activity_view_office_number_view_container);
        mPageCountView = findViewById(R.id.activity_view_office_number_view);

        // Bottom App Bar
        mBottomLayout = findViewById(R.id.bottom_buttons_layout);
        mPageLayoutButton = findViewById(R.id.bottom_page_layout_button);
        mJumpPageButton = findViewById(R.id.bottom_jump_page_button);
        mConvertPdfButton = findViewById(R.id.bottom_convert_pdf_button);
        mShareButton = findViewById(R.id.bottom_share_button);
        mShortcutButton = findViewById(R.id.bottom_shortcut_button);
        mPrintButton = findViewById(R.id.bottom_print_button);
        mPropertiesButton = findViewById(R.id.bottom_properties_button);
        // mPageLayoutButton initially will hide
        mPageLayoutButton.setVisibility(View.GONE);

        // Sheet Mode(Full Screen)
        mScreenAppButton = findViewById(R.id.activity_view_screen_mode);
        // Flips the spreadsheet full-screen flag and its icon, then lets the base class show or
        // hide the bottom bar; onBackPressed reuses this listener through performClick.
        mScreenAppButton.setOnClickListener(view -> {
            if (isFullScreen) {
                isFullScreen = false;
                mScreenAppButton.setImageResource(R.drawable.ic_fullscreen_black_50_24dp);
            } else {
                isFullScreen = true;
                mScreenAppButton.setImageResource(R.drawable.ic_fullscreen_exit_black_50_24dp);
            }

            toggleSystemUI(mBottomLayout);
        });
        setSearchFeature();

        // The referrer is compared with this app's own android-app URI so that inAppView records
        // whether the viewer was opened from inside the app.
        Uri referrer = ActivityCompat.getReferrer(this);
        if (ObjectUtil.isNotNull(referrer)) {
            if ("android-app://com.ixrolia.reader.smartoffice".equalsIgnoreCase(referrer.toString())) {
                inAppView = true;
            }
        }

        // Loading the document waits for the base class to grant storage access, after which it
        // calls onPermissionAccepted.
        super.checkPermission();
    }

    /**
     * set Search View feature in Toobar
     */
    private void setSearchFeature() {
        // The search view forwards queries to SearchQueryListenerImpl and its open, close and
        // next/previous events to SearchViewListenerImpl.
        mSearchView = findViewById(R.id.viewer_searchview);
        mSearchView.setBackIconColor(ResourcesCompat.getColor(getResources(), R.color.colorMenuItemIcon, null));
        mSearchView.setOnQueryTextListener(new SearchQueryListenerImpl());
        mSearchView.setOnSearchViewListener(new SearchViewListenerImpl());
    }

    /**
     * Wires the bottom buttons; it runs after mFilePath is known because the share, convert,
     * shortcut, print and properties actions all act on that path.
     */
    private void setBottomActions() {
        mPageLayoutButton.setOnClickListener(view -> {
            // Only a Word view can switch modes; in root type 0 the page counter and print button
            // are hidden, and otherwise they come back, with the counter shown only if the option
            // enabled it.
            if (mOfficeView instanceof Word) {
                int type = ((Word) mOfficeView).getCurrentRootType();
                if (type == 0) {
                    mPageCountCardView.setVisibility(View.GONE);
                    mPrintButton.setVisibility(View.INVISIBLE);
                } else {
                    if (showPageNumber) {
                        mPageCountCardView.setVisibility(View.VISIBLE);
                    }
                    mPrintButton.setVisibility(View.VISIBLE);
                }

                // switch the word view mode
                control.actionEvent(805306369, null);
            }
        });

        mJumpPageButton.setOnClickListener(view -> {
            openJumpPageDialog();
        });

        mShareButton.setOnClickListener(view -> {
            // Disabled on the tap and re-enabled in onResume, so repeated taps cannot start
            // several shares before the user returns.
            mShareButton.setEnabled(false);
            new ShareActor(mContext, mFilePath).act();
        });

        mConvertPdfButton.setOnClickListener(view -> {
            ConvertFileToPdfWithCloudmersiveActor
                    .newInstance(this, mFilePath)
                    .act();
        });

        mShortcutButton.setOnClickListener(view -> {
            new CreateShortcutActor(mContext, mFilePath).act();
        });

        // Prints one bitmap of what is currently on screen: the current Word page or the current
        // slide, titled with the file name; nothing is printed if the view is another type or the
        // render returns null.
        mPrintButton.setOnClickListener(view -> {
            mPrintButton.setEnabled(false);
            View officeView = control.getView();
            if (officeView instanceof Word) {
                Word word = (Word) officeView;
                Bitmap b = word.pageToImage(word.getCurrentPageNumber());
                if (b != null) {
                    PrintHelper printHelper = new PrintHelper(mContext);
                    printHelper.printBitmap(new File(mFilePath).getName(), b);
                }
            }
            if (officeView instanceof Presentation) {
                Presentation presentation = (Presentation) officeView;
                // The current slide index is zero-based, so it is raised by one before being
                // passed to slideToImage.
                Bitmap b = presentation.slideToImage(presentation.getCurrentIndex() + 1);
                if (b != null) {
                    PrintHelper printHelper = new PrintHelper(mContext);
                    printHelper.printBitmap(new File(mFilePath).getName(), b);
                }
            }
        });

        mPropertiesButton.setOnClickListener(view -> {
            new ShowPropertiesActor(mContext, mFilePath).act();
        });
    }

    /**
     * Asks for a page number and jumps to it, limiting input length to the digit count of the page
     * total; for example, 125 pages gives 3 digits, so 1 to 3 characters may be typed.
     */
    private void openJumpPageDialog() {
        if (ObjectUtil.isNull(control)) {
            return;
        }
        // Stays 0 for spreadsheets, so magnitude becomes 1 and a single digit is allowed even
        // though no jump will follow.
        int pageCount = 0;
        if (control.getAppControl() instanceof WPControl) {
            pageCount = ((WPControl) control.getAppControl()).getPageCount();
        }
        if (control.getAppControl() instanceof PGControl) {
            pageCount = ((PGControl) control.getAppControl()).getPageCount();
        }
        int magnitude = String.valueOf(pageCount).length();
        new MaterialDialog.Builder(mContext)
                .title(R.string.lbl_page_number)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .inputRangeRes(1, magnitude, R.color.md_grey_900)
                .input(null, null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (ObjectUtil.isEmpty(input.toString().trim())) {
                            return;
                        }
                        // Text that cannot be parsed, such as a value too large for an int, is
                        // logged and leaves 0, which the check below ignores.
                        int pageNumber = 0;
                        try {
                            pageNumber = Integer.parseInt(input.toString());
                        } catch (Exception e) {
                            Logger.e(Log.getStackTraceString(e));
                        }
                        // Typed numbers are one-based while the engine calls take a zero-based
                        // index, so page 5 becomes index 4.
                        if (pageNumber > 0 && !ObjectUtil.isNull(control)) {
                            if (control.getAppControl() instanceof WPControl) {
                                ((WPControl) control.getAppControl()).showPageView(pageNumber - 1);
                            }
                            if (control.getAppControl() instanceof PGControl) {
                                ((PGControl) control.getAppControl()).showSlidePage(pageNumber - 1);
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Lets the base class pick the engine's find interface from the current control; it may be
     * null, and the search listeners check for that.
     */
    private IFind getFind() {
        return super.getFind(control);
    }

    @Override
    protected int getToolbarResourceId() {
        return R.id.main_toolbar;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_view_office;
    }

    /**
     * Runs once the base class has storage permission; it resolves the path, sets up the UI for
     * the file type, then creates the engine and queues opening the file.
     */
    @Override
    public void onPermissionAccepted(Bundle savedInstanceState) {
        // On a fresh start the path comes from the intent; after recreation the @State value is
        // kept instead.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            try {
                mFilePath = ContentPathFinder.getFilePath(mContext, intent.getData());
            } catch (Exception e) {
                Logger.e(Log.getStackTraceString(e));
            }

            // Fallback order: resolved content path, then the "filePath" extra, then the raw data
            // string.
            if (ObjectUtil.isEmpty(mFilePath)) {
                mFilePath = intent.getStringExtra("filePath");
                if (mFilePath == null) {
                    mFilePath = intent.getDataString();
                    if (ObjectUtil.isNotEmpty(mFilePath)) {
                        int index = getmFilePath().indexOf(":");
                        if (index > 0) {
                            mFilePath = mFilePath.substring(index + 3);
                        }
                        mFilePath = Uri.decode(mFilePath);
                        if (ObjectUtil.isNotNull(intent.getData()) &&
                                ObjectUtil.isNotNull(intent.getData().getAuthority())) {
                            String authority = intent.getData().getAuthority();
                            if (authority.contains("com.opera.browser")) {
                                mFilePath = mFilePath.split("\\?")[0];
                                mFilePath = mFilePath.replace("content://", "");
                                mFilePath = mFilePath.replace(intent.getData().getAuthority(), "");
                            }
                            if (authority.contains("com.opera.mini")) {
                                mFilePath = mFilePath.split("\\?o=")[1];
                                mFilePath = mFilePath.replace("file://", "");
                            }
                        }
                    }
                }
            }
        }

        // Without a usable path there is nothing to open, so the user sees an error and the
        // activity closes before any engine is created.
        if (ObjectUtil.isEmpty(mFilePath)) {
            ToastFactory.error(mContext, R.string.err_msg_load_file);
            finish();
            return;
        }

        if (ObjectUtil.isNotEmpty(mFilePath)) {
            File file = new File(mFilePath);
            super.setActionBarTitle(file.getName(), true);
        }

        if (isDocFile()) {
            mPageLayoutButton.setVisibility(View.VISIBLE);
        } else {
            mPageLayoutButton.setVisibility(View.GONE);
        }

        // The screen-mode button appears only for spreadsheet extensions, and printing is hidden
        // for them because the print handler only supports Word and Presentation views.
        if (isXlsFile()) {
            mScreenAppButton.setVisibility(View.VISIBLE);
            mPrintButton.setVisibility(View.GONE);
        } else {
            mScreenAppButton.setVisibility(View.GONE);
        }
        setBottomActions();

        // Queued before the control is created; post runs on a later main-thread pass, so control
        // is assigned by the time init calls openFile.
        mContentView.post(() -> init());

        control = new MainControl(this);
        // Bitmap export hook for the engine: it hands out a reusable buffer and saves each
        // finished picture through saveBitmapToFile.
        control.setOffictToPicture(new IOfficeToPicture() {
            private Bitmap bitmap;

            @Override
            public void dispose() {
            }

            @Override
            public Bitmap getBitmap(int w, int h) {
                // A zero width or height yields null; otherwise the buffer is reused while the
                // size matches, so asking for 800x600 twice returns the same bitmap, and a request
                // for 1024x768 recycles it and allocates a new one.
                if (w != 0 && h != 0) {
                    if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
                        if (bitmap != null)
                            bitmap.recycle();

                        // RGB_565 uses 2 bytes per pixel, half of ARGB_8888, and has no alpha
                        // channel.
                        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                    }
                    return bitmap;
                } else
                    return null;
            }

            @Override
            public void callBack(Bitmap bitmap) {
                saveBitmapToFile(bitmap);
            }

            @Override
            public boolean isZoom() {
                return false;
            }

            @Override
            public byte getModeType() {
                return 1;
            }

            @Override
            public void setModeType(byte modeType) {

            }
        });
    }

    /**
     * Lazily resolved cache subdirectory for exported pictures; it is null until the first save.
     */
    private String tempFilePath;

    /**
     * @param bitmap IOfficeToPicture Bitmap SaveFile
     */
    private void saveBitmapToFile(Bitmap bitmap) {
        if (ObjectUtil.isNull(bitmap)) {
            return;
        }
        // The first call creates cacheDir/tempPic if needed and remembers its absolute path for
        // later calls.
        if (tempFilePath == null) {
            tempFilePath = getCacheDir().getAbsolutePath();

            File file = new File(tempFilePath
                    + File.separatorChar + "tempPic");
            if (!file.exists()) {
                file.mkdir();
            }
            tempFilePath = file.getAbsolutePath();
        }

        FileOutputStream fileOutputStream = null;
        try {
            // Every export writes to the same export_image.jpg, so the previous picture is deleted
            // first and only the latest one remains.
            File file = new File(tempFilePath
                    + File.separatorChar + "export_image.jpg");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            // JPEG at quality 95; the explicit close is repeated by CloseUtil in finally, which
            // also covers the case where compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);
            fileOutputStream.close();
        } catch (IOException e) {
            Logger.e(Log.getStackTraceString(e));
        } finally {
            CloseUtil.close(fileOutputStream);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Re-enables the buttons that were disabled on tap, because returning from a share or
        // print screen resumes this activity.
        super.onResume();
        if (mShareButton != null) {
            mShareButton.setEnabled(true);
        }
        if (mPrintButton != null) {
            mPrintButton.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: close an open search view, leave the spreadsheet
        // full-screen toggle, leave engine full screen, and only then exit.
        if (mSearchView.onBackPressed()) {
            return;
        }
        // leave the sheet's full screen mode first
        if (isFullScreen) {
            mScreenAppButton.performClick();
            return;
        }
        if (ObjectUtil.isNull(control)) {
            super.onBackPressed();
            return;
        }
        // leave the engine's full screen mode first
        Object engineFullScreen = control.getActionValue(1358954496,
                null);
        if (engineFullScreen != null && (Boolean) engineFullScreen) {
            fullScreen(false);
            control.actionEvent(
                    1358954498, null);
        } else {
            // Stops any file reading still in progress before the activity closes.
            if (control.getReader() != null)
                control.getReader().abortReader();

            // In the engine's auto-test mode the whole process exits instead of finishing
            // normally.
            if (control != null && control.isAutoTest()) {
                System.exit(0);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        // The search menu item is linked only when a file path exists; the reveal animation origin
        // is moved left by EXTRA_REVEAL_CENTER_PADDING dp.
        if (ObjectUtil.isNotNull(item) && ObjectUtil.isNotEmpty(mFilePath)) {
            mSearchView.setMenuItem(item);
            mSearchView.getRevealAnimationCenter().x -= DimensUtils.convertDpToPx(EXTRA_REVEAL_CENTER_PADDING, this);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // When the viewer was opened from outside the app, the home button starts
                // MainActivity so the user lands inside the app instead of just closing.
                if (!inAppView) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
                return true;
            case R.id.menu_open_in_app:
                new OpenInAppActor(mContext, mFilePath).act();
                return true;
            case R.id.menu_action_copy:
                new CopyPasteFileActor(mContext, mFilePath).act();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the engine and drops view references before the framework tears down the
        // activity.
        dispose();
        super.onDestroy();
    }

    /**
     * Toggles the marked flag in response to an engine event; nothing else in this class reads the
     * flag.
     */
    private void markFile() {
        marked = !marked;
    }

    /**
     * Set to true by dispose; this class never reads it.
     */
    private boolean isDispose;

    // search
    class SearchQueryListenerImpl implements SimpleSearchView.OnQueryTextListener {

        /**
         * Runs a search on submit; when there is no find interface it shows a warning with the
         * query and returns false so the search view treats the submit as not handled.
         */
        @Override
        public boolean onQueryTextSubmit(String query) {
            IFind find = getFind();
            if (find == null) {
                ToastFactory.warn(mContext,
                        String.format(getString(R.string.err_msg_find),
                                query));
                return false;
            }
            try {
                find.find(query);
            } catch (final Exception e) {
                Logger.e(Log.getStackTraceString(e));
            }
            return true;
        }

        /**
         * Searches on every text change; the warning is skipped for empty text so clearing the box
         * does not pop a toast.
         */
        @Override
        public boolean onQueryTextChange(String newText) {
            IFind find = getFind();
            if (find == null) {
                if (ObjectUtil.isEmpty(newText) == false) {
                    ToastFactory.warn(mContext,
                            String.format(getString(R.string.err_msg_find),
                                    newText));
                }
                return false;
            }
            try {
                find.find(newText);
            } catch (final Exception e) {
                Logger.e(Log.getStackTraceString(e));
            }
            return true;

        }

        @Override
        public boolean onQueryTextCleared() {
            // Redraws the content area once the query is cleared.
            mContentView.invalidate();
            return true;
        }
    }

    class SearchViewListenerImpl implements SimpleSearchView.SearchViewListener {

        @Override
        public void onSearchViewShown() {
            // The spreadsheet screen-mode button is hidden while searching and brought back when
            // the search view closes.
            if (mScreenAppButton != null) {
                if (isXlsFile()) {
                    mScreenAppButton.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onSearchViewShownAnimation() {

        }

        @Override
        public void onSearchViewClosed() {
            if (mScreenAppButton != null) {
                if (isXlsFile()) {
                    mScreenAppButton.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onSearchViewClosedAnimation() {

        }

        @Override
        public void onSearchPrevClicked() {
            if (control != null && control.getFind() != null) {
                control.getFind().findBackward();
            }
            // Hides the keyboard after stepping through matches so more of the document stays
            // visible.
            KeyboardUtil.hideKeyboard(ViewerOfficeActivity.this);
        }

        @Override
        public void onSearchNextClicked() {
            if (control != null && control.getFind() != null) {
                control.getFind().findForward();
            }
            KeyboardUtil.hideKeyboard(ViewerOfficeActivity.this);
        }
    }

    // ----------------------------------------------------------file type
    private String lowerCasePath() {
        return mFilePath.toLowerCase(Locale.ROOT);
    }

    /**
     * True for the three classic binary extensions; an empty path is false.
     */
    private boolean isLegacyFileFormat() {
        if (ObjectUtil.isEmpty(mFilePath)) {
            return false;
        }

        return lowerCasePath().endsWith("doc")
                || lowerCasePath().endsWith("xls")
                || lowerCasePath().endsWith("ppt");
    }

    private boolean isXmlFileFormat() {
        if (ObjectUtil.isEmpty(mFilePath)) {
            return false;
        }

        return lowerCasePath().endsWith("docx")
                || lowerCasePath().endsWith("xlsx")
                || lowerCasePath().endsWith("pptx");
    }

    /**
     * Word-processing extensions, including templates; it decides the page layout button and the
     * page counter option.
     */
    private boolean isDocFile() {
        if (ObjectUtil.isEmpty(mFilePath)) {
            return false;
        }

        return lowerCasePath().endsWith("doc")
                || lowerCasePath().endsWith("docx")
                || lowerCasePath().endsWith("dot")
                || lowerCasePath().endsWith("dotm")
                || lowerCasePath().endsWith("dotx");
    }

    /**
     * Spreadsheet extensions, including templates and macro workbooks; they disable touch handling
     * in onEventMethod, hide print and the jump button, and show the screen-mode button.
     */
    private boolean isXlsFile() {
        if (ObjectUtil.isEmpty(mFilePath)) {
            return false;
        }

        return lowerCasePath().endsWith("xls")
                || lowerCasePath().endsWith("xlsx")
                || lowerCasePath().endsWith("xlt")
                || lowerCasePath().endsWith("xltm")
                || lowerCasePath().endsWith("xltx")
                || lowerCasePath().endsWith("xlsm");
    }

    private boolean isPptFile() {
        if (ObjectUtil.isEmpty(mFilePath)) {
            return false;
        }

        return lowerCasePath().endsWith("ppt")
                || lowerCasePath().endsWith("pptx")
                || lowerCasePath().endsWith("pot")
                || lowerCasePath().endsWith("potx")
                || lowerCasePath().endsWith("potm")
                || lowerCasePath().endsWith("pptm");
    }

    /**
     * Template check that decides whether init hides PDF conversion; it also counts xlsm and pptm.
     */
    private boolean isTemplateFile() {
        if (ObjectUtil.isEmpty(mFilePath)) {
            return false;
        }

        return lowerCasePath().endsWith("dot")
                || lowerCasePath().endsWith("dotm")
                || lowerCasePath().endsWith("dotx")
                || lowerCasePath().endsWith("xlt")
                || lowerCasePath().endsWith("xltm")
                || lowerCasePath().endsWith("xltx")
                || lowerCasePath().endsWith("xlsm")
                || lowerCasePath().endsWith("pot")
                || lowerCasePath().endsWith("potx")
                || lowerCasePath().endsWith("potm")
                || lowerCasePath().endsWith("pptm");
    }

    /**
     * Runs after layout via post: it logs a view event, adjusts buttons and the page counter for
     * the file type, then opens the file if it exists.
     */
    private void init() {
        boolean isDocxFile = isDocFile();
        boolean isPptxFile = isPptFile();
        boolean isXlsxFile = isXlsFile();
        mPageCountCardView.setVisibility(View.GONE);

        // The else-if chain logs one event per file type, checking word processing first, then
        // spreadsheet, then presentation.
        if (isDocxFile) {
            FabricEventLogger.event(this, R.string.evt_view_docx);
        } else if (isXlsxFile) {
            FabricEventLogger.event(this, R.string.evt_view_xlsx);
            mJumpPageButton.setVisibility(View.GONE);
        } else if (isPptxFile) {
            FabricEventLogger.event(this, R.string.evt_view_pptx);
        }

        if (isTemplateFile()) {
            mConvertPdfButton.setVisibility(View.GONE);
        }

        // The counter is shown only when the user option for the file type is on, and its text
        // color differs between word and presentation files.
        if (isDocxFile && OptionService.newInstance(mContext).isDisplayDocxPageCount()) {
            showPageNumber = true;
            mPageCountCardView.setVisibility(View.VISIBLE);
            mPageCountView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.md_blue_400, null));
        }

        if (isPptxFile && OptionService.newInstance(mContext).isDisplayPptxPageCount()) {
            showPageNumber = true;
            mPageCountCardView.setVisibility(View.VISIBLE);
            mPageCountView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.md_red_400, null));
        }

        try {
            // The engine opens the file asynchronously and reports back through openFileFinish and
            // changePage.
            if (new File(mFilePath).exists()) {
                control.openFile(mFilePath);
                initMarked();
                return;
            }

            // clear repo
            MediaStoreUtil.remove(mContext, mFilePath);
            PostDelayUtil.showErrorAndFinish(mContentView, getActivity(), R.string.err_msg_open_failed);
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
    }

    public void initMarked() {
    }

    public void setPenUnChecked() {
        // Both branches are empty, so this call has no effect in either mode.
        if (fullscreen) {
        } else {
        }
    }

    public void setEraserUnChecked() {
        if (fullscreen) {
        } else {
        }
    }

    /**
     * Engine-driven full-screen state set by fullScreen, distinct from the spreadsheet toggle
     * isFullScreen.
     */
    private boolean fullscreen;

    @Override
    public void showProgressBar(boolean visible) {
    }

    @Override
    public void setFindBackForwardState(boolean canForBack) {
        // isSearchbarActive always returns false here, so this body never runs.
        if (isSearchbarActive()) {
        }
    }

    public IControl getControl() {
        return control;
    }

    /**
     * Always returns -1, because nothing in this class changes applicationType.
     */
    public int getApplicationType() {
        return applicationType;
    }

    @Override
    public String getAppName() {
        return getString(R.string.app_name);
    }

    public String getmFilePath() {
        return mFilePath;
    }

    public void showCalloutToolsBar(boolean show) {

    }

    @Override
    public boolean doActionEvent(int eventID, Object obj) {
        try {
            // event ids of the office engine
            switch (eventID) {
                case 788529152: {
                    // Runs the search only for non-blank text and reports through
                    // setFindBackForwardState whether it matched.
                    String findText = ((String) obj).trim();
                    if (findText.length() > 0
                            && control.getFind().find(findText)) {
                        setFindBackForwardState(true);
                    } else {
                        setFindBackForwardState(false);
                    }
                    break;
                }

                case 788529153:
                    control.getFind().findBackward();
                    break;

                case 788529154:
                    control.getFind().findForward();
                    break;

                case 536870937:
                    control.getSysKit().getCalloutManager().setDrawingMode(1);
                    // The follow-up engine action is posted so it runs after the drawing mode
                    // change has been applied.
                    mContentView.post(() -> control.actionEvent(536870942, null));
                    break;

                case 536870938:
                    control.getSysKit().getCalloutManager().setDrawingMode(0);
                    break;

                case 536870912:
                    break;

                // Lets the engine trigger the same ordered back handling as the hardware back key.
                case 0:
                    onBackPressed();
                    break;

                case 25:
                    setTitle((String) obj);
                    break;

                case 1073741828:
                    // bottomBar is never assigned here, so this throws a NullPointerException that
                    // the catch logs.
                    bottomBar.setFocusSheetButton(((Integer) obj));
                    break;

                case 20:
                    updateToolsbarStatus();
                    break;

                case 268435464:
                    markFile();
                    break;

                case 536870939:
                    // The Boolean turns this drawing mode on or off; off resets the mode to 0, and
                    // turning it on also clears the other tool's checked state.
                    if ((Boolean) obj) {
                        control.getSysKit().getCalloutManager().setDrawingMode(1);
                        setEraserUnChecked();
                        mContentView.post(() -> control.actionEvent(536870942, null));
                    } else {
                        control.getSysKit().getCalloutManager().setDrawingMode(0);
                    }
                    break;

                case 536870940:
                    if ((Boolean) obj) {
                        control.getSysKit().getCalloutManager().setDrawingMode(2);
                        setPenUnChecked();
                    } else {
                        control.getSysKit().getCalloutManager().setDrawingMode(0);
                    }
                    break;

                default:
                    return false;
            }
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
        return true;
    }

    @Override
    public void openFileFinish() {
        // Attaches the engine's rendered view once opening completes, so mOfficeView is null
        // before this callback runs.
        mOfficeView = control.getView();
        mContentView.addView(mOfficeView,
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        // Creates the file thumbnail in parallel and adds the path to the recent history.
        AdvancedAsyncTaskCompat
                .executeParallel(
                        new CreateOfficeThumbnailTask(mContext, mFilePath, control.getAppControl())
                        , new String[]{""});

        RecentService.newInstance().addHistory(mFilePath);
    }

    @Override
    public int getTopBarHeight() {
        return 0;
    }

    @Override
    public int getBottomBarHeight() {
        // Returns 0 when no sheet bar exists, so the engine reserves no space at the bottom.
        if (ObjectUtil.isNull(bottomBar)) {
            return 0;
        }

        return bottomBar.getSheetbarHeight();
    }

    @Override
    public void completeLayout() {
    }

    @Override
    public byte getPageListViewMovingPosition() {
        return 0;
    }

    public DialogListener getDialogListener() {
        return null;
    }

    @Override
    public boolean isShowTXTEncodeDlg() {
        return true;
    }

    @Override
    public boolean isZoomAfterLayoutForWord() {
        return true;
    }

    @Override
    public String getTXTDefaultEncode() {
        // Default character set the engine uses to decode plain text files.
        return "GBK";
    }

    @Override
    public boolean isShowZoomingMsg() {
        return true;
    }

    @Override
    public boolean isShowProgressBar() {
        return true;
    }

    @Override
    public boolean isShowPasswordDlg() {
        return true;
    }

    @Override
    public boolean isShowFindDlg() {
        return true;
    }

    @Override
    public boolean isPopUpErrorDlg() {
        return true;
    }

    @Override
    public boolean isTouchZoom() {
        return true;
    }

    /**
     * Turns engine touch callbacks into tap detection that toggles the bottom bar; it returns
     * false for spreadsheets, so they keep the engine's own handling.
     */
    @Override
    public boolean onEventMethod(View v, MotionEvent e1, MotionEvent e2, float xv, float yv, byte action) {
        if (isXlsFile()) {
            return false;
        }

        // Open hyper link in word document
        if (action == 3
                && mOfficeView instanceof Word
                && ((Word) mOfficeView).getEventManage().isLinkClicked(e1)) {
            return true;
        }
        // Action 0 starts a press, action 7 tracks drift, and action 3 decides the tap; any other
        // action cancels tap detection.
        if (action == 0) {
            pressStartTime = System.currentTimeMillis();
            pressedX = e1.getX();
            pressedY = e1.getY();
            stayedWithinClickDistance = true;
        } else if (action == 7) {
            float distance = distance(pressedX, pressedY, e1.getX(), e1.getY());
            if (stayedWithinClickDistance && distance > MAX_CLICK_DISTANCE) {
                stayedWithinClickDistance = false;
            }
        } else if (action == 3) {
            // Counts as a tap only if it is shorter than 1000 ms, never drifted more than 15 dp,
            // and has no second event; for example, a 300 ms press that moved 40 px at density 2.0
            // (20 dp) does not toggle.
            long pressDuration = System.currentTimeMillis() - pressStartTime;
            float distance = distance(pressedX, pressedY, e1.getX(), e1.getY());
            if (stayedWithinClickDistance && distance > MAX_CLICK_DISTANCE) {
                stayedWithinClickDistance = false;
            }
            if (pressDuration < MAX_CLICK_DURATION && stayedWithinClickDistance && e2 == null) {
                toggleSystemUI(mBottomLayout);
            }
            // Action 3 always returns true, marking the release as handled once the tap check is
            // done.
            return true;
        } else {
            stayedWithinClickDistance = false;
        }
        return false;
    }

    /**
     * Euclidean distance in dp; for example, a 30 px by 40 px move gives 50 px, which is 25 dp at
     * density 2.0.
     */
    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
        return pxToDp(mContext, distanceInPx);
    }

    /**
     * Returns 0 for a null context, which would make every press count as within tap distance.
     */
    public static float pxToDp(Context context, float px) {
        if (context == null) {
            return 0;
        }
        float density = context.getResources().getDisplayMetrics().density;
        return px / density;
    }

    @Override
    public void changePage() {
    }

    @Override
    public void changePage(int number, int totalPageNumber) {
        // The total is stored even if the counter view is missing or hidden.
        totalPageCount = totalPageNumber;

        if (mPageCountView == null) {
            return;
        }

        // Updates the counter only if init enabled it; for example, page 3 of 12 displays "3 /
        // 12".
        if (showPageNumber) {
            String currentPageNumber = number + " / " + totalPageNumber;

            if (mPageCountView.getVisibility() != View.VISIBLE) {
                mPageCountView.setVisibility(View.VISIBLE);
            }
            mPageCountView.setText(currentPageNumber);
        }
    }

    @Override
    public void changeZoom() {

    }

    @Override
    public byte getWordDefaultView() {
        return 0;
    }

    @Override
    public boolean isDrawPageNumber() {
        return true;
    }

    @Override
    public boolean isChangePage() {
        return true;
    }

    @Override
    public boolean isIgnoreOriginalSize() {
        return false;
    }

    @Override
    public void setIgnoreOriginalSize(boolean ignoreOriginalSize) {

    }

    /**
     * Engine full-screen switch: on, it hides the title bar's parent, adds full-screen and
     * no-limits window flags and forces landscape; off, it reverses those flags and returns
     * orientation to the sensor.
     */
    @Override
    public void fullScreen(boolean fs) {
        fullscreen = fs;
        if (fullscreen) {
            wmParams.gravity = Gravity.TOP | Gravity.RIGHT;
            wmParams.x = 10;
            wmParams.gravity = Gravity.TOP | Gravity.RIGHT;
            wmParams.x = 10;
            wmParams.y = wmParams.height;
            wmParams.gravity = Gravity.TOP | Gravity.RIGHT;
            wmParams.x = 10;
            wmParams.y = wmParams.height * 2;
            wmParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            wmParams.x = 10;
            wmParams.y = 0;
            wmParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

            Window myWindow = getWindow();
            // Hide title bar
            ((View) myWindow.findViewById(android.R.id.title).getParent())
                    .setVisibility(View.GONE);
            WindowManager.LayoutParams params = myWindow.getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            myWindow.setAttributes(params);
            // Let the window extend outside the screen
            myWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else {
            // Show title bar
            ((View) getWindow().findViewById(android.R.id.title).getParent())
                    .setVisibility(View.VISIBLE);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Only the full-screen bit is cleared, so other window flags such as keep-screen-on
            // stay set.
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Leaves through the base back behavior directly, bypassing this class's back handling order.
     */
    public void destroyEngine() {
        super.onBackPressed();
    }

    @Override
    public String getLocalString(String key) {
        return ResKit.instance().getLocalString(key);
    }

    @Override
    public void setWriteLog(boolean isWriteLog) {
        writeLog = isWriteLog;
    }

    @Override
    public boolean isWriteLog() {
        return writeLog;
    }

    @Override
    public void setThumbnail(boolean isThumbnail) {
        this.isThumbnail = isThumbnail;
    }

    @Override
    public Object getViewBackground() {
        return ContextCompat.getColor(getActivity(), R.color.colorDocumentBackground);
    }

    @Override
    public boolean isThumbnail() {
        return isThumbnail;
    }

    @Override
    public File getTemporaryDirectory() {
        // Prefers app-specific external storage and falls back to internal files when it is
        // unavailable and the call returns null.
        File f = getExternalFilesDir(null);
        if (f != null) {
            return f;
        }
        return getFilesDir();
    }

    /**
     * Disposes the engine and clears references so the activity's views and window objects can be
     * released; safe to repeat because control is null-checked.
     */
    @Override
    public void dispose() {
        isDispose = true;
        if (control != null) {
            control.dispose();
            control = null;
        }

        bottomBar = null;

        if (mContentView != null) {
            mContentView = null;
        }

        if (wm != null) {
            wm = null;
            wmParams = null;
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Fixed to false, so setFindBackForwardState never acts.
     */
    private boolean isSearchbarActive() {
        return false;
    }

    private WindowManager wm = null;
    /**
     * Window layout parameters that only fullScreen writes; dispose sets them to null only when wm
     * is non-null.
     */
    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

    @Override
    public void error(int errorCode) {
    }

    @Override
    public void updateViewImages(List<Integer> viewList) {
    }

    @Override
    public void updateToolsbarStatus() {
    }
}
