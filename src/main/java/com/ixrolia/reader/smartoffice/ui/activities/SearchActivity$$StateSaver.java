/*
 * Copies SearchActivity's tab titles and last submitted query into a Bundle and back under the
 * fixed keys "mTitles" and "query". The base activity's saver runs first in both directions, so
 * inherited state is handled before these fields. The keys in save and restore must stay
 * identical, or a restored field comes back null.
 */
package com.ixrolia.reader.smartoffice.ui.activities;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;

import java.util.HashMap;

/**
 * GENERATED CODE - DO NOT MODIFY!
 */
public class SearchActivity$$StateSaver<T extends SearchActivity> extends AbsBaseActivity$$StateSaver<T> {
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private static final InjectionHelper HELPER = new InjectionHelper("com.ixrolia.reader.smartoffice.ui.activities.SearchActivity$$StateSaver", BUNDLERS);

    @Override
    public void save(T target, Bundle state) {
        // The parent call must stay first so the base activity's state lands in the same bundle
        // before the fields here.
        super.save(target, state);
        HELPER.putStringArray(state, "mTitles", target.mTitles);
        HELPER.putString(state, "query", target.query);
    }

    @Override
    public void restore(T target, Bundle state) {
        super.restore(target, state);
        // A key absent from the bundle leaves the field with whatever the helper returns for a
        // missing entry.
        target.mTitles = HELPER.getStringArray(state, "mTitles");
        target.query = HELPER.getString(state, "query");
    }
}
