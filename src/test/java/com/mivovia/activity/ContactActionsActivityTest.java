/*
 * Exercises the contact actions screen for a phone-book contact: inviting by SMS, messaging,
 * calling, the invite totals line and its failure paths. open caches the invite-reward rules in
 * the TN preferences first, because a screen started without them shows a toast and finishes at
 * once. Invite codes and recorded invites are read back from StubServer's record of user 1001.
 * This lets the SMS body be checked against the code the server handed out.
 */
package com.mivovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.mivovia.AppTest;
import com.mivovia.R;
import com.mivovia.TestSupport;
import com.mivovia.domain.Contact;
import com.mivovia.domain.Profile;
import com.mivovia.dto.InviteRule;
import com.mivovia.factory.AppFactory;
import com.mivovia.net.NetAccess;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import stubserver.StubServer;

public class ContactActionsActivityTest extends AppTest {
	SharedPreferences tn;

	@Before
	public void logIn() {
		AppFactory.saveSession(NetAccess.login("zhangwei", "123456").getResult());
		tn = AppFactory.getTNSharedPreferences();
	}

	/** The stand-in's record of user 1001. */
	static JSONObject zhangwei() {
		return StubServer.users.get(1001);
	}

	/** Opens the screen for a phone-book contact, as the contacts panel does, with the stand-in's rules cached. */
	ContactActionsActivity open(String mobile) throws Exception {
		// Fetching the rules and storing their string form under promotion_invite_reward_rules
		// matches what the contacts panel writes before it opens this screen; the first test waits
		// for that key.
		InviteRule rule = NetAccess.getInviteRewardRules(1001, "123456").getResult();
		tn.edit().putString("promotion_invite_reward_rules", rule.toString()).commit();
		Contact contact = new Contact();
		contact.setProfile(new Profile());
		contact.getProfile().setNetname("老王");
		contact.getProfile().setMobile(mobile);
		return Robolectric.buildActivity(ContactActionsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactActionsActivity.class).putExtra("contact", contact)).setup().get();
	}

	String totals(ContactActionsActivity a) {
		return ((TextView) a.findViewById(R.id.invite_total_info)).getText().toString();
	}

	@Test
	public void invitesPhoneBookContactFromContactsPanel() throws Exception {
		// A one-row phone book is installed as the contacts provider before the menu opens, so the
		// contacts panel lists that single entry.
		MenuThreePanelTest.PhoneBook.rows = new String[][] { { "老王", "138-0013-8000" } };
		Robolectric.setupContentProvider(MenuThreePanelTest.PhoneBook.class, ContactsContract.AUTHORITY);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.menu_button_3).performClick();
		TestSupport.waitFor(() -> tn.getString("promotion_invite_reward_rules", null) != null);
		((ListView) menu.findViewById(R.id.contact_list)).performItemClick(null, 5, 5);
		ContactActionsActivity a = TestSupport.launch(TestSupport.nextStarted());
		// A contact with no history starts at zero sent and zero invited. Waiting on the text
		// covers the totals being filled in off the main thread.
		TestSupport.waitFor(() -> totals(a).equals("发送邀请短信0条， 成功邀请好友0个"));

		a.findViewById(R.id.contact_actions_invate_item).performClick();
		Intent sms = TestSupport.nextStarted();
		// Tapping invite records one invite on the server as number_code. The number is kept
		// exactly as the phone book wrote it, dashes included.
		JSONArray invites = zhangwei().getJSONArray("invites");
		String code = zhangwei().getJSONArray("inviteCodes").getString(0);
		assertEquals("138-0013-8000_" + code, invites.getString(0));
		assertEquals("smsto:138-0013-8000", sms.getDataString());
		assertEquals("我在用一个交友应用，很不错，注册时填我的邀请码： http://localhost:8086/files/mivovia.apk?code=" + code,
				sms.getStringExtra("sms_body"));

		a.findViewById(R.id.contact_actions_message_item).performClick();
		assertEquals(Intent.ACTION_SENDTO, TestSupport.nextStarted().getAction());
		a.findViewById(R.id.contact_actions_call_item).performClick();
		assertEquals("tel:138-0013-8000", TestSupport.nextStarted().getDataString());
		a.findViewById(R.id.top_bar_right).performClick();
		InviteMoreActivity more = TestSupport.launch(TestSupport.nextStarted());
		more.findViewById(R.id.invite_more_send).performClick();
		// The send from InviteMoreActivity uses the second code in the user's list, after the
		// first went to the single invite above.
		assertTrue(TestSupport.nextStarted().getStringExtra("sms_body").endsWith(zhangwei().getJSONArray("inviteCodes").getString(1)));
	}

	@Test
	public void invalidNumberGreysSmsAndCall() throws Exception {
		// A number containing letters greys the SMS row's text. Both the SMS and the call taps
		// then start nothing.
		ContactActionsActivity a = open("12ab");
		TextView sms = (TextView) ((android.view.ViewGroup) a.findViewById(R.id.contact_actions_message_item)).getChildAt(0);
		assertEquals(Color.GRAY, sms.getCurrentTextColor());
		a.findViewById(R.id.contact_actions_message_item).performClick();
		a.findViewById(R.id.contact_actions_call_item).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void failedCodeFetchShowsFailure() throws Exception {
		ContactActionsActivity a = open("13800138000");
		// StubServer is stopped only after the screen has opened, so it is the invite-code request
		// that fails. That failure gives the failure toast and no SMS screen.
		StubServer.stop();
		a.findViewById(R.id.contact_actions_invate_item).performClick();
		TestSupport.waitFor(() -> "获取邀请码失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void withoutCachedRulesExplainsAndCloses() throws Exception {
		// No rules were cached in this test, so setup alone toasts and finishes the screen.
		Contact contact = new Contact();
		contact.setProfile(new Profile());
		ContactActionsActivity a = Robolectric.buildActivity(ContactActionsActivity.class,
				new Intent().putExtra("contact", contact)).setup().get();
		assertEquals("无法获取邀请内容", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void totalsFromFreshCacheElseFromStandIn() throws Exception {
		// The server holds a sent count of 3 while the cache says 5 with an update time one minute
		// old. The fresh cache wins, and 5 is shown without asking the server.
		NetAccess.recordSentCount(1001, "123456", 3);
		long now = System.currentTimeMillis() / 1000;
		tn.edit().putInt("promotion_sent_cout", 5).putLong("promotion_update_time", now - 60).commit();
		assertEquals("发送邀请短信5条， 成功邀请好友0个", totals(open("13800138000")));

		// Moving the update time two days back makes the cache stale. The screen then fetches 3
		// from the server, writes it to the cache and stamps a time no earlier than now.
		tn.edit().putLong("promotion_update_time", now - 2 * 24 * 3600).commit();
		ContactActionsActivity a = open("13800138000");
		TestSupport.waitFor(() -> totals(a).equals("发送邀请短信3条， 成功邀请好友0个"));
		assertEquals(3, tn.getInt("promotion_sent_cout", 0));
		assertFalse(tn.getLong("promotion_update_time", 0) < now);
	}
}
