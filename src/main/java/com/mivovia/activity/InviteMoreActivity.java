/*
 * Invite screen built from the invite rule kept as a preferences string. Without a rule it shows
 * an error and closes before any layout is set. Sending fetches one invite code on a background
 * task, then opens an SMS composer whose body is the rule's message, its download address and the
 * code.
 */
package com.mivovia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovia.R;
import com.mivovia.domain.Account;
import com.mivovia.dto.InviteRule;
import com.mivovia.factory.AppFactory;
import com.mivovia.net.NetAccess;
import com.mivovia.net.NetResult;
import com.mivovia.ui.TopBarView;

import java.util.ArrayList;

/**
 * 邀请更多好友: the invite rule and an invite SMS with a fresh code.
 */
public class InviteMoreActivity extends TnActivity {
	private InviteRule inviteRule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inviteRule = InviteRule.toInvateRule(AppFactory.getTNSharedPreferences().getString("promotion_invite_reward_rules", null));
		// A null rule, for whatever reason, ends the screen; the return keeps the rest of onCreate
		// from using it.
		if (inviteRule == null) {
			Toast.makeText(this, R.string.cannot_get_invate_message_content, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		setContentView(R.layout.invite_more);
		TopBarView.addBackTopBar(this, getString(R.string.invite_more));
		((TextView) findViewById(R.id.invite_more_rule)).setText(inviteRule.getMsg());
		findViewById(R.id.invite_more_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				invite();
			}
		});
	}

	private void invite() {
		showProgressDialog(getString(R.string.get_invite_code_ing));
		new AsyncTask<Void, Void, NetResult<ArrayList<String>>>() {
			protected NetResult<ArrayList<String>> doInBackground(Void... params) {
				Account session = AppFactory.getSession();
				// Asks for exactly one code with the session's id and password; only the first
				// element is used below.
				return NetAccess.getInviteCode(session.getUsrId(), session.getPassword(), 1);
			}

			protected void onPostExecute(NetResult<ArrayList<String>> result) {
				closeProgressDialog();
				if (result.isSuccess()) {
					// A success is taken to carry at least one code, trimmed before use.
					String code = result.getResult().get(0).trim();
					Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
					// Message and address are joined by a space, while the code follows the
					// address with no separator.
					sms.putExtra("sms_body", inviteRule.getMsmMsg() + " " + inviteRule.getDownUrl() + code);
					startActivity(sms);
				} else {
					Toast.makeText(InviteMoreActivity.this, R.string.send_invate_code_fail, Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
}
