/*
 * Dialog-style screen showing the intent's "msg"; ActivityGlobal records that an alert is showing
 * from onCreate until onDestroy. With action 2 the OK button becomes a download button and a
 * cancel button appears. Either button finishes the screen, and only OK in download mode first
 * opens the "downLoadUrl" address in a viewer.
 */
package com.mivovia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivovia.R;
import com.mivovia.ui.ActivityGlobal;

/**
 * Shows "msg". Action 1 is a notice; action 2 offers "downLoadUrl" in the browser.
 */
public class AlertDialogActivity extends TnActivity implements View.OnClickListener {
	/**
	 * Fixed once in onCreate from the action extra and read by onClick.
	 */
	private boolean download;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityGlobal.setAlertDialogShowing(true);
		setContentView(R.layout.alert_dialog);
		((TextView) findViewById(R.id.alert_dialog_msg)).setText(getIntent().getStringExtra("msg"));
		// A missing action defaults to 1, so only an explicit 2 turns on download mode.
		download = getIntent().getIntExtra("action", 1) == 2;
		Button ok = findViewById(R.id.alert_dialog_ok);
		View cancel = findViewById(R.id.alert_dialog_cancel);
		if (download) {
			ok.setText(R.string.alert_dialog_download);
			cancel.setVisibility(View.VISIBLE);
		}
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (download && v.getId() == R.id.alert_dialog_ok) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("downLoadUrl"))));
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		ActivityGlobal.setAlertDialogShowing(false);
		super.onDestroy();
	}
}
