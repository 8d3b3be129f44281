/*
 * Hosts the main screen: a navigation drawer, a speed-dial button and one content container whose
 * fragment is looked up and swapped by its title. Drawer item identifiers drive navigation:
 * identifiers below 100 pick a content fragment and are remembered in lastIdentifier, while larger
 * ones start another activity or app. Home-screen views call onClickView, which either selects a
 * drawer item or shows a file fragment on a chosen tab. lastIdentifier is the shared state, with
 * -1 meaning home; the back press, showHome and the drawer listener all read or reset it. File
 * loading and the home fragment wait for onPermissionAccepted.
 */
package com.ixrolia.reader.smartoffice.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.actors.ImageToPdfActor;
import com.ixrolia.reader.smartoffice.models.MenuType;
import com.ixrolia.reader.smartoffice.tasks.LoadCacheFilesTask;
import com.ixrolia.reader.smartoffice.ui.activities.clouds.BoxNetActivity;
import com.ixrolia.reader.smartoffice.ui.activities.clouds.OneDriveActivity;
import com.ixrolia.reader.smartoffice.ui.drawer.DrawerMenuItemFactory;
import com.ixrolia.reader.smartoffice.ui.drawer.IConDrawableFactory;
import com.ixrolia.reader.smartoffice.ui.fragments.FileTabFragment;
import com.ixrolia.reader.smartoffice.ui.fragments.HomeFragment;
import com.ixrolia.reader.smartoffice.ui.fragments.OfficeTabFragment;
import com.ixrolia.reader.smartoffice.ui.fragments.RecentFragment;
import com.ixrolia.reader.smartoffice.utils.AppCheckUtils;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.ToastFactory;
import com.ixrolia.reader.smartoffice.utils.file.FileUtil;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.evernote.android.state.State;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.sina.A;
import com.sina.ZAndroidSDK;

import io.github.kobakei.materialfabspeeddial.FabSpeedDial;

import java.util.List;

import net.sjava.advancedasynctask.AdvancedAsyncTaskCompat;
import net.sjava.fabric.FabricEventLogger;

@SuppressWarnings("unused")
public class MainActivity extends AbsBaseActivity {
    @State public int lastIdentifier = -1;
    /**
     * Set from outside to ask for a drawer rebuild; onResume consumes it once.
     */
    public static boolean forceRefresh;
    /**
     * False until the first onStart, so the permission check already made in onCreate is not
     * repeated on that first start.
     */
    boolean onStarted = false;
    private FabSpeedDial mFab;
    /**
     * True for three seconds after the first back press on home; a second press in that window
     * exits.
     */
    private boolean isExit = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate, since Android needs it set before any views
        // are created.
        super.setTheme(R.style.DocAppTheme);
        super.onCreate(savedInstanceState);
        ZAndroidSDK.init(this);

        A.f(this);
        mFab = findViewById(R.id.fab);

        setFabMenu();

        setWindowAnimations();

        // Builds the drawer with the current lastIdentifier so that entry is highlighted.
        initDrawer(savedInstanceState, lastIdentifier);

