// Stand-in for the analytics SDK's MobclickAgent: events are only written to the log.
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void onEvent(Context context, String eventId, String label) {
		Log.i("MobclickAgent", eventId + ": " + label);
	}
}
