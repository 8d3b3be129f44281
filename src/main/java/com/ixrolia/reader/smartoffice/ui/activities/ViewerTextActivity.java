/*
 * Shows a document file in an embedded office engine and serves as that engine's IMainFrame host,
 * with bottom buttons for editing, layout switching, jumping to a page, sharing, shortcuts,
 * printing and properties, plus a search bar. onCreate binds the views and the search bar, then
 * ends by asking the base class for permission. onPermissionAccepted works out the file path from
 * the launching intent, builds the MainControl with this activity as its frame, and posts init,
 * which opens the file. After that the engine drives the screen by calling back into
 * openFileFinish, changePage, doActionEvent and onEventMethod. Those callbacks share control,
 * mFilePath, totalPageCount and showPageNumber with the button handlers and search listeners.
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
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.print.PrintHelper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrolia.reader.smartoffice.ContentPathFinder;
import com.ixrolia.reader.smartoffice.DocsApp;
import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.actors.CopyPasteFileActor;
import com.ixrolia.reader.smartoffice.actors.CreateShortcutActor;
import com.ixrolia.reader.smartoffice.actors.OpenInAppActor;
import com.ixrolia.reader.smartoffice.actors.ShareActor;
import com.ixrolia.reader.smartoffice.actors.ShowPropertiesActor;
import com.ixrolia.reader.smartoffice.service.OptionService;
import com.ixrolia.reader.smartoffice.service.RecentService;
import com.ixrolia.reader.smartoffice.tasks.CreateOfficeThumbnailTask;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.ToastFactory;
import com.evernote.android.state.State;
import com.ferfalk.simplesearchview.SimpleSearchView;
import com.ferfalk.simplesearchview.utils.DimensUtils;
import com.luseen.logger.Logger;
import com.mikepenz.materialize.util.KeyboardUtil;
import com.evtavo.office.common.IOfficeToPicture;
import com.evtavo.office.macro.DialogListener;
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

import net.sjava.advancedasynctask.AdvancedAsyncTaskCompat;

public class ViewerTextActivity extends AbsBaseActivity implements IMainFrame {
    /**
     * Measured in dp, because distance converts its pixel result with pxToDp before comparing
     * against this limit.
     */
    static final int MAX_CLICK_DISTANCE = 15;
    /**
     * Measured in milliseconds against System.currentTimeMillis differences in onEventMethod.
     */
    static final int MAX_CLICK_DURATION = 1000;

    /**
     * Builds a plain explicit intent with no extras; callers must add the file data or a
     * "filePath" extra, or onPermissionAccepted finds no path and finishes.
     */
    public static Intent newIntent(Context packageContext) {
        Intent intent = new Intent(packageContext, ViewerTextActivity.class);
        return intent;
    }

    // ContentView
    private LinearLayout mContentView;
    /**
     * Holds the engine view that openFileFinish adds into mContentView.
     */
    private View mPageView;
    // Button
    private AppCompatImageView mEditButton;
    private AppCompatImageView mPageLayoutButton;
    private AppCompatImageView mJumpPageButton;
    private AppCompatImageView mShareButton;
    private AppCompatImageView mShortcutButton;
    private AppCompatImageView mPrintButton;
    private AppCompatImageView mPropertiesButton;

    private View mContainerView;
    private View mBottomLayout;
    private CardView mPageCountContainerView;
    private AppCompatTextView mPageCountView;

    private SimpleSearchView mSearchView;
    /**
     * Flipped by markFile each time doActionEvent handles the mark action; nothing else in the
     * document reads it.
     */
    private boolean marked;
    /**
     * Set in init from the text page count option; changePage and the search close listener only
     * show the page counter while this is true.
     */
    private boolean showPageNumber = false;
    /**
     * True when the referrer is this app's own package URI; onOptionsItemSelected then skips
     * starting MainActivity on Up, because the app screen is already below.
     */
    private boolean inAppView = false;
    /**
     * Last page count reported through changePage; openJumpPageDialog accepts page numbers only up
     * to this value, so it stays 0 and rejects every number until changePage has run.
     */
    private int totalPageCount = 0;

    /**
     * These four fields carry one touch gesture across successive onEventMethod calls, from the
     * press start to its end.
     */
    private long pressStartTime;
    private float pressedX;
    private float pressedY;
    private boolean stayedWithinClickDistance;

    /**
     * Created in onPermissionAccepted and cleared in dispose; most handlers check it for null,
     * because a callback can arrive before the file is set up or after the activity is disposed.
     */
    private MainControl control;
    private SheetBar bottomBar;
    /**
     * Lazily set by saveBitmapToFile to the tempPic folder inside the cache directory, so that
     * folder is created at most once per activity instance.
     */
    private String tempFilePath;
    @State
    public boolean isFullScreen;
    private boolean isThumbnail;
    private Toast toast;
    private boolean fullscreen;
    private boolean isDispose;
    @State
    public String mFilePath;

    private int applicationType = -1;
    private WindowManager wm = null;
    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
    private boolean writeLog = true;

    /**
     * Only wires views and the search bar; the document itself loads later, after the permission
     * check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is showing, so it does not dim while the
        // user reads.
        super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // the find messages of doActionEvent are shown through this toast
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        mContainerView = findViewById(R.id.activity_view_office_container);
        // A tap on the container outside the document toggles the system UI together with the
        // bottom button bar.
        mContainerView.setOnClickListener(v -> {
            super.toggleSystemUI(mBottomLayout);
        });
        mPageCountContainerView = findViewById(R.id.activity_view_number_view_container);

        // show or hide bottom buttons
        mBottomLayout = findViewById(R.id.bottom_buttons_layout);
        mEditButton = findViewById(R.id.bottom_edit_button);
        mPageLayoutButton = findViewById(R.id.bottom_page_layout_button);
        mJumpPageButton = findViewById(R.id.bottom_jump_page_button);
        mShareButton = findViewById(R.id.bottom_share_button);
        mShortcutButton = findViewById(R.id.bottom_shortcut_button);
        mPrintButton = findViewById(R.id.bottom_print_button);
        mPropertiesButton = findViewById(R.id.bottom_properties_button);

        // Clears the shared saved flag so that onResume only recreates the screen for a save that
        // happens after this point.
        DocsApp.isSaved = false;
        if (ObjectUtil.isNotEmpty(mFilePath)) {
            super.setActionBarTitle(new File(mFilePath).getName(), true);
        }

        // The referrer is compared as a whole string with this app's own android-app URI; any
        // other referrer, or none, leaves inAppView false.
        Uri referrerUri = ActivityCompat.getReferrer(this);
        if (ObjectUtil.isNotNull(referrerUri) && "android-app://com.ixrolia.reader.smartoffice".equals(referrerUri.toString())) {
            inAppView = true;
        }

        setSearchFeature();

        // The remaining setup runs in onPermissionAccepted rather than here, so at this point
        // mFilePath is usually still empty and the title above is set only for a restored state.
        super.checkPermission();
    }

    /**
     * Set up the bottom buttons
     */
    private void setBottomActions() {
        // Opens CreateActivity with mode 0 on the same path; the button is hidden below for files
        // under this app's cache folder.
        mEditButton.setOnClickListener(v -> startActivity(CreateActivity.newIntent(mContext, 0, mFilePath)));
        // indexOf must be greater than 0, so a path that begins with the folder text itself does
        // not hide the button; only a path with something in front of that folder does.
        if (ObjectUtil.isNotEmpty(mFilePath) && mFilePath.indexOf("/com.ixrolia.reader.smartoffice/cache") > 0) {
            mEditButton.setVisibility(View.GONE);
        }

        // The visibility choice is made from the root type read before the action event switches
        // the layout. Type 0 hides the page counter and the print button; any other type shows
        // print, and shows the counter only when showPageNumber is set.
        mPageLayoutButton.setOnClickListener(v -> {
            if (ObjectUtil.isNotNull(control) && (control.getView() instanceof Word)) {
                if (((Word) control.getView()).getCurrentRootType() == 0) {
                    mPageCountContainerView.setVisibility(View.GONE);
                    mPrintButton.setVisibility(View.INVISIBLE);
                } else {
                    if (showPageNumber) {
                        mPageCountContainerView.setVisibility(View.VISIBLE);
                    }
                    mPrintButton.setVisibility(View.VISIBLE);
                }
                // switch page layout
                control.actionEvent(805306369, null);
            }
        });
        mJumpPageButton.setOnClickListener(v -> {
            openJumpPageDialog();
        });
        // The button is disabled before the share starts and is enabled again in onResume, so a
        // second tap cannot launch a second share in the meantime.
        mShareButton.setOnClickListener(v -> {
            mShareButton.setEnabled(false);
            new ShareActor(mContext, mFilePath).act();
        });
        mShortcutButton.setOnClickListener(v -> {
            new CreateShortcutActor(mContext, mFilePath).act();
        });
        // Prints only the current page, rendered to a bitmap and titled with the file name. If the
        // view is not a Word view or no bitmap comes back, nothing prints and the button stays
        // disabled until onResume.
        mPrintButton.setOnClickListener(v -> {
            mPrintButton.setEnabled(false);
            // control is not checked for null here; the button is only wired in setBottomActions,
            // which runs after control is created.
            View view = control.getView();
            if (view instanceof Word) {
                Word word = (Word) view;
                Bitmap bmp = word.pageToImage(word.getCurrentPageNumber());
                if (bmp != null) {
                    PrintHelper printer = new PrintHelper(mContext);
                    printer.printBitmap(new File(mFilePath).getName(), bmp);
                }
            }
        });
        mPropertiesButton.setOnClickListener(v -> {
            new ShowPropertiesActor(mContext, mFilePath).act();
        });
    }

    /**
     * Create Search View
     */
    private void setSearchFeature() {
        // The query listener runs searches, and the view listener hides or restores the bottom bar
        // and page counter around the search.
        mSearchView = findViewById(R.id.viewer_searchview);
        mSearchView.setBackIconColor(ResourcesCompat.getColor(getResources(), R.color.colorMenuItemIcon, null));
        mSearchView.setOnQueryTextListener(new SearchQueryListenerImpl());
        mSearchView.setOnSearchViewListener(new SearchViewListenerImpl());
    }

    /**
     * Delegates to the base class with the current control, so the result can be null while
     * control is null or before the engine has a find handler.
     */
    private IFind getFind() {
        return super.getFind(control);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_view_text;
    }

    @Override
    protected int getToolbarResourceId() {
        return R.id.main_toolbar;
    }

    /**
     * Resolves the file path, then builds the engine and wires the buttons; it finishes the
     * activity with an error toast when no path can be found.
     */
    @Override
    public void onPermissionAccepted(Bundle savedInstanceState) {
        // The intent is consulted only on a fresh start; a recreated activity relies on the
        // restored mFilePath.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            try {
                // ContentPathFinder is tried first; any exception it throws is logged and treated
                // the same as an empty result, so the fallbacks below still run.
                mFilePath = ContentPathFinder.getFilePath(mContext, intent.getData());
            } catch (Exception e) {
                Logger.e(Log.getStackTraceString(e));
            }

            if (ObjectUtil.isEmpty(mFilePath)) {
                // Second fallback is an explicit "filePath" extra, and the third is the raw data
                // string.
                mFilePath = intent.getStringExtra("filePath");
                if (mFilePath == null) {
                    mFilePath = intent.getDataString();
                    if (ObjectUtil.isNotEmpty(mFilePath)) {
                        int index = getmFilePath().indexOf(":");
                        if (index > 0) {
                            mFilePath = mFilePath.substring(index + 3);
                        }
                        // Percent-escapes are decoded after the scheme is stripped, so "%20" in
                        // the data string becomes a space in the path.
                        mFilePath = Uri.decode(mFilePath);
                        Uri uri = intent.getData();
                        // For two specific browser content authorities, the decoded string is cut
                        // further: one drops the query, the scheme and the authority, and the
                        // other keeps only the part after "?o=" and drops a file scheme.
                        if (ObjectUtil.isNotNull(uri) && ObjectUtil.isNotNull(uri.getAuthority())) {
                            String authority = uri.getAuthority();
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

        // All three sources can leave the path empty, for example an intent with neither data nor
        // extra, and then the screen cannot show anything.
        if (ObjectUtil.isEmpty(mFilePath)) {
            ToastFactory.error(mContext, R.string.err_msg_load_file);
            finish();
            return;
        }

        if (ObjectUtil.isNotEmpty(mFilePath)) {
            super.setActionBarTitle(new File(mFilePath).getName(), true);
        }
        mPageCountView = findViewById(R.id.activity_view_number_view);
        // add view
        mContentView = findViewById(R.id.activity_view_office_content);

        // init is queued on the content view before control is created below, but the posted
        // runnable runs later on the main thread, so control is normally set by the time init
        // runs.
        mContentView.post(() -> init());

        // Passing this as the frame is what lets the engine call back into the IMainFrame methods
        // of this activity.
        control = new MainControl(this);
        // Supplies the bitmap provider the engine uses for picture output; finished bitmaps come
        // back through OfficePictureImpl.callBack.
        control.setOffictToPicture(new OfficePictureImpl());


        // Buttons
        setBottomActions();
    }

    /**
     * Sets the page counter visibility from the stored option before opening, so changePage later
     * knows whether to draw it.
     */
    private void init() {
        if (ObjectUtil.isNotNull(mPageCountView)) {
            mPageCountView.setVisibility(View.GONE);
            if (OptionService.newInstance(mContext).isDisplayTxtPageCount()) {
                showPageNumber = true;
                mPageCountView.setVisibility(View.VISIBLE);
            }
        }
        // Returns early if dispose has already cleared control before the posted init ran.
        if (ObjectUtil.isNull(control)) {
            return;
        }
        // Opening is handed to the engine; openFileFinish is the callback that later attaches the
        // resulting view.
        control.openFile(mFilePath);
        initMarked();
    }

    private void markFile() {
        marked = !marked;
    }

    public IControl getControl() {
        return control;
    }

    public String getmFilePath() {
        return mFilePath;
    }

    /**
     * Dispatches engine action ids. It returns false only for ids it does not handle, and true for
     * handled ids even when their handler threw, because such exceptions are caught and logged
     * below.
     */
    public boolean doActionEvent(int actionID, Object obj) {
        try {
            switch (actionID) {
                // back
                case 0:
                    onBackPressed();
                    break;

                case 20:
                    updateToolsbarStatus();
                    break;
                // title
                case 25:
                    setTitle((String) obj);
                    break;
                case 536870912:
                    break;
                // sheet chosen
                case 1073741828:
                    // The sheet index arrives boxed in obj; bottomBar is not assigned anywhere in
                    // this activity, so this case ends in the catch below.
                    bottomBar.setFocusSheetButton((Integer) obj);
                    break;

                // drawing modes
                case 536870937:
                    // Turning the pen on switches the callout manager to mode 1, then posts a
                    // follow-up action event so that it runs after the current event has returned.
                    control.getSysKit().getCalloutManager().setDrawingMode(1);
                    mContentView.post(new Runnable() {
                        public void run() {
                            control.actionEvent(536870942, null);
                        }
                    });
                    break;
                case 536870938:
                    control.getSysKit().getCalloutManager().setDrawingMode(0);
                    break;
                case 536870939:
                    // obj is read as a Boolean toggle: true picks mode 1, clears the eraser state
                    // and posts the same follow-up event, while false falls back to mode 0.
                    if ((Boolean) obj) {
                        control.getSysKit().getCalloutManager().setDrawingMode(1);
                        setEraserUnChecked();
                        mContentView.post(new Runnable() {
                            public void run() {
                                control.actionEvent(536870942, null);
                            }
                        });
                    } else {
                        control.getSysKit().getCalloutManager().setDrawingMode(0);
                    }
                    break;
                case 536870940:
                    // Same toggle pattern, but true picks mode 2 and clears the pen state instead.
                    if ((Boolean) obj) {
                        control.getSysKit().getCalloutManager().setDrawingMode(2);
                        setPenUnChecked();
                    } else {
                        control.getSysKit().getCalloutManager().setDrawingMode(0);
                    }
                    break;

                // find string
                case 788529152:
                    // The key is trimmed first, so a query of only spaces counts as empty and goes
                    // straight to the not-found path.
                    try {
                        String key = ((String) obj).trim();
                        if (key.length() > 0) {
                            boolean found = control.getFind().find(key);
                            if (found) {
                                setFindBackForwardState(true);
                                // This break leaves the whole switch, so a successful find skips
                                // the not-found toast below.
                                break;
                            }
                        }

                        // Reached for an empty key or a search with no match; the shared toast is
                        // reused so repeated misses replace one message instead of stacking.
                        setFindBackForwardState(false);
                        toast.setText(getLocalString("DIALOG_FIND_NOT_FOUND"));
                        toast.show();
                    } catch (Exception e) {
                        Logger.e(Log.getStackTraceString(e));
                    }
                    break;
                // find backward
                case 788529153:
                    // A false result from findBackward shows the start-of-document message;
                    // findForward below does the same for the end.
                    if (!control.getFind().findBackward()) {
                        toast.setText(getLocalString("DIALOG_FIND_TO_BEGIN"));
                        toast.show();
                    }
                    break;

                // find forward
                case 788529154:
                    if (!control.getFind().findForward()) {
                        toast.setText(getLocalString("DIALOG_FIND_TO_END"));
                        toast.show();
                    }
                    break;

                // mark file
                case 268435464:
                    markFile();

                    break;
                // Unknown ids report false so that the caller can handle them itself.
                default:
                    return false;
            }
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
        return true;
    }

    public void setEraserUnChecked() {

    }

    public void setPenUnChecked() {

    }

    public void updateToolsbarStatus() {
    }

    public void changePage() {

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search view, and only a back press the search view does not
        // consume goes on to the engine checks.
        if (mSearchView.onBackPressed()) return;

        if (ObjectUtil.isNull(control)) {
            super.onBackPressed();
            return;
        }

        // The engine value is treated as a Boolean; when it is true, back leaves full screen and
        // sends another action event instead of closing the screen.
        Object isFullScreen = control.getActionValue(1358954496, null);
        if (isFullScreen != null && (Boolean) isFullScreen) {
            fullScreen(false);
            control.actionEvent(1358954498, null);
        } else {
            // Any running reader is aborted before leaving; in the engine's auto-test mode the
            // whole process exits instead of finishing normally.
            if (control.getReader() != null) {
                control.getReader().abortReader();
            }
            if (control != null && control.isAutoTest()) {
                System.exit(0);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflater Menu File
        getMenuInflater().inflate(R.menu.view_menu_search, menu);
        // The search menu item is bound only when a file path exists; the reveal animation centre
        // is moved left by EXTRA_REVEAL_CENTER_PADDING dp converted to pixels.
        MenuItem item = menu.findItem(R.id.menu_search);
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
                // Launched from outside the app, Up opens MainActivity first so the user lands in
                // the app rather than back in the caller.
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
        }

        // Unhandled items return false without calling super.
        return false;
    }

    /**
     * Does nothing until the engine has an app control. Only a WPControl supplies a page count;
     * otherwise pageCount stays 0.
     */
    private void openJumpPageDialog() {
        if (ObjectUtil.isNull(control) || ObjectUtil.isNull(control.getAppControl())) return;
        IControl wpControl = control.getAppControl();
        int pageCount = 0;
        if (wpControl instanceof WPControl) {
            pageCount = ((WPControl) wpControl).getPageCount();
        }
        // The input is limited to as many digits as the page count has; 245 pages gives 3, so at
        // most "999" can be typed, and a count of 0 still allows one digit.
        int length = String.valueOf(pageCount).length();
        new MaterialDialog.Builder(mContext)
                .title(R.string.lbl_page_number)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .inputRangeRes(1, length, R.color.md_grey_900)
                .input(null, null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // The dialog can outlive dispose, so both controls are checked again when
                        // input arrives.
                        if (ObjectUtil.isAnyNull(control, wpControl)) return;

                        String pagenum = input.toString().trim();
                        if (ObjectUtil.isEmpty(pagenum)) {
                            return;
                        }
                        try {
                            // A non-numeric or overflowing entry throws here and is only logged. A
                            // valid number from 1 to totalPageCount is turned into a zero-based
                            // index, so typing 1 shows page index 0.
                            int num = Integer.parseInt(pagenum);
                            if (num > 0 && num <= totalPageCount) {
                                ((WPControl) wpControl).showPageView(num - 1);
                            }
                        } catch (Exception e) {
                            Logger.e(Log.getStackTraceString(e));
                        }
                    }
                })
                .show();
    }

    private boolean isSearchbarActive() {
        return false;
    }

    @Override
    public void setFindBackForwardState(boolean canDo) {
        isSearchbarActive();
    }

    /**
     * Stores the requested mode and switches the window between full screen landscape and normal
     * sensor orientation; onBackPressed calls it with false.
     */
    @Override
    public void fullScreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        if (fullscreen) {
            wmParams.gravity = Gravity.RIGHT | Gravity.TOP;
            wmParams.x = 10;
            wmParams.gravity = Gravity.RIGHT | Gravity.TOP;
            wmParams.x = 10;
            wmParams.y = wmParams.height;
            wmParams.gravity = Gravity.RIGHT | Gravity.TOP;
            wmParams.x = 10;
            wmParams.y = wmParams.height * 2;
            wmParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            wmParams.x = 10;
            wmParams.y = 0;
            wmParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

            // The parent of the system title view is hidden in full screen and shown again when
            // leaving it.
            View v = (View) getWindow().findViewById(android.R.id.title).getParent();
            v.setVisibility(View.GONE);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // FLAG_FULLSCREEN is added with a bitwise OR so the other existing window flags are
            // kept; the else branch clears only that bit with AND NOT.
            params.flags = params.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // Full screen forces landscape; leaving it returns to the sensor orientation rather
            // than to any orientation that was set before.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            View v = (View) getWindow().findViewById(android.R.id.title).getParent();
            v.setVisibility(View.VISIBLE);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags = params.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    public void showProgressBar(boolean visibility) {
        setProgressBarIndeterminateVisibility(visibility);
    }

    public void showCalloutToolsBar(boolean show) {
    }

    public void error(int errorCode) {

    }

    public byte getPageListViewMovingPosition() {
        return 0;
    }

    /**
     * Calls the base back handling directly, skipping this class's search and engine checks.
     */
    public void destroyEngine() {
        super.onBackPressed();
    }

    /**
     * Called once the engine has loaded the file; it fills the content area with the engine view,
     * starts a parallel task that builds a thumbnail, and records the path in the recent history.
     */
    public void openFileFinish() {
        mPageView = control.getView();
        mContentView.addView(mPageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // create thumbnail
        AdvancedAsyncTaskCompat.executeParallel(
                new CreateOfficeThumbnailTask(mContext, mFilePath, control.getAppControl()));
        // record
        RecentService.newInstance().addHistory(mFilePath);
    }

    public String getLocalString(String key) {
        return ResKit.instance().getLocalString(key);
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Names GBK as the default charset the engine may use for plain text files.
     */
    public String getTXTDefaultEncode() {
        return "GBK";
    }

    public void updateViewImages(List<Integer> viewList) {
    }

    /**
     * bottomBar is null unless something assigns it, and then this reports a height of 0.
     */
    public int getBottomBarHeight() {
        if (ObjectUtil.isNull(bottomBar)) {
            return 0;
        }
        return bottomBar.getSheetbarHeight();
    }

    public int getTopBarHeight() {
        return 0;
    }

    public void completeLayout() {

    }

    public byte getWordDefaultView() {
        return 0;
    }

    public boolean isChangePage() {
        return true;
    }

    public boolean isDrawPageNumber() {
        return true;
    }

    public boolean isIgnoreOriginalSize() {
        return false;
    }

    public void setIgnoreOriginalSize(boolean ignoreOriginalSize) {

    }

    public boolean isPopUpErrorDlg() {
        return true;
    }

    public boolean isShowFindDlg() {
        return true;
    }

    public boolean isShowPasswordDlg() {
        return true;
    }

    public boolean isShowProgressBar() {
        return true;
    }

    public boolean isShowTXTEncodeDlg() {
        return true;
    }

    public boolean isShowZoomingMsg() {
        return true;
    }

    public boolean isTouchZoom() {
        return true;
    }

    public boolean isZoomAfterLayoutForWord() {
        return true;
    }

    public void changeZoom() {
    }

    public String getAppName() {
        return getString(R.string.app_name);
    }

    /**
     * Stays at -1, because nothing in this class assigns applicationType.
     */
    public int getApplicationType() {
        return applicationType;
    }

    /**
     * Tracks a tap across engine touch callbacks. Type 0 records the start time and position, type
     * 7 clears the click flag once the finger moves more than MAX_CLICK_DISTANCE dp, and type 3
     * decides. Any other type cancels the click, and only type 3 reports the event as consumed.
     */
    public boolean onEventMethod(View view, MotionEvent event, MotionEvent event2, float x, float y, byte eventMethodType) {
        boolean result = false;
        if (eventMethodType == 0) {
            // press started
            pressStartTime = System.currentTimeMillis();
            pressedX = event.getX();
            pressedY = event.getY();
            stayedWithinClickDistance = true;
        } else if (eventMethodType == 7) {
            long pressDuration = System.currentTimeMillis() - pressStartTime;
            float pressDistance = distance(pressedX, pressedY, event.getX(), event.getY());
            // Once the flag is cleared it stays false for the rest of the gesture, even if the
            // finger comes back near the start point.
            if (stayedWithinClickDistance && pressDistance > MAX_CLICK_DISTANCE) {
                stayedWithinClickDistance = false;
            }
        } else if (eventMethodType == 3) {
            // a short press without movement toggles the system UI
            long pressDuration = System.currentTimeMillis() - pressStartTime;
            float pressDistance = distance(pressedX, pressedY, event.getX(), event.getY());
            if (stayedWithinClickDistance && pressDistance > MAX_CLICK_DISTANCE) {
                stayedWithinClickDistance = false;
            }
            // For example, a release after 400 ms and 10 dp of movement toggles the UI, while 1200
            // ms or 20 dp does not; the toggle also needs event2 to be null.
            if (pressDuration < MAX_CLICK_DURATION && stayedWithinClickDistance) {
                if (event2 == null) {
                    super.toggleSystemUI(mBottomLayout);
                }
            }
            result = true;
        } else {
            stayedWithinClickDistance = false;
        }
        return result;
    }

    /**
     * Euclidean distance in pixels, converted to dp so the click threshold feels the same on every
     * screen density.
     */
    private float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        float dist = (float) Math.sqrt(x * x + y * y);
        // At density 2.0 a 30 px move becomes 15 dp, which is not above MAX_CLICK_DISTANCE, so it
        // still counts as a click.
        return pxToDp(mContext, dist);
    }

    /**
     * This method converts a pixel value to dp, depending on device density.
     *
     * @param context Context to get resources and device specific display metrics
     * @param px      A value in pixels
     * @return A float value in dp, or 0 if the context is null
     */
    public static float pxToDp(final Context context, final float px) {
        // A null context yields 0, which onEventMethod would read as no movement at all.
        if (ObjectUtil.isNull(context)) return 0;
        return px / context.getResources().getDisplayMetrics().density;
    }

    public Object getViewBackground() {
        return ContextCompat.getColor(getActivity(), R.color.colorDocumentBackground);
    }

    /**
     * Stores the count for the jump dialog and, when the counter is enabled, shows it as text such
     * as "3 / 10", making the counter visible again if it was hidden.
     */
    public void changePage(int currentPageIndex, int pageCount) {
        totalPageCount = pageCount;
        if (ObjectUtil.isNotNull(mPageCountView) && showPageNumber) {
            if (mPageCountView.getVisibility() != View.VISIBLE) {
                mPageCountView.setVisibility(View.VISIBLE);
            }
            mPageCountView.setText(currentPageIndex + " / " + pageCount);
        }
    }

    public DialogListener getDialogListener() {
        return null;
    }

    public void setWriteLog(boolean isWriteLog) {
        writeLog = isWriteLog;
    }

    public boolean isWriteLog() {
        return writeLog;
    }

    /**
     * Uses the app-specific external files folder and falls back to internal storage when
     * getExternalFilesDir returns null, for example when external storage is unavailable.
     */
    public File getTemporaryDirectory() {
        File file = getExternalFilesDir(null);
        if (file != null) {
            return file;
        }
        return getFilesDir();
    }

    public void setThumbnail(boolean _isThumbnail) {
        isThumbnail = _isThumbnail;
    }

    public boolean isThumbnail() {
        return isThumbnail;
    }

    @Override
    public void onDestroy() {
        // Engine resources are released before the base class tears the activity down.
        dispose();
        super.onDestroy();
    }

    /**
     * Releases the engine and drops the view and window references. Handlers that check control
     * for null then do nothing, and a posted init returns early.
     */
    public void dispose() {
        isDispose = true;

        if (control != null) {
            control.dispose();
            control = null;
        }

        if (bottomBar != null) {
            bottomBar = null;
        }
        if (mContentView != null) {
            mContentView = null;
        }
        if (wm != null) {
            wm = null;
            wmParams = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (control == null) {
            return;
        }
    }

    public void initMarked() {
    }

    /**
     * Re-enables the share and print buttons that their click handlers disabled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ObjectUtil.isNotNull(mShareButton)) {
            mShareButton.setEnabled(true);
        }
        if (ObjectUtil.isNotNull(mPrintButton)) {
            mPrintButton.setEnabled(true);
        }
        if (ObjectUtil.isNull(control)) {
            return;
        }
        // The shared flag is reset before recreate, otherwise the recreated activity would see it
        // set and recreate again without end; DocsApp.isSaved is presumably set elsewhere after a
        // save so the viewer reloads the file.
        if (DocsApp.isSaved) {
            DocsApp.isSaved = false;
            ViewerTextActivity.this.recreate();
        }
    }

    /**
     * Writes the engine's bitmap as a JPEG at quality 100 into the cache tempPic folder, replacing
     * any earlier export_image.jpg; a null bitmap is ignored.
     */
    private void saveBitmapToFile(Bitmap output) {
        if (ObjectUtil.isNull(output)) {
            return;
        }
        // The folder path is worked out only on the first call and cached in tempFilePath for
        // later calls.
        if (tempFilePath == null) {
            tempFilePath = getCacheDir().getAbsolutePath();
            File file = new File(tempFilePath + File.separatorChar
                    + "tempPic");
            if (!file.exists()) {
                file.mkdir();
            }
            tempFilePath = file.getAbsolutePath();
        }
        File f = new File(tempFilePath + File.separatorChar
                + "export_image.jpg");
        try {
            // The old file is deleted and created fresh, so each export overwrites the last one.
            if (f.exists())
                f.delete();
            f.createNewFile();
            FileOutputStream out = new FileOutputStream(f);
            output.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            Logger.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Bitmap provider handed to the engine; it keeps one reusable bitmap and saves finished output
     * through saveBitmapToFile.
     */
    class OfficePictureImpl implements IOfficeToPicture {

        private Bitmap bitmap;

        public void setModeType(byte modeType) {
        }

        public byte getModeType() {
            return 1;
        }

        /**
         * A zero width or height returns null. The same size reuses the cached bitmap, so 800x600
         * twice allocates once, while a new size such as 1024x768 recycles the old bitmap and
         * allocates an RGB_565 one.
         */
        public Bitmap getBitmap(int width, int height) {
            if (width == 0 || height == 0) {
                return null;
            }
            if (bitmap == null
                    || (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            }

            return bitmap;
        }

        /**
         * The parameter shadows the cached field, so the engine's bitmap is what gets saved, not
         * necessarily the reused one.
         */
        public void callBack(Bitmap bitmap) {
            saveBitmapToFile(bitmap);
        }

        public boolean isZoom() {
            return false;
        }

        public void dispose() {
        }
    }

    class SearchViewListenerImpl implements SimpleSearchView.SearchViewListener {

        @Override
        public void onSearchViewShownAnimation() {
        }

        @Override
        public void onSearchViewClosedAnimation() {
        }

        /**
         * The bottom buttons and page counter are hidden while searching, so they do not overlap
         * the search bar.
         */
        @Override
        public void onSearchViewShown() {
            if (ObjectUtil.isNotNull(mBottomLayout)) {
                mBottomLayout.setVisibility(View.GONE);
            }
            if (ObjectUtil.isNotNull(mPageCountView)) {
                mPageCountView.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the bottom buttons again when the search closes, and the page count when the option
         * shows it.
         */
        @Override
        public void onSearchViewClosed() {
            if (ObjectUtil.isNotNull(mBottomLayout)) {
                mBottomLayout.setVisibility(View.VISIBLE);
            }
            if (ObjectUtil.isNotNull(mPageCountView) && showPageNumber) {
                mPageCountView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Both arrow handlers move through the matches only when a find handler exists, and they
         * always hide the soft keyboard so the match stays visible.
         */
        @Override
        public void onSearchPrevClicked() {
            if (ObjectUtil.isNotNull(control) && ObjectUtil.isNotNull(control.getFind())) {
                control.getFind().findBackward();
            }
            KeyboardUtil.hideKeyboard(ViewerTextActivity.this);
        }

        @Override
        public void onSearchNextClicked() {
            if (ObjectUtil.isNotNull(control) && ObjectUtil.isNotNull(control.getFind())) {
                control.getFind().findForward();
            }
            KeyboardUtil.hideKeyboard(ViewerTextActivity.this);
        }
    }

    /**
     * Runs engine searches from the search bar, both on submit and on each text change.
     */
    class SearchQueryListenerImpl implements SimpleSearchView.OnQueryTextListener {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // A null find handler means the engine cannot search yet; the user gets a warning that
            // includes the query, and the listener reports it did not handle the event.
            IFind find = getFind();
            if (ObjectUtil.isNull(find)) {
                ToastFactory.warn(mContext, String.format(getString(R.string.err_msg_find), query));
                return false;
            }
            try {
                find.find(query);
            } catch (Exception e) {
                Logger.e(Log.getStackTraceString(e));
            }
            return true;
        }

        /**
         * Searches on every keystroke, so typing "abc" runs three finds, for "a", "ab" and "abc".
         */
        @Override
        public boolean onQueryTextChange(String newText) {
            IFind find = getFind();
            if (ObjectUtil.isNull(find)) {
                // The warning is skipped for empty text, so clearing the field does not pop a
                // toast.
                if (!ObjectUtil.isEmpty(newText)) {
                    ToastFactory.warn(mContext, String.format(getString(R.string.err_msg_find), newText));
                }
                return false;
            }
            try {
                find.find(newText);
            } catch (Exception e) {
                Logger.e(Log.getStackTraceString(e));
            }
            return true;
        }

        @Override
        public boolean onQueryTextCleared() {
            // Redraws the content view after the query is cleared.
            mContentView.invalidate();
            return true;
        }
    }

}
