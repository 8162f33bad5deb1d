/*
 * At process start, hands ActivityGlobal the application context and installs a process-wide
 * handler for uncaught exceptions.
 */
package com.mivovia;

import android.app.Application;

import com.mivovia.ui.ActivityGlobal;

public class TaoNanApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ActivityGlobal.setContext(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(new TaoNanExceptionHandler());
	}
}
