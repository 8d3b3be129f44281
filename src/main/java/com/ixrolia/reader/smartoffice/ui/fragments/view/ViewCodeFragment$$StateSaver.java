/*
 * Saves and restores the fragment's document path across recreation through a Bundle entry keyed
 * "mDocFullPath". save copies the field into the state through the shared helper, and restore
 * assigns it back onto the fragment.
 */
package com.ixrolia.reader.smartoffice.ui.fragments.view;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class ViewCodeFragment$$StateSaver<T extends ViewCodeFragment> extends Injector.Object<T> {
  private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final InjectionHelper HELPER = new InjectionHelper(
          "com.ixrolia.reader.smartoffice.ui.fragments.view.ViewCodeFragment$$StateSaver", BUNDLERS);

  @Override
  public void save(T target, Bundle state) {
    HELPER.putString(state, "mDocFullPath", target.mDocFullPath);
  }

  @Override
  public void restore(T target, Bundle state) {
    target.mDocFullPath = HELPER.getString(state, "mDocFullPath");
  }
}
