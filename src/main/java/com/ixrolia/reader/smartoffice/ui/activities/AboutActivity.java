package com.ixrolia.reader.smartoffice.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.ui.fragments.AboutFragment;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;

/**
 * This class is a {@link Context#startActivity(Intent) Activity} which shows the AboutFragment
 * in the {@link R.id#activity_main_content} container.
 */

public class AboutActivity extends AbsBaseActivity {

    /**
     * Create an intent for an activity of this type.
     *
     * @param context The context of the application package implementing the activity.
     * @return Created intent.
     */
    public static Intent newIntent(final Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getString(R.string.lbl_about);
        super.setActionBarTitle(title,true);
        Fragment content = super.findFragment(title);
        super.replaceFragment((ObjectUtil.isNull(content) ? AboutFragment.newInstance(new
                AboutFragment()) : content), R.id.activity_main_content,  title, title,false);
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
