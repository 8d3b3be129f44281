// Plain stand-in for the document engine: receiver of a picture of the shown document.
package com.evtavo.office.common;

import android.graphics.Bitmap;

public interface IOfficeToPicture {

    void dispose();

    /**
     * A bitmap of the given size for the engine to draw into, or null.
     */
    Bitmap getBitmap(int width, int height);

    /**
     * Called with the bitmap once the engine has drawn into it.
     */
    void callBack(Bitmap bitmap);

    boolean isZoom();

    byte getModeType();

    void setModeType(byte modeType);
}
