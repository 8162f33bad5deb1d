/*
 * Builds a short device summary (manufacturer and model, Android release and app version) as
 * labelled lines joined by <br> tags.
 */
package com.mivovia.utils;

import android.os.Build;

import com.mivovia.system.Config;

public class AndroidUtil {
	public static StringBuffer getMobileInfo() {
		return new StringBuffer().append("机型:").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
				.append("<br>系统:Android ").append(Build.VERSION.RELEASE).append("<br>版本:").append(Config.VERSION_NAME);
	}
}
