/*
 * Holds a titled group with parallel lists of item names and counts; the factory stores both lists
 * as given, without copying them or checking that their lengths match.
 */
package com.ixrolia.reader.smartoffice.models;

import java.util.ArrayList;

public class OfficeItem {

  public String title;
  public ArrayList<String> itemNames;
  public ArrayList<Integer> itemCounts;

  public static OfficeItem newInstance(
      String title, ArrayList<String> itemNames, ArrayList<Integer> itemCounts) {
    OfficeItem item = new OfficeItem();
    item.title = title;
    item.itemNames = itemNames;
    item.itemCounts = itemCounts;
    return item;
  }
}
