package com.ixrolia.reader.smartoffice.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.PermissionUtil;
import com.evernote.android.state.State;
import com.mikepenz.materialdrawer.Drawer;
import com.evtavo.office.system.IFind;
import com.evtavo.office.system.MainControl;

/**
 * This class is inherited by the {@link Activity} classes of the application.
 *
 *<p>This parent Activity is used to show the ActionBar/Toolbar, Drawer,
 * and inflating the main content of subclass Activities.
 *
 */

public abstract class AbsBaseActivity extends AppCompatActivity {

    static final int PERMISSION_REQUEST = 11020;


    protected Toolbar mToolbar;
    protected Drawer mDrawer;
    protected Context mContext;
    @State
    public boolean mVisible = true;
    public static final int EXTRA_REVEAL_CENTER_PADDING = 40;
    protected boolean inAppCreated;
    protected Bundle savedInstanceState;


    /**
     * Toolbar resource required by subclasses.
     * Subclass Activities must implement this method to supply the Toolbar.
     *
     * @return Id of the Toolbar
     */
    protected abstract int getToolbarResourceId();

    /**
     * Layout resource required by subclasses.
     * Subclass Activities must implement this method to supply the XML Layout Resource File Id.
     *
     * @return Id of the layout to be shown on the screen
     */
    protected abstract int getLayoutResourceId();

