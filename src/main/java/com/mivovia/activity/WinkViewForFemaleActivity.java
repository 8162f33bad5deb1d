/*
 * Lists the members who winked at the current user, giving MemberListActivity its title and
 * NetAccess.getWinks as the loader.
 */
package com.mivovia.activity;

import com.mivovia.R;
import com.mivovia.domain.Account;
import com.mivovia.domain.Contact;
import com.mivovia.net.NetAccess;
import com.mivovia.net.NetResult;

import java.util.ArrayList;

/**
 * 谁向我打招呼: the members who winked at me.
 */
public class WinkViewForFemaleActivity extends MemberListActivity {
	@Override
	protected int getTitleRes() {
		return R.string.member_list_winks;
	}

	@Override
	protected NetResult<ArrayList<Contact>> load(Account session) {
		return NetAccess.getWinks(session);
	}
}
