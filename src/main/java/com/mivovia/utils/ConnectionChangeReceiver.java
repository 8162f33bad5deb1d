package com.mivovia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Not registered: TaonanPushService passes network changes to the XMPP connection itself. */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}

	public static void stop(Context context) {
		// nothing registered, so nothing to unregister
	}
}
