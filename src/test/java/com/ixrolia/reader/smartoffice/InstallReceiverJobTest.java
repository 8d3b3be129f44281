package com.ixrolia.reader.smartoffice;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sina.ACR;
import com.sina.HandleInstall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;

/** Job 6: the install receiver from the manifest records added packages; ACR answers boot. */
@RunWith(RobolectricTestRunner.class)
public class InstallReceiverJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void packageAddedBroadcastRecordsThePackageName() throws Exception {
        assertEquals(Collections.singletonList(HandleInstall.class.getName()),
                deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes"))));
        assertEquals(Collections.singleton("com.example.notes"), recorded());
    }

    @Test
    public void namesAreRecordedOnceAndRemovalMovesThemToTheUninstallSet() throws Exception {
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:COM.EXAMPLE.NOTES")));
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        assertEquals(new HashSet<>(Arrays.asList("com.example.notes", "com.example.maps")), recorded());
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:COM.example.maps")));
        assertEquals(Collections.singleton("com.example.notes"), recorded());
        assertEquals(Collections.singleton("COM.example.maps"), HandleInstall.getUninstallSet(app));

        // ACR is registered for boot and runs through the ad layer's stand-ins
        assertEquals(Collections.singletonList(ACR.class.getName()), deliver(new Intent(Intent.ACTION_BOOT_COMPLETED)));
    }

    /**
     * Delivers a broadcast as the system does to manifest receivers: a new instance of each receiver
     * the package manager resolves. (Robolectric's sendBroadcast drops the manifest filter's
     * "package" data scheme, so it would not reach HandleInstall.)
     */
    private List<String> deliver(Intent intent) throws Exception {
        List<String> names = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            names.add(info.activityInfo.name);
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        return names;
    }

    private Set<String> recorded() {
        return HandleInstall.getInstallSharePreference(app).getStringSet(HandleInstall.KEY_PACKAGE_NAME_SET, null);
    }
}
