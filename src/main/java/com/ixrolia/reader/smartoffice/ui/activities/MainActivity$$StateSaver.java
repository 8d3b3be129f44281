/*
 * Saves and restores MainActivity's lastIdentifier under the key "lastIdentifier" in the state
 * Bundle. The parent saver handles the inherited fields first, both when saving and when
 * restoring, through a static InjectionHelper shared by all instances.
 */
package com.ixrolia.reader.smartoffice.ui.activities;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;

import java.util.HashMap;

@SuppressWarnings("unchecked")
public class MainActivity$$StateSaver<T extends MainActivity> extends AbsBaseActivity$$StateSaver<T>
{

	private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<>();
	private static final InjectionHelper HELPER = new InjectionHelper("com.ixrolia.reader.smartoffice.ui.activities.MainActivity$$StateSaver", BUNDLERS);

	@Override
	public void save(T target, Bundle state)
	{
		super.save(target, state);
		HELPER.putInt(state, "lastIdentifier", target.lastIdentifier);
	}

	@Override
	public void restore(T target, Bundle state)
	{
		super.restore(target, state);
		target.lastIdentifier = HELPER.getInt(state, "lastIdentifier");
	}

}
