// Plain stand-in for the document engine: control of the presentation view (one slide).
package com.evtavo.office.pg.control;

import android.graphics.Bitmap;
import android.view.View;

import com.evtavo.office.system.IControl;
import com.evtavo.office.system.IFind;
import com.evtavo.office.system.IMainFrame;

public class PGControl implements IControl {

    private final IMainFrame frame;
    private Presentation presentation;

    public PGControl(IMainFrame frame, Presentation presentation) {
        this.frame = frame;
        this.presentation = presentation;
    }

    public int getPageCount() {
        return 1;
    }

    /**
     * Shows slide index (0-based) and reports it to the frame.
     */
    public void showSlidePage(int index) {
        if (presentation == null || index < 0 || index >= getPageCount()) {
            return;
        }
        presentation.scrollTo(0, 0);
        frame.changePage(index + 1, getPageCount());
    }

    /**
     * Slide slideNumber (1-based) as a picture, or null.
     */
    public Bitmap slideToImage(int slideNumber) {
        Presentation shown = presentation;
        return shown != null ? shown.slideToImage(slideNumber) : null;
    }

    @Override
    public View getView() {
        return presentation;
    }

    @Override
    public IFind getFind() {
        return presentation;
    }

    @Override
    public void actionEvent(int actionID, Object obj) {
    }

    @Override
    public Object getActionValue(int actionID, Object obj) {
        return null;
    }

    @Override
    public void dispose() {
        presentation = null;
    }
}
