/*
 * Supplies the media store file columns, building the array once and returning that same shared
 * instance on every later call.
 */
package com.ixrolia.reader.smartoffice.providers;

public class ProjectionFactory {
  private static String[] fileProjection;

  public static String[] createFileProjection() {
    if (fileProjection != null) return fileProjection;
    return fileProjection = new String[]{
        "_id",
        "title",
        "_display_name",
        "_data",
        "mime_type",
        "date_modified",
        "_size"
    };
  }
}
