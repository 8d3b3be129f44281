// Plain stand-in for the document engine: control of the spreadsheet view (one page showing the file's text).
package com.evtavo.office.ss.control;

import android.graphics.Bitmap;
import android.view.View;

import com.evtavo.office.common.PageView;
import com.evtavo.office.system.IControl;
import com.evtavo.office.system.IFind;

public class SSControl implements IControl {

    private PageView sheet;

    public SSControl(PageView sheet) {
        this.sheet = sheet;
    }

    /**
     * A width x height picture of the sheet at zoom, or null.
     */
    public Bitmap getThumbnail(int width, int height, float zoom) {
        PageView shown = sheet;
        return shown != null ? shown.thumbnail(width, height, zoom) : null;
    }

    @Override
    public View getView() {
        return sheet;
    }

    @Override
    public IFind getFind() {
        return sheet;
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
        sheet = null;
    }
}
