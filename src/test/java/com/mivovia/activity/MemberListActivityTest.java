/*
 * Drives the member list screen through two entry intents against seeded server data: the members
 * who visited the logged-in user, and the members who winked at them. The list helper launches an
 * intent, checks the top bar title and waits for rows before any counts or row texts are read.
 * Tapping a wink row must start the profile screen for the member who winked, and that screen must
 * then load her details.
 */
package com.mivovia.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivovia.AppTest;
import com.mivovia.R;
import com.mivovia.TestSupport;
import com.mivovia.domain.Account;
import com.mivovia.domain.Contact;
import com.mivovia.net.NetAccess;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MemberListActivityTest extends AppTest {
	/**
	 * Waits for a first child because getChildAt on a list with no laid-out rows returns null, and
	 * the row lookups would then fail.
	 */
	private static ListView list(Intent intent, String title) throws Exception {
		MemberListActivity a = TestSupport.launch(intent);
		assertEquals(title, ((TextView) a.findViewById(R.id.top_bar_title)).getText().toString());
		final ListView rows = (ListView) a.findViewById(R.id.member_list);
		TestSupport.waitFor(() -> rows.getChildCount() > 0);
		return rows;
	}

	private static String row(ListView rows, int i, int id) {
		return ((TextView) rows.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void visitorsAndWinksShowTheRecordedMembersAndARowOpensTheProfile() throws Exception {
		// Members 1002 and 1003 both visit 1001, but only 1002 winks. Under session 1001, the
		// visitor list therefore expects two rows with the later visitor first, and the wink list
		// expects one row.
		Account lina = NetAccess.login("lina", "123456").getResult();
		NetAccess.visit(lina, 1001);
		NetAccess.visit(NetAccess.login("wangfang", "123456").getResult(), 1001);
		NetAccess.sendWink(lina, 1001);
		MemberViewActivityTest.login("zhangwei");

		ListView visitors = list(new Intent(RuntimeEnvironment.getApplication(), MemberListActivity.class).putExtra("type", 1), "谁看过我");
		assertEquals(2, visitors.getCount());
		assertEquals("王芳", row(visitors, 0, R.id.nickname));
		assertEquals("李娜", row(visitors, 1, R.id.nickname));
		assertEquals(View.VISIBLE, visitors.getChildAt(1).findViewById(R.id.distance).getVisibility());

		ListView winks = list(new Intent(RuntimeEnvironment.getApplication(), WinkViewForFemaleActivity.class), "谁向我打招呼");
		assertEquals(1, winks.getCount());
		assertEquals("李娜", row(winks, 0, R.id.nickname));
		winks.getChildAt(0).findViewById(R.id.click_item).performClick();
		Intent profile = TestSupport.nextStarted();
		assertEquals(MemberViewActivity.class.getName(), profile.getComponent().getClassName());
		MemberViewActivity a = TestSupport.launch(profile);
		TestSupport.waitFor(() -> MemberViewActivityTest.text(a, R.id.memberViewInfo).contains("165cm"));
		assertEquals(1002, ((Contact) profile.getSerializableExtra("contact")).getUsrId().intValue());
	}
}