        // Nothing is shown here directly; the file loading and home fragment happen in
        // onPermissionAccepted.
        super.checkPermission();
    }

    /**
     * Maps the speed-dial items: the two create items open CreateActivity with mode 0 or 1, and
     * the scan item starts a single-image picker whose result arrives in onActivityResult.
     */
    private void setFabMenu() {
        mFab.inflateMenu(R.menu.fab_menu);

        mFab.addOnMenuItemClickListener((fab, label, itemId) ->{
            if (R.id.menu_create== itemId) {

                FabricEventLogger.event(this, R.string.evt_create_pdf_text);
                startActivity(CreateActivity.newIntent(mContext, 0));

            } else if (R.id.menu_create_html == itemId) {

                FabricEventLogger.event(this, R.string.evt_create_html);
                startActivity(CreateActivity.newIntent(mContext, 1));

            } else if (R.id.menu_create_scan == itemId) {

                FabricEventLogger.event(this, R.string.evt_create_pdf_with_image);

                // Arrow tint for the picker toolbar, resolved against the current theme.
                int color = ResourcesCompat.getColor(getResources(), R.color.colorMenuItemIcon, getTheme());

                ImagePicker.create(this)
                        .returnMode(ReturnMode.ALL)
                        .folderMode(false)
                        .toolbarImageTitle(getString(R.string.lbl_tab_select_image))
                        .toolbarArrowColor(color)
                        .single()
                        .start();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();

        // The first start only sets the flag; each later start, such as returning from another
        // activity, rechecks permission if it is still needed.
        if (onStarted && isNeedPermission()) {
            super.checkPermission();
        } else {
            onStarted = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(forceRefresh){
            // Cleared before rebuilding, so later resumes skip the rebuild until the flag is set
            // again.
            forceRefresh = false;
            refreshMenu();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_search){
            startActivity(SearchActivity.newIntent(mContext));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void refreshMenu() {
        // No saved state is passed; the current section stays highlighted because lastIdentifier
        // is reselected.
        initDrawer(null, lastIdentifier);
    }

    @Override
    public void onPermissionAccepted(Bundle savedInstanceState) {
        // Loads the cached file lists on a parallel executor and then shows home, so each
        // permission grant does both.
        AdvancedAsyncTaskCompat.executeParallel(new LoadCacheFilesTask(this, true, null));

        showHome();
    }

    @Override
    @SuppressLint("CheckResult")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only picker results are handled here; super still receives every result afterwards.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            List<Image> images = ImagePicker.getImages(data);
            // A cancelled or empty pick returns; only the first image is used because the picker
            // was set to single.
            if(ObjectUtil.isEmpty(images)) return;

            final Image image = images.get(0);

            String message = mContext.getString(R.string.lbl_filename_without_ext);
            String imageName = FileUtil.getSimpleFileName(image.getName());

            // Asks for the PDF name, prefilled with the picked image's name from
            // getSimpleFileName; input is limited to 1-100 characters, and autoDismiss is off so
            // the dialog closes only when dismissed explicitly.
            new MaterialDialog.Builder(this)
                    .title(R.string.lbl_create_a_pdf)
                    .canceledOnTouchOutside(false)
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .inputRangeRes(1, 100, R.color.md_red_400)
                    .autoDismiss(false)
                    .negativeText(R.string.lbl_cancel)
                    .positiveText(R.string.lbl_create)
                    .onNegative((dialog, which) -> dialog.dismiss())
                    .input(message, imageName, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            // An empty name shows a warning and leaves the dialog open for another
                            // try.
                            if(input.length() == 0){
                                ToastFactory.show(mContext, R.string.err_msg_input_filename);
                                return;
                            }
                            // The finally block closes the dialog even if the conversion throws.
                            try {
                                new ImageToPdfActor(mContext, image, input.toString()).act();
                            } finally {
                                if(dialog != null)
                                    dialog.dismiss();
                            }
                        }
                    })
                    .show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // Back handling runs in order: close the drawer, close the speed-dial menu, return from a
        // section to home, and only on home use the double-press exit.
        if (ObjectUtil.isNotNull(mDrawer) && mDrawer.isDrawerOpen()) {
            mDrawer.closeDrawer();
            return;
        }

        if (mFab != null && mFab.isOpeningMenu()) {
            mFab.closeMenu();
            return;
        }

        if (lastIdentifier != -1) {

            // Clears the drawer highlight before showing home; for example from section 21 one
            // press returns home, the next shows the toast and a third within 3 s exits.
            mDrawer.setSelectionAtPosition(-1);
            lastIdentifier = -1;
            showHome();

        } else {

            if (!isExit) {
                ToastFactory.show(this, R.string.msg_close_app);
                isExit = true;
                // The flag resets after 3000 ms, so a press after that shows the toast again
                // instead of exiting.
                new Handler().postDelayed(() -> isExit = false, 3000);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Builds a new drawer on each call and replaces mDrawer; the header view is inflated with no
     * parent because the drawer builder attaches it.
     */
    private void initDrawer(Bundle savedInstanceState, int lastIdentifier) {
        View headerView = LayoutInflater.from(this).inflate(R.layout.drawer_header, null);
        View iv = headerView.findViewById(R.id.header_iv);
        //open home view
        iv.setOnClickListener(v-> {
            // The header image works as a home button, but only while the drawer is open.
            if (mDrawer.isDrawerOpen()) {
                mDrawer.closeDrawer();
                // Position -1 clears the selection so no section stays highlighted on home.
                mDrawer.setSelectionAtPosition(-1);
                showHome();
            }
        });

        ImageButton btnSettings = headerView.findViewById(R.id.header_settings);
        btnSettings.setImageDrawable(IConDrawableFactory.getSettingsDrawable(mContext));
        btnSettings.setOnClickListener(v -> {
            mDrawer.closeDrawer();
            startActivity(SettingsActivity.newIntent(MainActivity.this));
        });

        mDrawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(mToolbar)
                .withHeader(headerView)
                .withFooterDivider(false)
                .withFooter(R.layout.drawer_bottom)
                .withActionBarDrawerToggle(true)
                .withCloseOnClick(true)
                .withOnDrawerItemClickListener(new OnDrawerClickListener(savedInstanceState))
                .withOnDrawerListener(new Drawer.OnDrawerListener() {
                    @Override
                    public void onDrawerOpened(View view) {}
                    @Override
                    public void onDrawerSlide(View view, float v) {}
                    @Override
                    public void onDrawerClosed(View view) {}
                }).build();

        // Items are added after build because the factory receives the drawer itself; selecting
        // lastIdentifier afterwards restores the highlight.
        mDrawer.addItems(DrawerMenuItemFactory.createDrawerItems(this, mDrawer));
        mDrawer.setSelection(lastIdentifier);
        mDrawer.getRecyclerView().setVerticalScrollBarEnabled(false);
    }

    /**
     * Reuses the home fragment found by its title or creates one, and resets lastIdentifier so
     * back presses treat the screen as home.
     */
    private void showHome() {

        String title = getString(R.string.lbl_home);
        Fragment fragment = findFragment(title);
        if(ObjectUtil.isNull(fragment)) {
            fragment = HomeFragment.newInstance();
        }

        lastIdentifier = -1;
        replaceFragment(fragment, R.id.activity_main_content, title, R.color.accent, title, false);
    }

    /**
     * Selects a drawer item by identifier; what appears depends on the drawer click listener.
     */
    public void onClickMenu(int menuItemId){
        this.mDrawer.setSelection(menuItemId);
    }
    /**
     * The plain PDF and markup cards only select drawer items 21 and 22. The text, RTF, code and
     * ebook cards select the same item and then show the shared tab fragment on tab 1 or 2,
     * reusing it and switching its tab if it already exists.
     */
    public void onClickView(View view) {
        if (R.id.fg_home_files_pdf == view.getId()) {

            mDrawer.setSelection(21L);

        } else if(R.id.fg_home_files_text == view.getId()) {

            // The second argument makes the drawer also run its click listener; this branch then
            // moves the file fragment to tab 1.
            mDrawer.setSelection(21L, true);
            String title = getString(R.string.lbl_pdf_text_rtf);
            Fragment fragment = findFragment(title);

            if(fragment == null) {
                fragment = FileTabFragment.newInstance(MenuType.PDF_TEXT_RTF, 1);
            } else {
                ((FileTabFragment)fragment).selectTab(1);
            }

            replaceFragment(fragment, R.id.activity_main_content, title, R.color.file_pdf, title, false);

        } else if(R.id.fg_home_files_rtf == view.getId()) {

            mDrawer.setSelection(21L, true);

            String title = getString(R.string.lbl_pdf_text_rtf);
            Fragment fragment = findFragment(title);

            if(fragment == null) {
                fragment = FileTabFragment.newInstance(MenuType.PDF_TEXT_RTF, 2);
            } else {
                ((FileTabFragment)fragment).selectTab(2);
            }
            replaceFragment(fragment, R.id.activity_main_content, title, R.color.file_pdf, title, false);

        } else if(R.id.fg_home_files_markup == view.getId()) {

            mDrawer.setSelection(22L);

        } else if(R.id.fg_home_files_code == view.getId()) {

            mDrawer.setSelection(22L, true);
            String title = getString(R.string.lbl_markup_code_ebook);
            Fragment fragment = findFragment(title);

            if(fragment == null) {
                fragment = FileTabFragment.newInstance(MenuType.MARKUP_CODE_EBOOK, 1);
            } else {
                ((FileTabFragment)fragment).selectTab(1);
            }
            replaceFragment(fragment, R.id.activity_main_content, title, R.color.file_epub, title, false);

        } else if(R.id.fg_home_files_ebook == view.getId()) {

            mDrawer.setSelection(22L, true);

            String title = getString(R.string.lbl_markup_code_ebook);
            Fragment fragment = findFragment(title);

            if(fragment == null) {
                fragment = FileTabFragment.newInstance(MenuType.MARKUP_CODE_EBOOK, 2);
            } else {
                ((FileTabFragment)fragment).selectTab(2);
            }
            replaceFragment(fragment, R.id.activity_main_content, title, R.color.file_epub, title, false);

        } else if (R.id.home_storage_services_google_drive == view.getId()) {

            startGoogleDrive();

        } else if (R.id.home_storage_services_onedrive == view.getId()) {
            // Storage and app cards log an event, then open an activity or an installed app by its
            // package name.
            FabricEventLogger.event(this, R.string.evt_storages_onedrive);
            startActivity(OneDriveActivity.newIntent(this));

        } else if (R.id.home_storage_services_box == view.getId()) {
            FabricEventLogger.event(this, R.string.evt_storages_box);
            startActivity(BoxNetActivity.newIntent(this));

        } else if(R.id.home_family_apps_openoffice_cardview == view.getId()) {

            FabricEventLogger.event(this, R.string.evt_apps_open_office_viewer);
            AppCheckUtils.openApp(mContext, "net.sjava.openofficeviewer");

        } else if(R.id.home_family_apps_fm_cardview == view.getId()) {

            FabricEventLogger.event(this, R.string.evt_apps_nfiles);
            AppCheckUtils.openApp(mContext, "net.sjava.file");

        } else if(R.id.home_family_apps_barcode_cardview == view.getId()) {

            FabricEventLogger.event(this, R.string.evt_apps_qr_barcode);
            AppCheckUtils.openApp(mContext, "net.sjava.barcode");

        } else if(R.id.home_family_apps_sale_cardview == view.getId()) {

            FabricEventLogger.event(this, R.string.evt_apps_apps_sale);
            AppCheckUtils.openApp(mContext, "net.sjava.salesapp");

        }

    }


    /**
     * Opens the Drive app by its package name through AppCheckUtils.
     */
    private void startGoogleDrive() {
        AppCheckUtils.openApp(mContext, "com.google.android.apps.docs");
    }


    /**
     * Handles drawer clicks by identifier: identifiers 9 to 22 show content fragments in the main
     * container, 101 to 103 open storage services, and 1001 and 1002 open settings and about.
     */
    class OnDrawerClickListener  implements Drawer.OnDrawerItemClickListener{
        private Bundle savedInstanceState = null;

        public OnDrawerClickListener(Bundle saveInstanceState) {
            this.savedInstanceState = saveInstanceState;
        }

        @Override
        public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
            if(ObjectUtil.isNull(drawerItem)) return false;
            long identifier = drawerItem.getIdentifier();
            // Only content items are remembered: clicking 21 stores 21, while clicking 1001 leaves
            // lastIdentifier unchanged so the section state is unaffected.
            if(identifier < 100L){
                lastIdentifier = (int)identifier;
            }
            if(identifier == 9L){ // recent
                String title = getString(R.string.lbl_recent);
                Fragment fragment = findFragment(title);

                if(fragment == null){
                    fragment = RecentFragment.newInstance();
                }

                // Only the recent entry tints the toolbar's drawer arrow with its section color.
                mDrawer.getActionBarDrawerToggle().getDrawerArrowDrawable().setColor(ContextCompat.getColor(mContext, R.color.recent));
                replaceFragment(fragment, R.id.activity_main_content, title, R.color.recent, title, false);
            } else if(identifier == 11L){ // Microsoft Office
                String title = getString(R.string.lbl_microsoft);
                Fragment fragment = findFragment(title);

                if(fragment == null){
                    fragment = OfficeTabFragment.newInstance(MenuType.MS_OFFICE);
                }

                replaceFragment(fragment, R.id.activity_main_content, title, R.color.office_ms, title, false);
            }else if(identifier == 12L){ // open libre office
                String title = getString(R.string.lbl_open_libre);
                Fragment fragment = findFragment(title);

                if(fragment == null){
                    fragment = OfficeTabFragment.newInstance(MenuType.OPEN_LIBRE_OFFICE);
                }

                replaceFragment(fragment, R.id.activity_main_content, title, R.color.office_open_libre, title, false);
            }else if(identifier == 13L){
                String title = getString(R.string.lbl_hancom);
                Fragment fragment = findFragment(title);

                if(fragment == null){
                    fragment = OfficeTabFragment.newInstance(MenuType.HANCOM_OFFICE);
                }

                replaceFragment(fragment, R.id.activity_main_content, title, R.color.office_hancom, title, false);
            }  else if (identifier == 21L){ // pdf
                //file show to default tab
                String title = getString(R.string.lbl_pdf_text_rtf);
                Fragment fragment = findFragment(title);

                if(fragment == null){
                    // Tab 0 is the default here; the home-screen shortcuts pass 1 or 2 instead.
                    fragment = FileTabFragment.newInstance(MenuType.PDF_TEXT_RTF, 0);
                }

                replaceFragment(fragment, R.id.activity_main_content, title, R.color.file_pdf, title, false);
            }else if (identifier == 22L){ // Ebook markup and code
                //file show to default tab
                String title = getString(R.string.lbl_markup_code_ebook);
                Fragment fragment = findFragment(title);

                if(fragment == null){
                    fragment = FileTabFragment.newInstance(MenuType.MARKUP_CODE_EBOOK, 0);
                }

                replaceFragment(fragment, R.id.activity_main_content, title, R.color.file_epub, title, false);
            }else if(identifier == 101L){
                startGoogleDrive();
            }else if(identifier == 102L){
                Intent intent = OneDriveActivity.newIntent(MainActivity.this);
                startActivity(intent);
            }else if(identifier == 103L){
                Intent intent = BoxNetActivity.newIntent(MainActivity.this);
                startActivity(intent);
            }else if(identifier == 1001L){
                Intent intent = SettingsActivity.newIntent(MainActivity.this);
                startActivity(intent);
            }else if(identifier == 1002L){
                Intent intent = AboutActivity.newIntent(MainActivity.this);
                startActivity(intent);
            }

            // Returning false leaves the click to the drawer's default handling, which closes the
            // drawer because close-on-click is set.
            return false;
        }

    }

    /**
     * The base activity uses this layout and toolbar id.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_main;
    }

    @Override
    protected int getToolbarResourceId() {
        return R.id.main_toolbar;
    }
}
