/*
 * Copies the three @State fields of a RecentFragment into a Bundle and back through the state
 * library's InjectionHelper, so the sort order, sort key and column count survive when the
 * fragment is recreated.
 */
package com.ixrolia.reader.smartoffice.ui.fragments;

import android.os.Bundle;

import com.ixrolia.reader.smartoffice.models.SortType;
import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class RecentFragment$$StateSaver<T extends RecentFragment> extends Injector.Object<T> {

    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
    private static final InjectionHelper HELPER = new InjectionHelper(
            "com.ixrolia.reader.smartoffice.ui.fragments.RecentFragment$$StateSaver", BUNDLERS);

    @Override
    public void save(T target, Bundle state) {
        HELPER.putInt(state, "columnCount", target.columnCount);
        HELPER.putString(state, "mSortKey", target.mSortKey);
        HELPER.putSerializable(state, "mSortType", target.mSortType);
    }

    @Override
    public void restore(T target, Bundle state) {
        target.columnCount = HELPER.getInt(state, "columnCount");
        target.mSortKey = HELPER.getString(state, "mSortKey");
        // The keys must match the ones used in save, and the stored Serializable is cast back to
        // SortType.
        target.mSortType = (SortType) HELPER.getSerializable(state, "mSortType");
    }
}
