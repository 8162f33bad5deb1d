/*
 * Checks for a newer app version off the main thread. checkVersion fetches the latest version and
 * its download URL, isNewer compares that version with Config.VERSION_NAME, and a newer one is
 * announced as an ordered broadcast limited to this package.
 */
package com.mivovia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mivovia.net.NetAccess;
import com.mivovia.net.NetResult;
import com.mivovia.service.TaonanAction;
import com.mivovia.system.Config;

import java.util.HashMap;

public class UpdateVersionUtils {
	/** Asks the server for the latest version; a newer one is offered through TaonanAppErrorReceiver (action 2). */
	public static void checkVersion(Activity activity) {
		// The thread holds the application context, not the activity, so the activity can finish
		// while the request runs.
		final Context context = activity.getApplicationContext();
		new Thread(new Runnable() {
			public void run() {
				NetResult<HashMap<String, String>> result = NetAccess.getLatestVersion();
				if (result.isSuccess() && result.getResult() != null) {
					String version = result.getResult().get("version");
					if (isNewer(version, Config.VERSION_NAME)) {
						Intent intent = new Intent(TaonanAction.ACTION_APPLICATION_ERROR);
						intent.setPackage(context.getPackageName());
						intent.putExtra("action", 2);
						intent.putExtra("errMsg", "发现新版本 V" + version + "，是否下载更新？");
						intent.putExtra("downLoadUrl", result.getResult().get("url"));
						context.sendOrderedBroadcast(intent, null);
					}
				}
			}
		}).start();
	}

	private static boolean isNewer(String version, String current) {
		if (version == null)
			return false;
		// Compares numerically part by part, with missing parts counting as 0: "1.10" beats "1.9"
		// since 10 > 9, while "2" and "2.0" are equal and give false. Each part must be a decimal
		// integer, or parseInt throws.
		String[] a = version.split("\\."), b = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y)
				return x > y;
		}
		return false;
	}
}
