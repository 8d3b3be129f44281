/*
 * Copies the four @State fields of OfficeTabDocsFragment into a Bundle and back, each under its
 * own field name, so the fragment's doc type, sort key, sort type and column count survive being
 * recreated.
 */
package com.ixrolia.reader.smartoffice.ui.fragments;

import android.os.Bundle;

import com.ixrolia.reader.smartoffice.models.DocType;
import com.ixrolia.reader.smartoffice.models.SortType;
import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class OfficeTabDocsFragment$$StateSaver<T extends OfficeTabDocsFragment> extends Injector.Object<T> {


    /**
     * Stays empty because every field here uses a built-in Bundle type and needs no custom
     * Bundler.
     */
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

    private static final InjectionHelper HELPER = new InjectionHelper("com.ixrolia.reader.smartoffice.ui.fragments.OfficeTabDocsFragment$$StateSaver", BUNDLERS);

    @Override
    public void save(T target, Bundle state) {
        HELPER.putInt(state, "columnCount", target.columnCount);
        HELPER.putSerializable(state, "mDocType", target.mDocType);
        HELPER.putString(state, "mSortKey", target.mSortKey);
        HELPER.putSerializable(state, "mSortType", target.mSortType);
    }

    @Override
    public void restore(T target, Bundle state) {
    // Reads the same keys that save writes, so renaming a field means changing both methods; the
    // Serializable values are cast back to their enum types.
    target.columnCount = HELPER.getInt(state, "columnCount");
    target.mDocType = (DocType)HELPER.getSerializable(state, "mDocType");
    target.mSortKey = HELPER.getString(state, "mSortKey");
    target.mSortType = (SortType)HELPER.getSerializable(state, "mSortType");
    }
}
