/*
 * Copies ViewActivity's full-screen flag and file path into a Bundle and back under the keys
 * "isFullScreen" and "mFilePath". The base activity's saver runs first in both directions. A
 * restored non-empty path is what lets ViewActivity skip intent parsing after recreation.
 */
package com.ixrolia.reader.smartoffice.ui.activities;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;

import java.util.HashMap;

/**
 * GENERATED CODE - DO NOT MODIFY!
 */
public class ViewActivity$$StateSaver<T extends ViewActivity> extends AbsBaseActivity$$StateSaver<T> {
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private static final InjectionHelper HELPER = new InjectionHelper("com.ixrolia.reader.smartoffice.ui.activities.ViewActivity$$StateSaver", BUNDLERS);

    @Override
    public void save(T target, Bundle state) {
        super.save(target, state);
        HELPER.putBoolean(state, "isFullScreen", target.isFullScreen);
        HELPER.putString(state, "mFilePath", target.mFilePath);
    }

    @Override
    public void restore(T target, Bundle state) {
        super.restore(target, state);
        // A missing key yields the helper's default for that type rather than an error.
        target.isFullScreen = HELPER.getBoolean(state, "isFullScreen");
        target.mFilePath = HELPER.getString(state, "mFilePath");
    }
}
