/*
 * Opens AlertDialogActivity in a new task to report an application error, unless ActivityGlobal
 * says a dialog is already up, passing errMsg on as "msg" together with downLoadUrl.
 */
package com.mivovia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivovia.activity.AlertDialogActivity;
import com.mivovia.ui.ActivityGlobal;

public class TaonanAppErrorReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ActivityGlobal.alreadyAlertDialog()) {
			// A missing action extra reads as -1 and is replaced by 1, so the dialog always
			// receives an action value.
			int action = intent.getIntExtra("action", -1);
			if (-1 == action ) {
				action = 1;
			}
			Intent i=new Intent();
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String msg = intent.getStringExtra("errMsg");
			i.putExtra("msg", msg);
			i.putExtra("action", action);
			i.putExtra("downLoadUrl",intent.getStringExtra("downLoadUrl"));
			
			i.setClass(context, AlertDialogActivity.class);
			context.startActivity(i);
		}
	}
}
