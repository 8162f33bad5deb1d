/*
 * Base activity for the app's screens: each instance adds itself to ExitActivity.activitys on
 * create and removes itself on destroy. Subclasses get one non-cancelable progress dialog at a
 * time, plus helpers that start ExitActivity.
 */
package com.mivovia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Base of the app's screens: tracks itself for ExitActivity and offers a progress dialog.
 */
public class TnActivity extends Activity {
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitActivity.activitys.add(this);
	}

	@Override
	protected void onDestroy() {
		// Closing the dialog here keeps it from outliving the activity's window.
		closeProgressDialog();
		ExitActivity.activitys.remove(this);
		super.onDestroy();
	}

	public TnActivity getTnActivity() {
		return this;
	}

	protected void showProgressDialog(String message) {
		// Any dialog already shown is closed first, so progressDialog holds at most one.
		closeProgressDialog();
		progressDialog = ProgressDialog.show(this, null, message, true, false);
	}

	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void alert(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	public void exitApplication() {
		sendIntentExitApplication(false);
	}

	/**
	 * Starts ExitActivity; with exitService the background service stops too.
	 */
	public void sendIntentExitApplication(boolean exitService) {
		// exitService travels in the "exit_dont_rev_message" extra; exitApplication passes false.
		Intent intent = new Intent(this, ExitActivity.class);
		intent.putExtra("exit_dont_rev_message", exitService);
		startActivity(intent);
	}
}
