/*
 * Shows the settings screen: sets the action bar title, then places a SettingsExtFragment in the
 * main content container under a tag equal to that title. Reusing the tag lets an existing
 * fragment be found again instead of duplicated.
 */
package com.ixrolia.reader.smartoffice.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.ui.fragments.SettingsExtFragment;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;

public class SettingsActivity extends AbsBaseActivity {

    public static Intent newIntent(final Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_main;
    }

    @Override
    protected int getToolbarResourceId() {
        return R.id.main_toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getString(R.string.lbl_settings);
        super.setActionBarTitle(title, true);

        // The localized title doubles as the fragment tag, so an instance already registered under
        // it (for example after recreation) is reused, and changing the string resource changes
        // the lookup key.
        Fragment fragment = super.findFragment(title);

        if (ObjectUtil.isNull(fragment)) {
            fragment = SettingsExtFragment.newInstance();
        }

        super.replaceFragment(fragment, R.id.activity_main_content, title, title, false);
    }
}
