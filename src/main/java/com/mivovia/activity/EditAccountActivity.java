/*
 * Lets the user change the account password from the top bar's save button. A save is refused
 * within 60 seconds of the last successful change, when the password is not 6 to 20 characters
 * long, or when the two entries differ. Otherwise an AsyncTask sends the update. On success the
 * new password is written into the session captured in onCreate, the profile and account are
 * stored through AppDao, the session is saved, and the screen closes.
 */
package com.mivovia.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mivovia.R;
import com.mivovia.domain.Account;
import com.mivovia.factory.AppDao;
import com.mivovia.factory.AppFactory;
import com.mivovia.net.NetAccessImpl;
import com.mivovia.net.NetResult;
import com.mivovia.ui.TopBarView;
import com.mobclick.android.MobclickAgent;

public class EditAccountActivity extends TnActivity {

	Account session;
	/**
	 * Static, so the rate limit applies across every instance of this screen while the process
	 * lives; 0 means no change has been made yet.
	 */
	private static long lastModifiedTime = 0;
	EditText newPwdText;
	EditText newPwdTextAgain;
	ProgressDialog progressDialog;

	private TopBarView.TopBarButtonListener topBarButtonListener = new TopBarView.TopBarButtonListener() {

		@Override
		public void onTopBarLeftButtonClicked() {
			finish();
		}

		@Override
		public void onTopBarRightButtonClicked() {
			// 60*1000 is one minute in milliseconds. Example: a save attempted 30 seconds after a
			// successful change is rejected with a toast.
			if(System.currentTimeMillis() - lastModifiedTime < 60*1000){
				Toast.makeText(EditAccountActivity.this, R.string.modify_too_fast, Toast.LENGTH_LONG).show();
				return;
			}
			final String newPassword = newPwdText.getText().toString();

			// Accepts lengths from 6 to 20 inclusive; for example, 5 or 21 characters are
			// rejected.
			if(newPassword.length() <= 5 || newPassword.length() >=21){
				Toast.makeText(EditAccountActivity.this, R.string.input_your_password_tips, Toast.LENGTH_SHORT).show();
				return;
			}
			String newPassword_again = newPwdTextAgain.getText().toString();
			if(!newPassword.equals(newPassword_again)){
				Toast.makeText(EditAccountActivity.this, R.string.input_your_password_again_tips, Toast.LENGTH_SHORT).show();
				return;
			}

			new AsyncTask<Void, Void, NetResult<Boolean>>() {

				@Override
				protected void onPreExecute() {
					progressDialog = new ProgressDialog(EditAccountActivity.this);
					progressDialog.setCancelable(false);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage(getString(R.string.datasending));
					progressDialog.show();
				}

					@Override
					protected NetResult<Boolean> doInBackground(
							Void... params) {
						Account account = AppFactory.getSession();
						// Sends the account's current login and display name unchanged, so only
						// the password differs.
						return  NetAccessImpl.accountUpdate(account, account.getLogin(), account.getDisplayName(), newPassword);
					}

					@Override
					protected void onPostExecute(NetResult<Boolean> result) {
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.cancel();
						}
						progressDialog = null;
						// Three outcomes: success, a server error code turned into a message, or a
						// null result shown as a generic save failure.
						if(result != null && result.isSuccess()){
							MobclickAgent.onEvent(getTnActivity(),"tn_account_setting","修改账户密码成功");
							session.setPassword(newPassword);
							AppDao appDao = AppFactory.getAppDao();
							appDao.update(session.getProfile());
							appDao.update(session);
							AppFactory.saveSession(session);
							Toast.makeText(getApplicationContext(), R.string.save_success, Toast.LENGTH_LONG).show();
							// The timestamp is set only on success, so a failed attempt can be
							// retried at once.
							lastModifiedTime = System.currentTimeMillis();
							EditAccountActivity.this.finish();
						}else if(result != null){
							Toast.makeText(getApplicationContext(), NetResult.getErrString(EditAccountActivity.this, result.getCode()), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(), R.string.save_failed, Toast.LENGTH_LONG).show();
						}
					}
				}.execute();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_account);
		TopBarView.addTopBarLogic(this, topBarButtonListener, new int[]{View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE});
		TopBarView.setRightText(this, getString(R.string.save));
		TopBarView.setLeftText(this, getString(R.string.cancel));
		TopBarView.setCenterText(this, getString(R.string.modify_account));
		session=AppFactory.getSession();
		newPwdText = this.findViewById(R.id.new_pwd);
		newPwdTextAgain = this.findViewById(R.id.new_pwd_again);
	}

}
