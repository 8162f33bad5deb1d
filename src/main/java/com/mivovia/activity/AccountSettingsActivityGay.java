package com.mivovia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivovia.R;
import com.mivovia.domain.Account;
import com.mivovia.factory.AppFactory;
import com.mivovia.system.Config;
import com.mivovia.ui.ActivityGlobal;
import com.mivovia.ui.TopBarView;
import com.mobclick.android.MobclickAgent;

public class AccountSettingsActivityGay extends TnActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountsetting);
		int[] button_sets = { View.VISIBLE, View.INVISIBLE, View.GONE, View.VISIBLE };

		TopBarView.addTopBarLogic(this, topBarListener, button_sets);
		TopBarView.setCenterText(this, getString(R.string.account_settings));
		setItemClickListeners(this);

		if (Config.AUTH_CERT) {// 手机认证模式下隐藏切换账号
			findViewById(R.id.account_relogin).setVisibility(View.GONE);
		}
		if (AppFactory.getWeiboLoginStatus()) {// 如是新浪微博登陆。屏蔽改密码
			findViewById(R.id.modify_account).setVisibility(View.GONE);
		}

	}

	private static void setItemClickListeners(
			final AccountSettingsActivityGay activity) {

		View.OnClickListener onItemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onItemClick(v);
			}
		};

		LinearLayout setting_items_container = activity
				.findViewById(R.id.setting_items_container);
		int cell_count = setting_items_container.getChildCount();
		for (int i = 0; i < cell_count; i++) {
			View view = setting_items_container.getChildAt(i);
			if (view instanceof RelativeLayout) {
				view.setOnClickListener(onItemClickListener);
				view.setVisibility(View.GONE);
			}
		}
		activity.findViewById(R.id.modify_account).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.account_logout).setVisibility(View.VISIBLE);
	}

	private TopBarView.TopBarButtonListener topBarListener = new TopBarView.TopBarButtonListener() {
		public void onTopBarLeftButtonClicked() {
			AccountSettingsActivityGay.this.finish();

		}

		public void onTopBarRightButtonClicked() {

		}
	};

	private void onItemClick(View view) {
		Intent intent = new Intent();

		switch (view.getId()) {

		case R.id.mobile_certification:// 手机认证
			MobclickAgent.onEvent(getTnActivity(), "tn_account_setting",
					"点击手机号码认证");
			Account session = AppFactory.getSession();
			if (session.isAuthCert()) {
				ActivityGlobal.alert(AccountSettingsActivityGay.this, this
						.getString(R.string.already_success_mobile_cert, session
								.getProfile().getMobile()), false, null);
			} else {
				intent.setClass(this, MobileCertificationActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.modify_account:
			final EditText editText = new EditText(this);
			editText.setSingleLine(true);
			AlertDialog ad = new AlertDialog.Builder(this)
					.setTitle(R.string.verify_account)
					.setMessage(R.string.login_password_hit)
					.setView(editText)
					.setPositiveButton(R.string.sure,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Account session = AppFactory.getSession();
									MobclickAgent.onEvent(getTnActivity(),
											"tn_account_setting", "修改账户密码");
									if (session.getPassword().equals(
											editText.getText().toString())) {
										Intent i = new Intent();
										i.setClass(
												AccountSettingsActivityGay.this,
												EditAccountActivity.class);
										startActivity(i);
									} else {
										Toast.makeText(
												AccountSettingsActivityGay.this,
												getString(R.string.password_cannot_match),
												Toast.LENGTH_LONG).show();
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			ad.show();
			break;

		case R.id.login_gay59_net:
			MobclickAgent.onEvent(getTnActivity(), "tn_account_setting",
					"登陆聚同");
			Account sessionCopy = AppFactory.getSession().copy();
			String url = "https://www.portal.example/index.php?"
					+ "handler=login&page_key=YOUR_PAGE_KEY&"
					+ "page=login&action=do_login&route_to=&base64_encode=&domain=portal.example&"
					+ "username=" + Uri.encode(sessionCopy.getLogin()) + "&password="
					+ Uri.encode(sessionCopy.getPassword()) + "&check_submit=%E7%99%BB%E5%BD%95%E6%B7%98%E7%94%B7";
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			break;

		case R.id.account_relogin:
			MobclickAgent.onEvent(getTnActivity(), "tn_account_setting",
					"切换账号");
			intent.setClass(this, LoginOrRegisterActivity.class);
			intent.putExtra("login", true);
			startActivity(intent);
			break;

		case R.id.account_logout:
			ActivityGlobal.alert(AccountSettingsActivityGay.this,
					getString(R.string.sure_to_exit), true,
					new ActivityGlobal.AlertCallback() {

						@Override
						public void do_something() {
							MobclickAgent.onEvent(getTnActivity(),
									"tn_account_setting", "退出当前账号");
							ExitActivity
									.executeClearLoginOut(AccountSettingsActivityGay.this);
							Intent intent = new Intent();
							intent.putExtra("exit_dont_rev_message", true);
							intent.setClass(AccountSettingsActivityGay.this,
									ExitActivity.class);
							startActivity(intent);

						}

						@Override
						public void onCancel() {
						}
					});
			break;

		}

	}

}
