/*
 * Saves and restores the fragment's document path in a Bundle under the key "mDocFullPath", so a
 * recreated ViewEPubFragment reopens the same file. Save and restore must use the same key.
 */
package com.ixrolia.reader.smartoffice.ui.fragments.view;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class ViewEPubFragment$$StateSaver<T extends ViewEPubFragment>
        extends Injector.Object<T> {
    /**
     * Stays empty, so the helper only handles the plain String put and get used below.
     */
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
    private static final InjectionHelper HELPER =
            new InjectionHelper("com.ixrolia.reader.smartoffice.ui.fragments.view.ViewEPubFragment$$StateSaver", BUNDLERS);

    @Override
    public void save(T obj, Bundle state) {
        HELPER.putString(state, "mDocFullPath", obj.mDocFullPath);
    }

    @Override
    public void restore(T obj, Bundle savedInstanceState) {
        obj.mDocFullPath = HELPER.getString(savedInstanceState, "mDocFullPath");
    }
}
