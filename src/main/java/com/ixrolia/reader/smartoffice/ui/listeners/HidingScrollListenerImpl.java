/*
 * Hides the speed-dial FAB while the list scrolls down and shows it again on scroll up or stop; a
 * null FAB makes both calls no-ops.
 */
package com.ixrolia.reader.smartoffice.ui.listeners;

import io.github.kobakei.materialfabspeeddial.FabSpeedDial;

public class HidingScrollListenerImpl extends HidingScrollListener {

    private FabSpeedDial mFab;

    public HidingScrollListenerImpl(FabSpeedDial fabSpeedDial) {
        this.mFab = fabSpeedDial;
    }

    @Override
    public void onHide() {
        if (mFab == null) return;
        if (mFab.isOpeningMenu()) mFab.closeMenu();
        mFab.hide();
    }

    @Override
    public void onShow() {
        if (mFab == null) return;
        mFab.show();
    }
}
