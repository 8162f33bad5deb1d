/*
 * Shuts the app down from onStart. It stops the connectivity receiver and location recording,
 * finishes every activity in the static activitys set, sends the user to the home screen and
 * finishes itself. When the "exit_dont_rev_message" extra is true it also stops whichever
 * background service the push setting selects and kills the process.
 */
package com.mivovia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mivovia.factory.AppFactory;
import com.mivovia.factory.Permission;
import com.mivovia.service.TaonanPushService;
import com.mivovia.service.TaonanService;
import com.mivovia.system.Config;
import com.mivovia.utils.ConnectionChangeReceiver;
import com.mivovia.utils.RecordLocationUtil;
import com.dalranix.core.third.qq.weibo.LoginDialogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ExitActivity extends TnActivity {

	private boolean exitService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		exitService = getIntent().getBooleanExtra("exit_dont_rev_message", false);
	}

	
	protected void onStart() {
		super.onStart();
		ConnectionChangeReceiver.stop(this);
		RecordLocationUtil.stopRecord(this);
		RecordLocationUtil.clearLastLoc();
		// Passing null finishes every tracked activity, with no exceptions.
		ExitActivity.finishActivity(null);
		// A home-category MAIN intent brings the launcher to the front after the app's activities
		// close.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addCategory(Intent.CATEGORY_HOME);
		ExitActivity.this.startActivity(i);
		System.gc();
		finish();
		if(exitService){
			// Config.usePush decides which of the two services is stopped.
			if(Config.usePush){
				this.stopService(new Intent(ExitActivity.this,TaonanPushService.class));
			}else{
				this.stopService(new Intent(ExitActivity.this,TaonanService.class));
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}
	
	/**
	 * Wipes both preference stores and the login dialog state, for logging out.
	 */
	public static void executeClearLoginOut(Context context){
		Permission.getTNPermissionSharedPreferences().edit().clear().commit();
        AppFactory.getTNSharedPreferences().edit().clear().commit();
		LoginDialogUtils.clear(context);
	}
	

	public static Set<Activity> activitys=new HashSet<Activity>();
	
	/**
	 * Activities found in the without list (matched by contains) are left open; all others in the
	 * set are finished.
	 */
	public static void finishActivity(ArrayList<Activity> without){
		for(Activity act : activitys){
			if(without == null){
				act.finish();
			}else{
				if(!without.contains(act)){
					act.finish();
				}
			}
		}
	}
	
}
