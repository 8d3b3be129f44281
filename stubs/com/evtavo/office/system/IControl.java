// Plain stand-in for the document engine: what the main control and the per-kind controls share.
package com.evtavo.office.system;

import android.view.View;

public interface IControl {

    View getView();

    IFind getFind();

    void actionEvent(int actionID, Object obj);

    Object getActionValue(int actionID, Object obj);

    void dispose();
}
