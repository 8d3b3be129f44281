/*
 * Base fragment that opts every subclass into the options menu and hides the host's tab layout on
 * attach. It gives subclasses helpers for RecyclerView setup, action bar titles built from a file
 * path, child fragment replacement and toggling system UI. mContext is set in onAttach and cast to
 * AppCompatActivity when titles are set, so those helpers assume that kind of host. View lookups
 * go through getActivity and return early when the fragment is detached.
 */
package com.ixrolia.reader.smartoffice.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.ui.activities.AbsBaseActivity;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.luseen.logger.Logger;

import java.io.File;

public class AbsBaseFragment extends Fragment {
    public static final int EXTRA_REVEAL_CENTER_PADDING = 40;

    /**
     * Public and non-final, so a write from anywhere changes the value every user of the class
     * sees.
     */
    public static int CLOUD_ITEM_COUNT  = 100;

    public Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets subclasses add items through onCreateOptionsMenu.
        super.setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;

        // getActivity can be null, so the lookup is skipped then. The view may also be absent from
        // the host layout, hence the second check.
        Activity hostActivity = getActivity();
        if(hostActivity == null) return;

        View tabLayout = hostActivity.findViewById(R.id.recycler_tab_layout);
        if(tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same hiding as in onAttach, for subclasses to call again after attach.
     */
    protected void hideTabUI() {
        Activity hostActivity = getActivity();
        if(hostActivity == null) return;

        View tabLayout = hostActivity.findViewById(R.id.recycler_tab_layout);
        if(tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    protected void showFabUI() {
        Activity hostActivity = getActivity();
        if(hostActivity == null) return;

        View fab = hostActivity.findViewById(R.id.fab);
        if(fab != null) {
            fab.setVisibility(View.VISIBLE);
        }
    }

    // for recycler view
    protected void initView(@NonNull Context context, @NonNull RecyclerView recyclerView,
                          @NonNull RecyclerView.Adapter adapter, final int column) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // A column above 1 gives a grid; 1, 0 or a negative value gives a vertical list.
        LinearLayoutManager layoutManager = getLayoutManager(context, column);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }


    /**
     * The return type is LinearLayoutManager because GridLayoutManager extends it, so either
     * choice fits.
     */
    protected LinearLayoutManager getLayoutManager(Context context, final int column) {
        LinearLayoutManager layoutManager;
        if(column > 1) {
            layoutManager = new GridLayoutManager(context, column);
        } else {
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        }
        return layoutManager;
    }

    protected void setActionBarTitleNSubtitle(String currentPath) {
        // An empty path leaves the action bar untouched.
        if (ObjectUtil.isEmpty(currentPath)) {
            return;
        }

        try {
            File file = new File(currentPath);
            // A path that does not exist gives an empty title but still sets the subtitle.
            String title = file.exists() ? file.getName() : "";

            ActionBar actionBar = ((AppCompatActivity) mContext).getSupportActionBar();
            actionBar.setTitle(title);
            // Strips the external storage root for display. For example,
            // "/storage/emulated/0/Docs/a.pdf" with root "/storage/emulated/0" becomes
            // "/Docs/a.pdf". A path not written in the root's canonical form is shown whole.
            String subTitle = currentPath.replace(Environment.getExternalStorageDirectory().getCanonicalPath(), "");
            actionBar.setSubtitle(subTitle);
        } catch (Exception e) {
            // Logs an IOException from getCanonicalPath, a failed cast or a missing action bar. A
            // failure after setTitle leaves the new title beside the old subtitle.
            Logger.e(Log.getStackTraceString(e));
        }
    }

    protected void setActionBarTitleColor() {
        // Needs an AppCompatActivity host whose action bar has a non-null title; the whole title
        // is turned green.
        Spannable text = new SpannableString(((AppCompatActivity) getActivity())
                .getSupportActionBar().getTitle().toString());
        text.setSpan(new ForegroundColorSpan(Color.GREEN), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(text);
    }

    /**
     * Find fragment by tag in the Fragment Manager
     * @param tag the TAG assigned to the Fragment
     * @return a <code>Fragment</code>
     */
    protected Fragment findFragment(@NonNull String tag) {
        FragmentManager fm = getChildFragmentManager();
        return fm.findFragmentByTag(tag);
    }

    /**
     * Replace the fragment at the specified container id
     * @param replaceFragmentObj the fragment class
     * @param containerID the containerId on the layout
     */
    protected void replaceFragment(@NonNull Fragment replaceFragmentObj, int containerID,
                                   String tagName, boolean addToBackStack) {
        // Uses the child manager, so containerID must belong to this fragment's own view.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction
                = fragmentManager.beginTransaction();

        // A null or empty tag adds the fragment without a tag, so findFragment cannot find it
        // later.
        if(TextUtils.isEmpty(tagName)) {
            fragmentTransaction.replace(containerID, replaceFragmentObj);
        } else {
            fragmentTransaction.replace(containerID, replaceFragmentObj, tagName);
        }

        if(addToBackStack) {
            // a transaction that goes on the back stack cannot be committed now
            fragmentTransaction.addToBackStack(tagName).commitAllowingStateLoss();
            return;
        }
        // Runs synchronously, so the new fragment is in place when this method returns. The
        // state-loss variant also allows the call after the state was saved.
        fragmentTransaction.commitNowAllowingStateLoss();
    }


    /**
     * Toggle system UI
     */
    protected void toggleSystemUI() {
        toggleSystemUI(null);
    }

    /**
     * Forwards only when the host is an AbsBaseActivity. With any other host, or when detached,
     * nothing happens.
     */
    protected void toggleSystemUI(View rootUI) {
        FragmentActivity fragmentActivity = getActivity();

        if(fragmentActivity instanceof AbsBaseActivity) {
            AbsBaseActivity baseActivity = (AbsBaseActivity) fragmentActivity;
            baseActivity.toggleSystemUI(rootUI);
        }
    }
}
