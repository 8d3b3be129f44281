/*
 * Keeps two sets of package names in private shared preferences, updated from package broadcasts:
 * packages added and packages removed. onReceive takes the name from the intent data; an add
 * records it in the install set, while a removal deletes it from the install set and records it in
 * the uninstall set. Both sets use the same key in separate preference files. Names are compared
 * ignoring case, so each set holds one spelling of a name. Reinstalling a package does not take it
 * out of the uninstall set.
 */
package com.sina;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class HandleInstall extends BroadcastReceiver {

	public static final String INSTALL_PREFERENCE		= "install_preference";
	public static final String UNINSTALL_INFO_PREFERENCE="uninstall_info_preference";
	public static final String KEY_PACKAGE_NAME_SET	= "key_package_name_set";

	/**
	 * Handles package install or uninstall.
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {

		// Package broadcasts carry a data URI of the form package:name, and its scheme-specific
		// part is the name; an intent without data would throw here.
		String packageName = getPackageName(intent);

		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) && !TextUtils.isEmpty(packageName)) {
			Logger2.LOGI("Install", packageName);
			if (!TextUtils.isEmpty(packageName)) {
				saveInstallPackageName(context, packageName);

			}
		}
		// An app update also broadcasts a removal followed by an add, so an updated package ends
		// up back in the install set and also in the uninstall set.
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && !TextUtils.isEmpty(packageName)) {
			Logger2.LOGI("Uninstall", packageName);
			if (!TextUtils.isEmpty(packageName)) {

				removeFromC(context, packageName);
			}
		}
	}

	/**
	 * Deletes every case-insensitive match from the install set and writes it back, then adds the
	 * name to the uninstall set even when no install set was stored.
	 */
	private void removeFromC(Context context, String package_name) {
		Set<String> packageInstalled = getInstallSharePreference(context).getStringSet(KEY_PACKAGE_NAME_SET, null);

		if (packageInstalled != null) {
			// The stored set must not be modified in place
			packageInstalled = new HashSet<String>(packageInstalled);
			Iterator<String> packNames = packageInstalled.iterator();
			while (packNames.hasNext()) {
				if (packNames.next().equalsIgnoreCase(package_name)) {
					// Removing through the iterator avoids a ConcurrentModificationException while
					// scanning.
					packNames.remove();
				}
			}
			getInstallSharePreference(context).edit().putStringSet(KEY_PACKAGE_NAME_SET, packageInstalled).apply();
		}
		saveUninstallPackageName(context, package_name);
	}

	private static String getPackageName(final Intent i) {
		Uri packageUri = i.getData();
		String packageName = packageUri.getSchemeSpecificPart();

		return packageName;
	}

	public static SharedPreferences getInstallSharePreference(final Context context) {
		return context.getSharedPreferences(INSTALL_PREFERENCE, Context.MODE_PRIVATE);
	}

	/**
	 * Returns without writing if an equal name ignoring case is already stored, for example saving
	 * com.Example when com.example is present changes nothing.
	 */
	public void saveInstallPackageName(final Context context, final String packageName) {
		Set<String> packageInstalled = getInstallSharePreference(context).getStringSet(KEY_PACKAGE_NAME_SET, null);

		if (packageInstalled == null) {
			packageInstalled = new HashSet<String>();
		} else {
			// The stored set must not be modified in place
			packageInstalled = new HashSet<String>(packageInstalled);
		}
		for (String packName : packageInstalled) {
			if (packName.equalsIgnoreCase(packageName)) {
				return;
			}
		}
		packageInstalled.add(packageName);
		getInstallSharePreference(context).edit().putStringSet(KEY_PACKAGE_NAME_SET, packageInstalled).apply();

	}

	/**
	 * Checks the live PackageManager list rather than the saved set, matching names ignoring case.
	 */
	public static boolean isInstalled(final Context context, String packageName) {
		List<ApplicationInfo> packs = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo pi : packs) {
			if (pi.packageName.equalsIgnoreCase(packageName)) {
				return true;
			}
		}

		return false;
	}

	public static final SharedPreferences getUninstallSharedPreference(Context context) {
		return context.getSharedPreferences(UNINSTALL_INFO_PREFERENCE, Context.MODE_PRIVATE);
	}

	/**
	 * Returns null until some removal has been saved; the returned set belongs to the preferences
	 * and must not be modified.
	 */
	public static Set<String> getUninstallSet(Context context) {
		return getUninstallSharedPreference(context).getStringSet(KEY_PACKAGE_NAME_SET, null);
	}
	/**
	 * Follows the same rules as saveInstallPackageName but writes to the uninstall preference
	 * file.
	 */
	public static void saveUninstallPackageName(Context context, String packageName) {
		Set<String> packageInstalled = getUninstallSharedPreference(context).getStringSet(KEY_PACKAGE_NAME_SET, null);

		if (packageInstalled == null) {
			packageInstalled = new HashSet<String>();
		} else {
			// The stored set must not be modified in place
			packageInstalled = new HashSet<String>(packageInstalled);
		}
		for (String packName : packageInstalled) {
			if (packName.equalsIgnoreCase(packageName)) {
				return;
			}
		}
		packageInstalled.add(packageName);
		getUninstallSharedPreference(context).edit().putStringSet(KEY_PACKAGE_NAME_SET, packageInstalled).apply();

	}
}
