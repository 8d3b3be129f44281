/*
 * Receives a broadcast and, for each hour index 0 through 23, calls PermissionHelper.saveDisByHour
 * with the receiving context.
 */
package com.sina;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ACR extends BroadcastReceiver {

	public static boolean		wasScreenOn;
	public static final String TAG		= SCR.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		for (int i = 0; i < 24; i++) {
			PermissionHelper.saveDisByHour(context, i);
		}
	}

}
