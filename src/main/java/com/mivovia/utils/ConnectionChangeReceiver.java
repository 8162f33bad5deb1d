/*
 * On each connectivity broadcast, starts TaonanPushService or TaonanService, chosen by
 * Config.usePush, when a network is available and the session is not new.
 */
package com.mivovia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivovia.factory.AppFactory;
import com.mivovia.service.TaonanPushService;
import com.mivovia.service.TaonanService;
import com.mivovia.system.Config;
import com.mivovia.ui.ActivityGlobal;

/** Starts the message service again when the network comes back, until the app exits (stop). */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	private static boolean stopped;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Nothing shown clears the flag once stop has set it, so later broadcasts are ignored
		// while the class stays loaded.
		if (!stopped && ActivityGlobal.networkAvailable() != null && !AppFactory.getSession().isNew()) {
			context.startService(new Intent(context, Config.usePush ? TaonanPushService.class : TaonanService.class));
		}
	}

	public static void stop(Context context) {
		stopped = true;
	}
}
