/*
 * Copies the fragment's document path into a Bundle on save and reads it back on restore, under
 * the key "mDocFullPath", through one helper that is built once when the class loads.
 */
package com.ixrolia.reader.smartoffice.ui.fragments.view;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class ViewPdfFragment$$StateSaver<T extends ViewPdfFragment> extends Injector.Object<T> {
   private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();
   private static final InjectionHelper HELPER;

   static {
      HELPER = new InjectionHelper("com.ixrolia.reader.smartoffice.ui.fragments.view.ViewPdfFragment$$StateSaver", BUNDLERS);
   }

   public ViewPdfFragment$$StateSaver() {
   }

   @Override
   public void restore(T target, Bundle state) {
      // This key must match the one written in save, or the restored path will not be the one that
      // was saved.
      target.mDocFullPath = HELPER.getString(state, "mDocFullPath");
   }

   @Override
   public void save(T target, Bundle state) {
      HELPER.putString(state, "mDocFullPath", target.mDocFullPath);
   }
}
