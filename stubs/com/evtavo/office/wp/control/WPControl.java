// Plain stand-in for the document engine: control of the word view (one page).
package com.evtavo.office.wp.control;

import android.graphics.Bitmap;
import android.view.View;

import com.evtavo.office.system.IControl;
import com.evtavo.office.system.IFind;
import com.evtavo.office.system.IMainFrame;

public class WPControl implements IControl {

    private static final int SWITCH_PAGE_LAYOUT = 0x30000001;

    private final IMainFrame frame;
    private Word word;

    public WPControl(IMainFrame frame, Word word) {
        this.frame = frame;
        this.word = word;
    }

    public int getPageCount() {
        return 1;
    }

    /**
     * Shows page index (0-based) and reports it to the frame.
     */
    public void showPageView(int index) {
        if (word == null || index < 0 || index >= getPageCount()) {
            return;
        }
        word.scrollTo(0, 0);
        frame.changePage(index + 1, getPageCount());
    }

    /**
     * Page pageNumber (1-based) as a picture, or null.
     */
    public Bitmap getPageImage(int pageNumber) {
        Word shown = word;
        return shown != null ? shown.pageToImage(pageNumber) : null;
    }

    @Override
    public View getView() {
        return word;
    }

    @Override
    public IFind getFind() {
        return word;
    }

    @Override
    public void actionEvent(int actionID, Object obj) {
        if (actionID == SWITCH_PAGE_LAYOUT && word != null) {
            word.switchRootType();
        }
    }

    @Override
    public Object getActionValue(int actionID, Object obj) {
        return null;
    }

    @Override
    public void dispose() {
        word = null;
    }
}
