/*
 * Saves SearchGroupFragment's tab titles and query into a Bundle under the keys "mTitles" and
 * "query", and reads them back into the same fields.
 */
package com.ixrolia.reader.smartoffice.ui.search;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

/** Generated state saver, don't modify */
public class SearchGroupFragment$$StateSaver<T extends SearchGroupFragment> extends Injector.Object<T> {
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

    private static final InjectionHelper HELPER = new InjectionHelper("com.ixrolia.reader.smartoffice.ui.search.SearchGroupFragment$$StateSaver", BUNDLERS);

    @Override public void save(T target, Bundle state) {
        HELPER.putStringArray(state, "mTitles", target.mTitles);
        HELPER.putString(state, "query", target.query);
    }

    /**
     * Restoring assigns both fields directly, so the query comes back even though newInstance does
     * not put it in the fragment's arguments.
     */
    @Override public void restore(T target, Bundle state) {
        target.mTitles = HELPER.getStringArray(state, "mTitles");
        target.query = HELPER.getString(state, "query");
    }
}
