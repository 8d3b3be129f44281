package com.ixrolia.reader.smartoffice.views;

import com.mikepenz.materialdrawer.model.DividerDrawerItem;

/**
 * The drawer's divider line.
 */
public class NDividerDrawerItem extends DividerDrawerItem {
}
