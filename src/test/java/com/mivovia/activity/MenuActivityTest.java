/*
 * Tests the main menu activity under a 1200dp height qualifier: tab switching with back-key
 * history, unread mail shown on entry together with a version prompt, and a newly received mail
 * that adds a badge and a recent-chat row, both cleared by ignore-all. The helpers log a seeded
 * user in, save the session and build the menu. rows idles the main looper and then collects the
 * nickname texts of the recent list, and row maps a nickname back to a list child. The other panel
 * tests reuse open, text and shown.
 */
package com.mivovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivovia.AppTest;
import com.mivovia.R;
import com.mivovia.TestSupport;
import com.mivovia.domain.Account;
import com.mivovia.domain.Contact;
import com.mivovia.factory.AppFactory;
import com.mivovia.factory.MessageDao;
import com.mivovia.net.NetAccess;
import com.mivovia.net.QueueReadEmailUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;

import stubserver.StubServer;

@Config(qualifiers = "h1200dp")
public class MenuActivityTest extends AppTest {

	static Account login(String login) {
		return NetAccess.login(login, "123456").getResult();
	}

	/** Logs the user in, as the login screen does, and opens the main menu (recent chats first). */
	static MenuActivity open(String login) throws Exception {
		AppFactory.saveSession(login(login));
		return Robolectric.buildActivity(MenuActivity.class).setup().get();
	}

	static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static boolean shown(View v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Nicknames of the recent-chat rows on screen, top down. */
	static ArrayList<String> rows(MenuActivity a) {
		ArrayList<String> names = new ArrayList<String>();
		// Idles the main looper so posted list updates run before the children are read.
		shadowOf(a.getMainLooper()).idle();
		ViewGroup list = a.findViewById(R.id.recent_member_list);
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.nickname) != null)
				names.add(text(list.getChildAt(i), R.id.nickname));
		return names;
	}

	static View row(MenuActivity a, String name) {
		ViewGroup list = a.findViewById(R.id.recent_member_list);
		// The position in the name list is used as a child index. This holds only while every
		// child up to the match has a nickname view.
		int i = rows(a).indexOf(name);
		return i < 0 ? null : list.getChildAt(i);
	}

	static void back(MenuActivity a) {
		// Only an ACTION_DOWN back event is dispatched; each call steps back once in these tests.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void tabsSwitchPanelsAndBackWalksHistoryThenExits() throws Exception {
		// Visits tabs 1, 3 and 5 in that order. Back then returns through 3, 1 and the starting
		// recent-chats tab, and a fourth back starts the exit activity.
		MenuActivity a = open("zhangwei");
		assertEquals("最近联系", text(a.getWindow().getDecorView(), R.id.top_bar_title));
		a.findViewById(R.id.menu_button_1).performClick();
		assertEquals("收件箱", text(a.getWindow().getDecorView(), R.id.top_bar_title));
		assertTrue(shown(a.getWindow().getDecorView(), R.id.menu_panel_1));
		assertTrue(!shown(a.getWindow().getDecorView(), R.id.menu_panel_2));
		a.findViewById(R.id.menu_button_3).performClick();
		assertEquals("联系人", text(a.getWindow().getDecorView(), R.id.top_bar_title));
		a.findViewById(R.id.menu_button_5).performClick();
		assertEquals("设置", text(a.getWindow().getDecorView(), R.id.top_bar_title));
		assertTrue(shown(a.getWindow().getDecorView(), R.id.menu_panel_5));

		back(a);
		assertEquals("联系人", text(a.getWindow().getDecorView(), R.id.top_bar_title));
		back(a);
		assertEquals("收件箱", text(a.getWindow().getDecorView(), R.id.top_bar_title));
		back(a);
		assertEquals("最近联系", text(a.getWindow().getDecorView(), R.id.top_bar_title));
		assertTrue(shown(a.getWindow().getDecorView(), R.id.menu_panel_2));
		back(a);
		assertEquals(ExitActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
	}

	/** On entry the stored unread mail raises the badge and the row's count, and a newer version is offered. */
	@Test
	public void entryShowsStoredUnreadAndOffersNewerVersion() throws Exception {
		// Raising the seeded server version makes the menu start the alert activity on entry, with
		// action 2 and the apk download url.
		StubServer.seed.getJSONObject("version").put("version", "1.1");
		// Two stored mails from 1002 to 1001 give a count of 2 on both the tab badge and 1002's
		// row.
		MenuFirstPanelTest.mail(1002, "李娜", 1001, "张伟", "在吗？", System.currentTimeMillis());
		MenuFirstPanelTest.mail(1002, "李娜", 1001, "张伟", "回个话", System.currentTimeMillis());
		final MenuActivity a = open("zhangwei");
		Intent next = TestSupport.nextStarted();
		assertEquals(AlertDialogActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("action", 0));
		assertEquals("http://localhost:8086/files/mivovia.apk", next.getStringExtra("downLoadUrl"));

		TestSupport.waitFor(() -> rows(a).contains("李娜"));
		assertEquals("2", text(a.getWindow().getDecorView(), R.id.recentButtonMark));
		assertEquals("2", text(row(a, "李娜"), R.id.new_msg_count));
		assertTrue(shown(row(a, "李娜"), R.id.new_msg_count));
	}

	/** Mail from a member not yet in the list: badge, a new row with its count on top, the stand-in's list; then "ignore all". */
	@Test
	public void receivedMessageRaisesBadgeAndNewRowThenIgnoreAllClearsThem() throws Exception {
		final MenuActivity a = open("lina");
		TestSupport.waitFor(() -> rows(a).contains("张伟"));
		// Member 1003 mails 1002 through the server, and a null command is queued before the wait.
		// The wait covers both the badge and the third row.
		NetAccess.sendEmail(login("wangfang"), 1002, "你好，周末一起看电影吗？");
		QueueReadEmailUtil.putCommand(null);

		final View badge = a.findViewById(R.id.recentButtonMark);
		TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE && rows(a).size() == 3);
		assertEquals("1", ((TextView) badge).getText().toString());
		// The new sender's row sits between the first row and the older chat with 1001.
		assertEquals("[示例网, 王芳, 张伟]", rows(a).toString());
		View row = row(a, "王芳");
		assertTrue(shown(row, R.id.new_msg_count));
		assertEquals("1", text(row, R.id.new_msg_count));
		assertEquals("你好，周末一起看电影吗？", text(row, R.id.blog));
		// Polls the server's chat list for 1002 until 1003 is first of two entries. This login
		// does not save a session, so the menu's session is untouched.
		TestSupport.waitFor(() -> {
			ArrayList<Contact> chats = NetAccess.getChatList(login("lina"), 1, 20).getResult();
			return chats.size() == 2 && chats.get(0).getUsrId() == 1003;
		});

		// The left top-bar button asks to ignore all unread mail. After confirmation, the badge
		// and the row count hide, and no unread counts remain stored for 1002.
		a.findViewById(R.id.top_bar_left).performClick();
		TestSupport.confirmDialog();
		TestSupport.waitFor(() -> badge.getVisibility() == View.GONE);
		assertTrue(!shown(row(a, "王芳"), R.id.new_msg_count));
		assertTrue(MessageDao.get().readUnReadMessageCount(1002).isEmpty());
	}
}
