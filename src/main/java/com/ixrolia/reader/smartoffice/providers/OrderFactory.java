/*
 * Builds ORDER BY clauses on date_modified. A positive limit appends a LIMIT, so 20 gives
 * "date_modified DESC LIMIT 20", while zero or a negative limit gives no limit.
 */
package com.ixrolia.reader.smartoffice.providers;

public class OrderFactory {

  public static String createOrderDesc() {
    return createOrderDesc(0);
  }

  public static String createOrderDesc(int limit) {
    if (limit <= 0) {
      return "date_modified" + " DESC ";
    } else {
      return "date_modified" + " DESC LIMIT " + limit;
    }
  }

  public static String createOrderAsc() {
    return "date_modified" + " ASC";
  }
}
