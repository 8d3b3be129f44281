// Plain stand-in for the document engine: the presentation view, one slide showing the file's text.
package com.evtavo.office.pg.control;

import android.content.Context;
import android.graphics.Bitmap;

import com.evtavo.office.common.PageView;
import com.evtavo.office.system.IMainFrame;

public class Presentation extends PageView {

    private static final float SLIDE_RATIO = 3f / 4f;

    public Presentation(Context context, IMainFrame frame, String text) {
        super(context, frame, text);
    }

    /**
     * 0-based; the stand-in has one slide.
     */
    public int getCurrentIndex() {
        return 0;
    }

    /**
     * Slide slideNumber (1-based) as a 4:3 picture, or null when there is no such slide.
     */
    public Bitmap slideToImage(int slideNumber) {
        return slideNumber == 1 ? pageImage(SLIDE_RATIO) : null;
    }
}
