/*
 * Saves and restores HomeOfficeFragment's single @State field, the integer list values. It is
 * written to a Bundle under the key "values" and read back under the same key.
 */
package com.ixrolia.reader.smartoffice.ui.fragments.home;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class HomeOfficeFragment$$StateSaver<T extends HomeOfficeFragment> extends Injector.Object<T> {
    /**
     * No custom bundlers are registered, so the map stays empty and the helper uses its built-in
     * integer-list handling.
     */
    private final static HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private final static InjectionHelper HELPER = new InjectionHelper("com.ixrolia.reader.smartoffice.ui.fragments.home.HomeOfficeFragment$$StateSaver", BUNDLERS);

    @Override
    public void save(T target, Bundle state) {
        HELPER.putIntegerArrayList(state, "values", target.values);
    }

    @Override
    public void restore(T target, Bundle state) {
        target.values = HELPER.getIntegerArrayList(state, "values");
    }
}
