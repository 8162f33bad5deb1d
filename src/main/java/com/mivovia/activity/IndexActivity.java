/*
 * Login screen: prefills the account from the saved session, requires both fields, then logs in on
 * a background task behind a progress dialog. On success the returned account gets the typed
 * password, is saved as the session, and the user goes either to mobile certification or to the
 * main menu. On failure the error code is shown as text, or a generic error when no text maps to
 * it.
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
 * 登录界面 (LoginOrRegisterActivity is the same screen).
 */
public class IndexActivity extends TnActivity {
	private EditText accountEdit;
	private EditText passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		accountEdit = findViewById(R.id.login_account);
		passwordEdit = findViewById(R.id.login_password);
		// Only the login is prefilled; the password field starts empty.
		accountEdit.setText(AppFactory.getSession().getLogin());
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// The account is trimmed, but the password is used exactly as typed.
		final String login = accountEdit.getText().toString().trim();
		final String password = passwordEdit.getText().toString();
		if (login.length() == 0 || password.length() == 0) {
			Toast.makeText(this, R.string.index_input_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		showProgressDialog(getString(R.string.index_login_ing));
		new AsyncTask<Void, Void, NetResult<Account>>() {
			protected NetResult<Account> doInBackground(Void... params) {
				// Runs off the main thread; onPostExecute closes the dialog on the main thread
				// before handling the result.
				return NetAccess.login(login, password);
			}

			protected void onPostExecute(NetResult<Account> result) {
				closeProgressDialog();
				if (result.isSuccess()) {
					Account account = result.getResult();
					// The password is put on the account before saving, so later requests that
					// read session.getPassword() have it.
					account.setPassword(password);
					AppFactory.saveSession(account);
					afterLogin(account);
				} else {
					// A code with no text falls back to the generic unknown-error string.
					String err = NetResult.getErrString(IndexActivity.this, result.getCode());
					Toast.makeText(IndexActivity.this, err != null ? err : getString(R.string.unknow_error), Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	// the same route as MainActivity.afterInitSystem; beforeInMenu has the push service log in to XMPP
	private void afterLogin(Account account) {
		TaonanUtil.beforeInMenu(this);
		Intent intent = new Intent();
		// Certification opens only when all three hold: a mobile is recorded for this user, its
		// certification status is false, and the account is not already certified.
		if ((TaonanUtil.getCertificationMobile(account.getUsrId()) != null)
				&& (!TaonanUtil.getCertificationMobileStatus(account.getUsrId()))
				&& (!account.isAuthCert())) {
			intent.setClass(this, MobileCertificationActivity.class);
			intent.putExtra("register", true);
			intent.putExtra("review", true);
		} else {
			intent.setClass(this, MenuActivity.class);
		}
		// a running menu (switching account) is replaced by a new one
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// The login screen closes, so back from the next screen does not return to it.
		finish();
	}
}
