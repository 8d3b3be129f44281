/*
 * Records a file opened at a given time, reading its name, modification time and size from disk
 * when the record is created.
 */
package com.ixrolia.reader.smartoffice.models;

import android.util.Log;

import com.luseen.logger.Logger;

import java.io.File;

public class RecentItem {

  public String fileFullPath;
  public String fileName;
  public long lastModified;
  public long openTimestamp;
  public long size;

  public static RecentItem newInstance(String fileFullPath, long openTimestamp) {
    RecentItem item = new RecentItem();
    item.fileFullPath = fileFullPath;
    item.openTimestamp = openTimestamp;
    // A missing file gives 0 for both lastModified and size. A null path throws inside the try and
    // is logged, leaving fileName null.
    try {
      File f = new File(fileFullPath);
      item.fileName = f.getName();
      item.lastModified = f.lastModified();
      item.size = f.length();
    } catch (Exception e) {
      Logger.e(Log.getStackTraceString(e));
    }
    return item;
  }
}
