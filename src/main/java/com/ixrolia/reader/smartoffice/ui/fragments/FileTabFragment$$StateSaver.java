/*
 * Writes FileTabFragment's mMenuType and tabPosition into a Bundle under fixed keys and reads them
 * back with the same keys.
 */
package com.ixrolia.reader.smartoffice.ui.fragments;

import android.os.Bundle;

import com.ixrolia.reader.smartoffice.models.MenuType;
import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class FileTabFragment$$StateSaver<T extends FileTabFragment> extends Injector.Object<T> {
  private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();

  private static final InjectionHelper HELPER = new InjectionHelper("com.ixrolia.reader.smartoffice.ui.fragments.FileTabFragment$$StateSaver", BUNDLERS);

  @Override
  public void save(T target, Bundle state) {
    // The menu type decides which pages FileTabFragment builds, so it must survive recreation for
    // the same tabs to reappear.
    HELPER.putSerializable(state, "mMenuType", target.mMenuType);
    HELPER.putInt(state, "tabPosition", target.tabPosition);
  }

  @Override
  public void restore(T target, Bundle state) {
    target.mMenuType = (MenuType) HELPER.getSerializable(state, "mMenuType");
    target.tabPosition = HELPER.getInt(state, "tabPosition");
  }
}
