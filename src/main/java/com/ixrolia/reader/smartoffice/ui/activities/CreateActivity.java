/*
 * Hosts a file-creation screen and picks its fragment from the "type" extra: 1 gives an HTML
 * editor, and any other value gives a generic file editor. An optional "path" extra is passed to
 * whichever fragment is chosen. The fragment is placed only after storage permissions are
 * confirmed, through the base class's permission flow.
 */
package com.ixrolia.reader.smartoffice.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.ui.fragments.edit.CreateFileFragment;
import com.ixrolia.reader.smartoffice.ui.fragments.edit.CreateHtmlFragment;
import com.sina.BuildFlags;

public class CreateActivity extends AbsBaseActivity  {
    private String mEditFilePath;
    /**
     * Defaults to 0, which selects CreateFileFragment. Only 1 selects CreateHtmlFragment.
     */
    private int typeNumber = 0;

    public static Intent newIntent(Context context, int type) {
        Intent intent = new Intent(context, CreateActivity.class);
        intent.putExtra("type", type);
        return intent;
    }
    /**
     * Use this overload to open an existing file; the single-argument overload leaves "path"
     * absent, so mEditFilePath is null.
     */
    public static Intent newIntent(Context context,int type, String path) {
        Intent intent = new Intent(context, CreateActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("path", path);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BuildFlags.init(this);
        super.setActionBarTitle(getString(R.string.lbl_create), true);
        // Keep the screen on while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        typeNumber = getIntent().getIntExtra("type", 0);
        mEditFilePath = getIntent().getStringExtra("path");
        // Calls onPermissionAccepted right away if access is already granted. Otherwise that call
        // is deferred until onRequestPermissionsResult reports the grant.
        super.checkPermission();
    }

    @Override
    public void onPermissionAccepted(Bundle savedInstanceState) {
        String title = getString(R.string.lbl_create);
        Fragment content = super.findFragment(title);

        // A fragment tagged with the title (for example, one restored after recreation) is reused,
        // not replaced by a new instance.
        if (content == null)
            if (typeNumber==1){
                content = CreateHtmlFragment.newInstance(mEditFilePath);
            } else {
                content = CreateFileFragment.newInstance(mEditFilePath);
            }
        // Not added to the back stack, so Back leaves the activity instead of popping the
        // fragment.
        super.replaceFragment(content,R.id.activity_view_content,  title, title,false);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_view;
    }

    @Override
    protected int getToolbarResourceId() {
        return R.id.main_toolbar;
    }
}
