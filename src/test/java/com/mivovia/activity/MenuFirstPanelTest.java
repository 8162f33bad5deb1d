/*
 * Checks the menu's inbox and outbox panel against mail written directly into the local message
 * store. mail builds a Message with state 2 and saves it. rows idles the looper and joins the
 * title, content and time of every list child with bars. After saving, the test broadcasts the
 * update-UI action with action 4 so the panel shows the mail. It then taps a row photo to open a
 * profile and, in the outbox, a row to open a chat.
 */
package com.mivovia.activity;

import static com.mivovia.activity.MenuActivityTest.open;
import static com.mivovia.activity.MenuActivityTest.shown;
import static com.mivovia.activity.MenuActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mivovia.AppTest;
import com.mivovia.R;
import com.mivovia.TestSupport;
import com.mivovia.domain.Contact;
import com.mivovia.domain.Message;
import com.mivovia.factory.MessageDao;
import com.mivovia.service.TaonanAction;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@Config(qualifiers = "h1200dp")
public class MenuFirstPanelTest extends AppTest {

	static void mail(int from, String fromName, int to, String toName, String content, long time) {
		Message m = new Message();
		m.setSenderId(from);
		m.setSenderName(fromName);
		m.setReceiverId(to);
		m.setReceiverName(toName);
		m.setContent(content);
		m.setSysTime(time);
		m.setState(2);
		MessageDao.get().save(m);
	}

	/** title | content | time of each row */
	static ArrayList<String> rows(MenuActivity a) {
		shadowOf(a.getMainLooper()).idle();
		ViewGroup list = a.findViewById(R.id.message_box_list);
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View r = list.getChildAt(i);
			rows.add(text(r, R.id.message_box_entity_title) + "|" + text(r, R.id.message_box_entity_content) + "|"
					+ text(r, R.id.message_box_entity_time));
		}
		return rows;
	}

	@Test
	public void inboxAndOutboxShowStoredMail() throws Exception {
		MenuActivity a = open("zhangwei");
		a.findViewById(R.id.menu_button_1).performClick();
		assertEquals("收件箱", text(a.getWindow().getDecorView(), R.id.top_bar_title));
		// With no mail saved, the empty view is visible.
		assertTrue(shown(a.getWindow().getDecorView(), R.id.message_box_empty));

		// A fixed base time t. The mails fall at t, t+1, t+2 and t+3 minutes, and rows print the
		// time to the second, so the system row reads t plus 3 minutes and the outbox row t plus 2
		// minutes.
		long t = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-05 20:15:00").getTime();
		mail(1002, "李娜", 1001, "张伟", "在吗？", t);
		mail(1002, "李娜", 1001, "张伟", "晚上一起吃饭吧", t + 60000);
		mail(1001, "张伟", 1004, "刘洋", "周末打球吗？", t + 120000);
		// Sender 10000 carries a markup comment and bold tags; the row shows only the plain name
		// and text.
		mail(10000, "系统消息", 1001, "张伟", "<!---msg_type=view_profile---><b>王芳</b>看了你的资料", t + 180000);
		// Broadcasts the update-UI action with action 4 so the panel picks up the saved mail.
		a.sendBroadcast(new Intent(TaonanAction.ACTION_UPDATE_UI).putExtra("action", 4));

		// one row per sender (which of 李娜's two the row shows is the given SQL's choice)
		assertEquals(2, rows(a).size());
		// The newest sender comes first: the system mail at t+3 min precedes 1002's row. The mail
		// 1001 sent to 1004 is absent from the inbox.
		assertEquals("系统消息|王芳看了你的资料|2024-03-05 20:18:00", rows(a).get(0));
		assertTrue(rows(a).get(1).startsWith("李娜|"));
		assertFalse(shown(a.getWindow().getDecorView(), R.id.message_box_empty));
		ListView list = a.findViewById(R.id.message_box_list);
		// Tapping the photo in 1002's row starts her profile screen.
		list.getChildAt(1).findViewById(R.id.contact_item_photo).performClick();
		Intent next = TestSupport.nextStarted();
		assertEquals(MemberViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1002, (int) ((Contact) next.getSerializableExtra("contact")).getUsrId());

		// The same list view serves the outbox, so list is reused. It holds only the mail 1001
		// sent to 1004, and an item click starts a chat with 1004.
		a.findViewById(R.id.top_bar_right).performClick();
		assertEquals("发件箱", text(a.getWindow().getDecorView(), R.id.top_bar_title));
		assertEquals("[刘洋|周末打球吗？|2024-03-05 20:17:00]", rows(a).toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		next = TestSupport.nextStarted();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1004, (int) ((Contact) next.getSerializableExtra("contact")).getUsrId());
	}
}
