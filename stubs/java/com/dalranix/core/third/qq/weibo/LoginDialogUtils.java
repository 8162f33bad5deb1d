package com.dalranix.core.third.qq.weibo;

import android.content.Context;

/**
 * Stand-in for the third-party (weibo) sign-in: holds only its stored token, which logout clears.
 */
public class LoginDialogUtils {
	private static final String PREFS = "qq_weibo_token";

	public static void clear(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
