package com.ixrolia.reader.smartoffice.views;

import com.mikepenz.materialdrawer.model.SectionDrawerItem;

/**
 * The drawer's section title.
 */
public class NSectionDrawerItem extends SectionDrawerItem {
}
