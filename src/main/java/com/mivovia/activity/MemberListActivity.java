/*
 * List of members fetched from the server, by default the signed-in user's visitors. Subclasses
 * change the title and the source by overriding getTitleRes and load. The fetch runs on a
 * background task behind a progress dialog and fills the adapter on success or shows the error
 * text. Tapping a row or its photo opens the member view with that contact.
 */
package com.mivovia.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.mivovia.R;
import com.mivovia.adapter.RecentContactItemAdapter;
import com.mivovia.domain.Account;
import com.mivovia.domain.Contact;
import com.mivovia.factory.AppFactory;
import com.mivovia.net.NetAccess;
import com.mivovia.net.NetResult;
import com.mivovia.ui.TopBarView;

import java.util.ArrayList;

/**
 * 谁看过我 ("type" 1); WinkViewForFemaleActivity lists the winks with the same screen.
 */
public class MemberListActivity extends TnActivity implements RecentContactItemAdapter.RecentContactItemListener {
	private RecentContactItemAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_list);
		TopBarView.addBackTopBar(this, getString(getTitleRes()));

		ListView listView = findViewById(R.id.member_list);
		adapter = new RecentContactItemAdapter(listView, true);
		adapter.setShowDistance(true);
		adapter.setRecentContactItemListener(this);
		listView.setAdapter(adapter);

		showProgressDialog(getString(R.string.member_list_loading));
		new AsyncTask<Void, Void, NetResult<ArrayList<Contact>>>() {
			protected NetResult<ArrayList<Contact>> doInBackground(Void... params) {
				// load runs on the background thread, so overrides must not touch views.
				return load(AppFactory.getSession());
			}

			protected void onPostExecute(NetResult<ArrayList<Contact>> result) {
				closeProgressDialog();
				if (result.isSuccess()) {
					adapter.setContacts(result.getResult());
					adapter.notifyDataSetChanged();
				} else {
					String err = NetResult.getErrString(MemberListActivity.this, result.getCode());
					Toast.makeText(MemberListActivity.this, err != null ? err : getString(R.string.unknow_error), Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	/**
	 * Title string resource; subclasses override it together with load.
	 */
	protected int getTitleRes() {
		return R.string.member_list_visitors;
	}

	/**
	 * Called off the main thread with the saved session.
	 */
	protected NetResult<ArrayList<Contact>> load(Account session) {
		return NetAccess.getVisitors(session);
	}

	public void onItemClicked(Contact contact) {
		Intent intent = new Intent(this, MemberViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("contact", contact);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void onImageClicked(Contact contact) {
		onItemClicked(contact);
	}

	/**
	 * Delete clicks are ignored on this screen.
	 */
	public void onDeleteBtnClicked(Contact contact) {
	}
}
