// Plain stand-in for the document engine: the bar of sheet buttons under a spreadsheet (the stand-in has one sheet).
package com.evtavo.office.ss.sheetbar;

import android.content.Context;
import android.view.View;

public class SheetBar extends View {

    private int focusSheetIndex;

    public SheetBar(Context context) {
        super(context);
    }

    public void setFocusSheetButton(int index) {
        focusSheetIndex = index;
        invalidate();
    }

    public int getSheetbarHeight() {
        return getHeight();
    }
}
