/*
 * Holds one MediaStore entry that stays read-only after creation. The factory stores the given id
 * and path, then reads the file's name, size and modification time from disk. Getters expose all
 * five values, and toString prints them for logging.
 */
package com.ixrolia.reader.smartoffice.models;

import java.io.File;

public class MediaStoreItem extends AbsModel {

  private String mediaId;
  private String mediaName;
  private String mediaPath;
  private long lastModified;
  private long size;

  public static MediaStoreItem newInstance(String mediaId, String mediaPath) {
    MediaStoreItem item = new MediaStoreItem();
    item.mediaId = mediaId;
    item.mediaPath = mediaPath;
    // File.length and lastModified return 0 for a missing file instead of throwing. A null path
    // makes the File constructor throw, which is caught here, leaving mediaName null and both
    // longs at 0.
    try {
      File file = new File(mediaPath);
      item.mediaName = file.getName();
      item.size = file.length();
      item.lastModified = file.lastModified();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return item;
  }

  public String getMediaId() {
    return mediaId;
  }

  public String getMediaName() {
    return mediaName;
  }

  public String getMediaPath() {
    return mediaPath;
  }

  public long getLastModified() {
    return lastModified;
  }

  public long getSize() {
    return size;
  }

  @Override
  public String toString() {
    return "MediaStoreItem{"
        + "mediaId='"
        + mediaId
        + '\''
        + ", mediaName='"
        + mediaName
        + '\''
        + ", mediaPath='"
        + mediaPath
        + '\''
        + ", lastModified="
        + lastModified
        + ", size="
        + size
        + '}';
  }
}
