/*
 * Keeps the RTF viewer's document path across fragment recreation. save writes the path into the
 * Bundle under the key "mDocFullPath" and restore reads it back from that same key. Both go
 * through one InjectionHelper that the static block builds with an empty bundler map.
 */
package com.ixrolia.reader.smartoffice.ui.fragments.view;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class ViewRtfFragment$$StateSaver<T extends ViewRtfFragment> extends Injector.Object<T> {
    private static final HashMap<String, Bundler<?>> BUNDLERS;
    private static final InjectionHelper HELPER;

    public void save(T target, Bundle state) {
        HELPER.putString(state, "mDocFullPath", target.mDocFullPath);
    }

    public void restore(T target, Bundle state) {
        target.mDocFullPath = HELPER.getString(state, "mDocFullPath");
    }

    static {
        BUNDLERS = new HashMap();
        // The helper is keyed by this saver's class name, and the map it gets is empty, so no
        // custom Bundler is registered here.
        HELPER = new InjectionHelper("com.ixrolia.reader.smartoffice.ui.fragments.view.ViewRtfFragment$$StateSaver", BUNDLERS);
    }
}
