/*
 * Saves and restores the activity's mVisible flag in a Bundle under the key "mVisible", following
 * the state library's Injector contract. The recreated activity thus remembers whether its bars
 * were hidden.
 */
package com.ixrolia.reader.smartoffice.ui.activities;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class AbsBaseActivity$$StateSaver<T extends AbsBaseActivity> extends Injector.Object<T>
{
    /**
     * Stays empty, because the only saved field is a primitive boolean that needs no custom
     * Bundler.
     */
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private static final InjectionHelper HELPER = new InjectionHelper("com.ixrolia.reader.smartoffice.ui.activities.AbsBaseActivity$$StateSaver",
            BUNDLERS);

    @SuppressWarnings("unchecked")
    @Override
    public void save(T target, Bundle bundle)
    {
        HELPER.putBoolean(bundle, "mVisible", target.mVisible);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void restore(T target, Bundle bundle)
    {
        // Overwrites the field's default of true with the saved value.
        target.mVisible = HELPER.getBoolean(bundle, "mVisible");
    }
}
