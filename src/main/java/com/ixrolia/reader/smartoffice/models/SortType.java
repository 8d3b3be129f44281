/*
 * Six sort orders, each with a two-character code. The first digit picks name (0), date (1) or
 * size (2), and the second picks ascending (1) or descending (2), so "21" means SIZE_ASC.
 */
package com.ixrolia.reader.smartoffice.models;

public enum SortType {
  NAME_ASC,
  NAME_DESC,
  DATE_ASC,
  DATE_DESC,
  SIZE_ASC,
  SIZE_DESC;

  /**
   * equals is called on the literal, so a null sortValue does not throw; it and any unknown code,
   * such as "13", fall through to DATE_DESC.
   */
  public static SortType getSortType(String sortValue) {
    SortType t;
    if ("01".equals(sortValue)) {
      t = SortType.NAME_ASC;
    } else if ("02".equals(sortValue)) {
      t = SortType.NAME_DESC;
    } else if ("11".equals(sortValue)) {
      t = SortType.DATE_ASC;
    } else if ("12".equals(sortValue)) {
      t = SortType.DATE_DESC;
    } else if ("21".equals(sortValue)) {
      t = SortType.SIZE_ASC;
    } else if ("22".equals(sortValue)) {
      t = SortType.SIZE_DESC;
    } else {
      t = SortType.DATE_DESC;
    }
    return t;
  }

  /**
   * Inverse of getSortType. A null argument matches no branch and yields "12", so every result
   * parses back to a valid constant.
   */
  public static String getSortValue(SortType t) {
    String sortValue = null;
    if (t == SortType.NAME_ASC) {
      sortValue = "01";
    } else if (t == SortType.NAME_DESC) {
      sortValue = "02";
    } else if (t == SortType.DATE_ASC) {
      sortValue = "11";
    } else if (t == SortType.DATE_DESC) {
      sortValue = "12";
    } else if (t == SortType.SIZE_ASC) {
      sortValue = "21";
    } else if (t == SortType.SIZE_DESC) {
      sortValue = "22";
    } else {
      sortValue = "12";
    }
    return sortValue;
  }
}
