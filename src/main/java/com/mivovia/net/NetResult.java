/*
 * Carries either a converted server result or a non-zero error code; the public constructor leaves
 * code 0, which means success.
 */
package com.mivovia.net;

import android.content.Context;

public class NetResult<T> {

	private int code;
	private T result;

	public NetResult(T result) {
		this.result = result;
	}

	public static <T> NetResult<T> error(int code) {
		NetResult<T> r = new NetResult<T>(null);
		r.code = code;
		return r;
	}

	public boolean isSuccess() {
		return code == 0;
	}

	public T getResult() {
		return result;
	}

	public int getCode() {
		return code;
	}

	public static String getErrString(Context context, int code) {
		// Looks up a string resource named from the code, e.g. 60005 gives net_error_60005; null
		// when the app defines none.
		int id = context.getResources().getIdentifier("net_error_" + code, "string", context.getPackageName());
		return id == 0 ? null : context.getString(id);
	}
}
