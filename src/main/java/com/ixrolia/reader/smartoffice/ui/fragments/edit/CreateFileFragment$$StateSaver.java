/*
 * Saves and restores the two @State string fields of CreateFileFragment, the document path and
 * name, through a Bundle. Each field goes under a key equal to its field name, and save and
 * restore must use the same keys for a value to survive recreation.
 */
package com.ixrolia.reader.smartoffice.ui.fragments.edit;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class CreateFileFragment$$StateSaver<T extends CreateFileFragment> extends Injector.Object<T> {
    private final static HashMap<String, Bundler<?>> BUNDLERS =  new HashMap<>();
    /**
     * The helper is built from this class's fully qualified name and the shared, empty bundler
     * map. The map is needed only for fields that use custom bundlers, and this class has none.
     */
    private final static InjectionHelper HELPER = new InjectionHelper("com.ixrolia.reader.smartoffice.ui.fragments.edit.CreateFileFragment$$StateSaver", BUNDLERS);

    @Override
    public void save(T target, Bundle state) {
        HELPER.putString(state, "mDocFullPath", target.mDocFullPath);
        HELPER.putString(state, "mDocName", target.mDocName);
    }

    @Override
    public void restore(T target, Bundle state) {
        // A key missing from the bundle comes back from the helper, and the field is then set to
        // whatever value it returns.
        target.mDocFullPath = HELPER.getString(state, "mDocFullPath");
        target.mDocName = HELPER.getString(state, "mDocName");
    }

}
