// Plain stand-in for the sign-in cloud storage services (OneDrive, Box): an account's documents are the files of a folder on this machine.
package com.ixrolia.reader.smartoffice.clouds;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The folder is named by a system property (smartoffice.cloud.onedrive, smartoffice.cloud.box) and
 * defaults to a folder named after the service under the external storage directory.
 */
public class CloudDrive {
    public static final CloudDrive ONE_DRIVE = new CloudDrive("OneDrive", "smartoffice.cloud.onedrive");
    public static final CloudDrive BOX = new CloudDrive("Box", "smartoffice.cloud.box");

    private final String mName;
    private final String mSetting;

    private CloudDrive(String name, String setting) {
        mName = name;
        mSetting = setting;
    }

    public String getName() {
        return mName;
    }

    public File getRoot() {
        String folder = System.getProperty(mSetting);
        if (folder != null && !folder.isEmpty()) {
            return new File(folder);
        }
        return new File(Environment.getExternalStorageDirectory(), mName);
    }

    /** The account's documents, every file under its folder, by name. */
    public List<File> listDocuments() {
        List<File> files = new ArrayList<>();
        collect(getRoot(), files);
        File[] sorted = files.toArray(new File[0]);
        Arrays.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return f1.getName().compareToIgnoreCase(f2.getName());
            }
        });
        return Arrays.asList(sorted);
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isHidden()) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                files.add(child);
            }
        }
    }
}
