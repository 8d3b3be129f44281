/*
 * Keeps the Markdown viewer's file path across instance-state round trips with the android-state
 * library. save puts mDocFullPath into the Bundle under "mDocFullPath", and restore assigns the
 * value stored under that key back to the field, so the two keys must stay identical.
 */
package com.ixrolia.reader.smartoffice.ui.fragments.view;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class ViewMarkDownFragment$$StateSaver<T extends ViewMarkDownFragment> extends Injector.Object<T> {

    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

    private static final InjectionHelper HELPER = new InjectionHelper("com.ixrolia.reader.smartoffice.ui.fragments.view.ViewMarkDownFragment$$StateSaver", BUNDLERS);

    @Override
    public void save(T target, Bundle state) {
        HELPER.putString(state, "mDocFullPath", target.mDocFullPath);
    }

    @Override
    public void restore(T target, Bundle state) {
        target.mDocFullPath = HELPER.getString(state, "mDocFullPath");
    }
}
