// Plain stand-in for the document engine: keeps the pen/eraser mode the screen chooses (the stand-in draws no callouts).
package com.evtavo.office.system;

public class CalloutManager {

    private int drawingMode;

    /**
     * 0 none, 1 pen, 2 eraser.
     */
    public void setDrawingMode(int drawingMode) {
        this.drawingMode = drawingMode;
    }
}
