/*
 * Builds the home screen, which shows how many cached documents exist per type, hosts the
 * recent-files and office-files child fragments, and shows a family-apps section and an ad card.
 * onCreateView binds the views. It then either fills the counts at once, when the fragment is
 * being restored, or starts LoadCacheFilesTask with this fragment as its listener, whose onFinish
 * writes the labels. Child fragments are reused by tag across recreation. onResume re-applies the
 * ad and family-apps visibility each time the screen returns. A configuration change rebuilds the
 * view by detaching and reattaching the fragment.
 */
package com.ixrolia.reader.smartoffice.ui.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixrolia.reader.smartoffice.DocsApp;
import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.models.DocType;
import com.ixrolia.reader.smartoffice.providers.DocCacheProvider;
import com.ixrolia.reader.smartoffice.service.OptionService;
import com.ixrolia.reader.smartoffice.tasks.LoadCacheFilesTask;
import com.ixrolia.reader.smartoffice.tasks.OnFinishListener;
import com.ixrolia.reader.smartoffice.ui.activities.SearchActivity;
import com.ixrolia.reader.smartoffice.ui.fragments.home.HomeOfficeFragment;
import com.ixrolia.reader.smartoffice.ui.fragments.home.HomeRecentFragment;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.views.CustomCompatTextView;
import com.luseen.logger.Logger;

import net.sjava.advancedasynctask.AdvancedAsyncTaskCompat;
import net.sjava.fabric.FabricEventLogger;

/**
 * Serves as the OnFinishListener for LoadCacheFilesTask. onFinish ignores its Boolean argument and
 * reads every count from DocCacheProvider.
 */
