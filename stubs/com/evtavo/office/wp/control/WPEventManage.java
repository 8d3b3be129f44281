// Plain stand-in for the document engine: touch handling of the word view; the stand-in shows no links.
package com.evtavo.office.wp.control;

import android.view.MotionEvent;

public class WPEventManage {

    public boolean isLinkClicked(MotionEvent event) {
        return false;
    }
}
