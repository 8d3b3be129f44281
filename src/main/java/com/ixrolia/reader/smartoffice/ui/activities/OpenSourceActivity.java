/*
 * Shows the open-source license list as a fragment in the main content container, using the
 * license label as both title and tag. An existing fragment with that title is reused; otherwise
 * the library builder creates one that shows the app icon, version and name.
 */
package com.ixrolia.reader.smartoffice.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ixrolia.reader.smartoffice.R;
import com.mikepenz.aboutlibraries.LibsBuilder;

public class OpenSourceActivity extends AbsBaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getString(R.string.lbl_open_source_license);
        super.setActionBarTitle(title, true);

        Fragment fragment = findFragment(title);

        if(fragment == null) {
            LibsBuilder builder = new LibsBuilder();
            builder = builder.withAboutIconShown(true);
            builder = builder.withAboutVersionShown(true);
            builder = builder.withAboutAppName(getString(R.string.app_name));
            fragment = builder.supportFragment();
        }

        // Unlike the calls in MainActivity, this overload takes no color argument.
        replaceFragment(fragment, R.id.activity_main_content, title, title, false);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_main;
    }

    @Override
    protected int getToolbarResourceId() {
        return R.id.main_toolbar;
    }
}