public class HomeFragment extends AbsBaseFragment implements OnFinishListener<Boolean> {
    /**
     * Per-type count labels are bound in onCreateView and written in onFinish. onFinish must not
     * run before onCreateView, or these fields are still null.
     */
    private CustomCompatTextView mPdfTextView, mTextTextView, mRtfTextView, mCodeTextView, mMarkupTextView, mEbookTextView;
    private View mAdView, mFamilyAppsTitle, mFamilyAppsContainer;
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    public HomeFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Records the home-screen event each time the fragment is created, passing
        // savedInstanceState along to the logger.
        FabricEventLogger.event(mContext, savedInstanceState, R.string.evt_home);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fg_home, container, false);
        mPdfTextView =rootView.findViewById(R.id.fg_home_files_pdf);
        mTextTextView =rootView.findViewById(R.id.fg_home_files_text);
        mRtfTextView =rootView.findViewById(R.id.fg_home_files_rtf);
        mMarkupTextView =rootView.findViewById(R.id.fg_home_files_markup);
        mCodeTextView =rootView.findViewById(R.id.fg_home_files_code);
        mEbookTextView =rootView.findViewById(R.id.fg_home_files_ebook);
        mFamilyAppsTitle = rootView.findViewById(R.id.fg_home_family_apps_title);
        mFamilyAppsContainer = rootView.findViewById(R.id.fg_home_family_apps_container);
        mAdView = rootView.findViewById(R.id.fg_home_ad_cardview);
        super.hideTabUI();
        // On restore, the counts are read straight from DocCacheProvider without rescanning. On a
        // fresh start, the task runs on the parallel executor and is given this fragment as its
        // callback.
        if(savedInstanceState != null){
            onFinish(true);
        }
        else{
            AdvancedAsyncTaskCompat.executeParallel(new LoadCacheFilesTask(mContext, false, this));
        }
        // The children are looked up by the same tags used in replace below, so after recreation
        // the existing instances are reused instead of being replaced by new ones.
        Fragment homeRecentFragment = findFragment("home_recent");
        Fragment homeOfficeFragment = findFragment("home_office");
        if(ObjectUtil.isNull(homeRecentFragment)){
            homeRecentFragment = HomeRecentFragment.newInstance(null);
        }
        if(ObjectUtil.isNull(homeOfficeFragment)){
            homeOfficeFragment = HomeOfficeFragment.newInstance();
        }
        FragmentTransaction txn = getChildFragmentManager().beginTransaction();
        txn.replace(R.id.fg_home_recent_view_group, homeRecentFragment,"home_recent");
        txn.replace(R.id.fg_home_office_view_group, homeOfficeFragment,"home_office");
        // The transaction runs synchronously, so both children are attached before the view is
        // returned. It also does not throw if state has already been saved.
        txn.commitNowAllowingStateLoss();
        setAdView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onFinish(Boolean result) {
        mPdfTextView.setTag(21);
        mTextTextView.setTag(22);
        mRtfTextView.setTag(23);
        mMarkupTextView.setTag(24);
        mCodeTextView.setTag(25);
        mEbookTextView.setTag(26);
        // Each label is the localized type name followed by " : " and the cached count. For
        // example, with 12 cached PDFs the PDF label ends in " : 12".
        mPdfTextView.setText(mContext.getString(R.string.lbl_pdf) + " : " + DocCacheProvider.getCachedItemCount(mContext, DocType.PDF));
        mTextTextView.setText(mContext.getString(R.string.lbl_text) + " : " + DocCacheProvider.getCachedItemCount(mContext, DocType.TEXT));
        mRtfTextView.setText(mContext.getString(R.string.lbl_rtf) + " : " + DocCacheProvider.getCachedItemCount(mContext, DocType.RTF));
        mMarkupTextView.setText(mContext.getString(R.string.lbl_markup) + " : " + DocCacheProvider.getCachedItemCount(mContext, DocType.MARKUP));
        mCodeTextView.setText(mContext.getString(R.string.lbl_code) + " : " + DocCacheProvider.getCachedItemCount(mContext, DocType.CODE));
        mEbookTextView.setText(mContext.getString(R.string.lbl_ebook) + " : " + DocCacheProvider.getCachedItemCount(mContext, DocType.EBOOK));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Detaching and reattaching makes onCreateView run again, which inflates fg_home for
            // the new configuration and restarts the load path above. Any exception here, such as
            // a commit after state is saved, is only logged.
            ft.detach(this).attach(this).commit();
        }
        catch (Exception e){
            Logger.e(Log.getStackTraceString(e));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the app-wide clicked flag is set, the ad card is hidden. Nothing in this method
        // makes it visible again.
        if(DocsApp.isAdClicked){
            mAdView.setVisibility(View.GONE);
        }
        // The family-apps option is read on every resume, so a settings change takes effect when
        // the user returns. Both views are made visible again if either one is hidden.
        if(!OptionService.newInstance(mContext).isDisplayFamilyApps()){
            mFamilyAppsTitle.setVisibility(View.GONE);
            mFamilyAppsContainer.setVisibility(View.GONE);
        }
        else {
            if (mFamilyAppsTitle.getVisibility() == View.GONE || mFamilyAppsContainer.getVisibility() == View.GONE) {
                mFamilyAppsTitle.setVisibility(View.VISIBLE);
                mFamilyAppsContainer.setVisibility(View.VISIBLE);
            }
        }
        super.showFabUI();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only the search item is handled here. It opens SearchActivity and logs the event, and
        // every other item falls through to the superclass.
        if(itemId == R.id.menu_search){
            startActivity(new Intent(mContext, SearchActivity.class));
            FabricEventLogger.event(mContext, R.string.evt_search);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onFinishedAdvertise(){
        long timePeriod = getResources().getInteger(R.integer.ad_duration); //get time period (days) between each two ads
        timePeriod = timePeriod * 24 * 60 * 60 * 1000; // turn time period to ms
        long timeStamp = System.currentTimeMillis() + timePeriod;
        try{
            OptionService.newInstance(mContext).setAdTimestamp(timeStamp);
        }
        catch(Exception ex){
            Logger.e(Log.getStackTraceString(ex));
        }
    }

    private void loadAd(){

    }
    private void setAdView(){

    }
}
