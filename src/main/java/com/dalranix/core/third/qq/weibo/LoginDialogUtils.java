package com.dalranix.core.third.qq.weibo;

import android.content.Context;

/**
 * Holds the QQ weibo sign-in token; logout clears it.
 */
public class LoginDialogUtils {
	private static final String PREFS = "qq_weibo_token";

	public static void clear(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