    public String[] getPermissions() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }


    /**
     * Initialise the activity with the instance variables. This method will
     * discover views and initialise objects.
     *
     * @param savedInstanceState Saved state of the Activity.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        mContext = this;
        setContentView(getLayoutResourceId());
        // Get the Toolbar and set it as action Bar
        final View toolbarView = this.findViewById(this.getToolbarResourceId());

        if (ObjectUtil.isNotNull(toolbarView)) {
            mToolbar = (Toolbar) toolbarView;
            this.setSupportActionBar(mToolbar);
        }
        this.setReferrerInfo();
    }

    private void setReferrerInfo() {
        final Uri referrer = ActivityCompat.getReferrer(this);
        if(ObjectUtil.isNotNull(referrer) && "android-app://com.ixrolia.reader.smartoffice".equals(referrer.toString()))
        {
            inAppCreated = true;
        }
    }

    /**
     * Handles the Home/Up button by going back.
     *
     * @param item Selected MenuItem from the Toolbar.
     * @return boolean Value to highlight the MenuItem.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set the title of the Activity.
     *
     * @param title Title to be set with the Toolbar.
     */
    public void setActionBarTitle(@NonNull final String title, final boolean showDrawerIcon) {
       setActionBarTitle(title,0,showDrawerIcon);
    }
    public void setActionBarTitle(@NonNull final String title,final int iconColorResourceId, final boolean showDrawerIcon) {
        // Set the title, if one is provided
        final ActionBar actionBar = this.getSupportActionBar();
        if (!ObjectUtil.isNull(actionBar) && !ObjectUtil.isEmpty(title)) {
            if (showDrawerIcon) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(title);
            if(iconColorResourceId!=0){
                int color = ContextCompat.getColor(mContext,iconColorResourceId);
                if(mDrawer!=null)
                    mDrawer.getActionBarDrawerToggle().getDrawerArrowDrawable().setColor(color);
            }
        }
    }

    /**
     * Set Window Animations to the activity context
     *
     */
    protected void setWindowAnimations()
    {
        final Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.slide);
        this.getWindow().setExitTransition(transition);
    }

    protected boolean isNeedPermission()
    {
        if(PermissionUtil.isNeedPermissionCheck(mContext,getPermissions()))
        {
            return true;
        }
        return false;
    }

    protected void checkPermission(){
        final String[] appPermissions = getPermissions();
        if (!(PermissionUtil.isNeedPermissionCheck(mContext, appPermissions))) {
            onPermissionAccepted(savedInstanceState);
        } else {
            ActivityCompat.requestPermissions(this, appPermissions, PERMISSION_REQUEST);

        }
    }
    protected void checkPermission(String appPermission){
        if (!(PermissionUtil.isNeedPermissionCheck(mContext, appPermission))) {
            onPermissionAccepted(savedInstanceState);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{appPermission}, PERMISSION_REQUEST);
        }
    }

    protected void onPermissionAccepted(Bundle savedInstanceState){
        // Subclasses override this to continue once the permissions are granted.
    }




    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final java.lang.String[] permissions, @NonNull final int[] grantResults) {

        if (!(PermissionUtil.isNeedCheckAgain(grantResults))) {
            onPermissionAccepted(savedInstanceState);
        } else {
            new MaterialDialog.Builder(this)
                    .content(getString(R.string.msg_permission_desc))
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .negativeText(R.string.lbl_cancel)
                    .positiveText(R.string.lbl_check)
                    .onPositive((dialog, which) ->
                            ((Activity) mContext)
                                    .startActivityForResult(
                                            AbsBaseActivity.getSettingIntent(mContext),
                                            PERMISSION_REQUEST))
                    .onNegative(
                            (dialog, which) -> finish())
                    .build()
                    .show();
        }
    }


    private static Intent getSettingIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + context.getPackageName()));
    }

    /**
     * Find a fragment by its tag using the FragmentManager.
     *
     * @param tag Tag of the fragment used to save and retrieve it.
     */
    protected Fragment findFragment(@NonNull final String tag) {
        return this.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Replace the fragment in the container layout.
     *
     * @param fragmentToAdd The fragment to be added into the container.
     * @param containerId   Id of the container.
     * @param title         Title of the Fragment to be shown in the ActionBar
     * @param tag           Tag of the fragment which should be used to save it.
     * @param addToBackStack Add to the Fragment backStack.
     */
    protected void replaceFragment(@NonNull final Fragment fragmentToAdd, final int containerId,
                                   final String title, final String tag,
                                   final boolean addToBackStack) {
        AbsBaseActivity.this.replaceFragment(fragmentToAdd,containerId,title,0,tag,
                addToBackStack);
    }
    protected void replaceFragment(@NonNull final Fragment fragmentToAdd, final int containerId,
                                   final String title, final int iconColorResourceId, final String tag,
                                   final boolean addToBackStack) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (ObjectUtil.isEmpty(tag)){
            transaction.replace(containerId, fragmentToAdd);
        } else {
            transaction.replace(containerId, fragmentToAdd,tag);

        }
        if (addToBackStack && ObjectUtil.isNotEmpty(tag)) {
            transaction.addToBackStack(tag);
        }
        if (ObjectUtil.isNotEmpty(title)){
            if(iconColorResourceId>0)
            {
                this.setActionBarTitle(title, iconColorResourceId,false);
            }
            else{
                this.setActionBarTitle(title,false);
            }
        }
        transaction.commitNowAllowingStateLoss();
    }


    protected void hideSystemUI() {
        // Hides the system bars in sticky immersive mode.

        final View decorView = this.getWindow().getDecorView();
        int visibilityValue = decorView.getSystemUiVisibility();
        visibilityValue |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        visibilityValue |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        visibilityValue |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        visibilityValue |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        visibilityValue |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        visibilityValue |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        visibilityValue |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        this.mVisible = false;
        decorView.setSystemUiVisibility(visibilityValue);
    }

    protected void showSystemUI() {

        // Shows the system bars by removing the flags set in hideSystemUI().
        final View decorView = this.getWindow().getDecorView();
        int visibilityValue = decorView.getSystemUiVisibility();
        visibilityValue &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        visibilityValue &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
        visibilityValue &= ~View.SYSTEM_UI_FLAG_IMMERSIVE;
        visibilityValue &= ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        visibilityValue &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        visibilityValue &= ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        visibilityValue &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        this.mVisible = true;
        decorView.setSystemUiVisibility(visibilityValue);
    }

    public void toggleSystemUI() {
        toggleSystemUI(null);
    }
    public void toggleSystemUI(View toolbar) {

        // Shows or hides the action bar, the toolbar container, the given view and the system bars.
        final ActionBar actionBar = this.getSupportActionBar();
        View appBarLayout = findViewById(R.id.toolbar_container);
        if (this.mVisible) {
            if (!(ObjectUtil.isNull(actionBar))) {
                actionBar.hide();
            }
            if (!(ObjectUtil.isNull(appBarLayout))) {
                appBarLayout.setVisibility(View.GONE);
            }
            if (!(ObjectUtil.isNull(toolbar))) {
                toolbar.setVisibility(View.GONE);
            }
            this.hideSystemUI();

        } else {
            if (!(ObjectUtil.isNull(actionBar))) {
                actionBar.show();
            }
            if (!(ObjectUtil.isNull(appBarLayout))) {
                appBarLayout.setVisibility(View.VISIBLE);
            }
            if (!(ObjectUtil.isNull(toolbar))) {
                toolbar.setVisibility(View.VISIBLE);
            }
            this.showSystemUI();

        }
    }

    protected IFind getFind(MainControl mainControl){
        if(mainControl == null)
            return null;
        return mainControl.getFind();
    }

}
