/*
 * Certifies the user's mobile number in two steps that share one click handler: the get-code
 * button asks the server to send a code, and the verify button checks the typed code. Each request
 * runs in an AsyncTask behind a progress dialog. A verified code updates and saves the session
 * before the screen finishes.
 */
package com.mivovia.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mivovia.R;
import com.mivovia.domain.Account;
import com.mivovia.factory.AppFactory;
import com.mivovia.net.NetAccess;
import com.mivovia.net.NetResult;
import com.mivovia.utils.TaonanUtil;

/**
 * 手机认证: the server sends a code to the mobile, the user types it back.
 */
public class MobileCertificationActivity extends TnActivity implements View.OnClickListener {
	private EditText mobileEdit;
	private EditText codeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_certification);
		mobileEdit = findViewById(R.id.cert_mobile);
		codeEdit = findViewById(R.id.cert_code);
		// Pre-fills the number last stored for this user by setCertificationMobile.
		mobileEdit.setText(TaonanUtil.getCertificationMobile(AppFactory.getSession().getUsrId()));
		findViewById(R.id.cert_get_code).setOnClickListener(this);
		findViewById(R.id.cert_verify).setOnClickListener(this);
	}

	public void onClick(final View v) {
		final String mobile = mobileEdit.getText().toString().trim();
		final String code = codeEdit.getText().toString().trim();
		final boolean verify = v.getId() == R.id.cert_verify;
		// The mobile is required for both buttons, the code only for verify; when both are empty
		// the mobile message wins.
		if (mobile.length() == 0 || (verify && code.length() == 0)) {
			Toast.makeText(this, mobile.length() == 0 ? R.string.cert_mobile_empty : R.string.cert_code_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		showProgressDialog(getString(R.string.datasending));
		new AsyncTask<Void, Void, NetResult<Boolean>>() {
			protected NetResult<Boolean> doInBackground(Void... params) {
				Account session = AppFactory.getSession();
				return verify ? NetAccess.verifyCertCode(session, mobile, code) : NetAccess.sendCertCode(session, mobile);
			}

			protected void onPostExecute(NetResult<Boolean> result) {
				closeProgressDialog();
				// A failed call and a false result are treated alike: the server's error text is
				// shown if there is one, otherwise "code wrong" for verify or an unknown error for
				// sending.
				if (!result.isSuccess() || !result.getResult()) {
					String err = NetResult.getErrString(MobileCertificationActivity.this, result.getCode());
					Toast.makeText(MobileCertificationActivity.this, err != null ? err : getString(verify ? R.string.cert_code_wrong : R.string.unknow_error), Toast.LENGTH_LONG).show();
				} else if (!verify) {
					Toast.makeText(MobileCertificationActivity.this, R.string.cert_code_sent, Toast.LENGTH_LONG).show();
				} else {
					onCertified(mobile);
				}
			}
		}.execute();
	}

	/**
	 * Marks the session certified with the new mobile, saves it, and records number and status per
	 * user. Opened from registration or review, it continues into MenuActivity; otherwise it
	 * returns RESULT_OK to the caller.
	 */
	private void onCertified(String mobile) {
		Account session = AppFactory.getSession();
		session.setAuthCert(true);
		session.getProfile().setMobile(mobile);
		AppFactory.saveSession(session);
		TaonanUtil.setCertificationMobile(session.getUsrId(), mobile);
		TaonanUtil.setCertificationMobileStatus(session.getUsrId(), true);
		Toast.makeText(this, R.string.cert_success, Toast.LENGTH_SHORT).show();
		Intent intent = getIntent();
		if (intent.getBooleanExtra("register", false) || intent.getBooleanExtra("review", false)) {
			Intent menu = new Intent(this, MenuActivity.class);
			menu.putExtra("register", intent.getBooleanExtra("register", false));
			startActivity(menu);
		} else {
			setResult(RESULT_OK);
		}
		finish();
	}
}
