package com.ixrolia.reader.smartoffice.models;

import java.io.File;

/**
 * A document row of the media store: its id, names, full path (data), mime type, date and size.
 */
public class DocItem extends AbsModel {

  private long id;
  private String title;
  private String displayName;
  private String data;
  private String mimeType;
  private long dateModified;
  private long size;

  public static DocItem newInstance(long id, String title, String displayName, String data,
      String mimeType, long dateModified, long size) {
    DocItem item = new DocItem();
    item.id = id;
    item.title = title;
    item.data = data;
    item.mimeType = mimeType;
    item.dateModified = dateModified;
    item.size = size;
    // older media stores leave the display name empty, the sort by name needs one
    item.displayName = (displayName == null || displayName.isEmpty()) ? item.getFileName() : displayName;
    return item;
  }

  public long getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getData() {
    return data;
  }

  public String getMimeType() {
    return mimeType;
  }

  public long getDateModified() {
    return dateModified;
  }

  public long getSize() {
    return size;
  }

  // the file name of the full path
  public String getFileName() {
    if (data == null) {
      return null;
    }
    return new File(data).getName();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof DocItem)) {
      return false;
    }
    DocItem other = (DocItem) o;
    return data == null ? other.data == null : data.equals(other.data);
  }

  @Override
  public int hashCode() {
    return data == null ? 0 : data.hashCode();
  }

  @Override
  public String toString() {
    return "DocItem{id=" + id + ", title='" + title + '\'' + ", displayName='" + displayName + '\''
        + ", data='" + data + '\'' + ", mimeType='" + mimeType + '\'' + ", dateModified="
        + dateModified + ", size=" + size + '}';
  }
}
