/*
 * Lists the documents of CloudDrive.ONE_DRIVE on the shared cloud list screen; newIntent builds
 * the intent that opens it.
 */
package com.ixrolia.reader.smartoffice.ui.activities.clouds;

import android.content.Context;
import android.content.Intent;

import com.ixrolia.reader.smartoffice.clouds.CloudDrive;

public class OneDriveActivity extends CloudDriveActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, OneDriveActivity.class);
    }

    @Override
    protected CloudDrive getDrive() {
        return CloudDrive.ONE_DRIVE;
    }
}
