/*
 * Checks the recent-chat list on MenuActivity's second panel under Robolectric, using clicks and
 * broadcasts against StubServer and reading rows by display name. Helpers imported from
 * MenuActivityTest log users in, open the activity and read rows. The local helpers fetch a user's
 * chat list straight from the server, inject presence broadcasts, read a footer's label and wait
 * for a toast. Each test waits for the expected row count before acting, because the list loads
 * asynchronously.
 */
package com.mivovia.activity;

import static com.mivovia.activity.MenuActivityTest.field;
import static com.mivovia.activity.MenuActivityTest.login;
import static com.mivovia.activity.MenuActivityTest.open;
import static com.mivovia.activity.MenuActivityTest.row;
import static com.mivovia.activity.MenuActivityTest.rows;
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
import android.widget.TextView;

import com.mivovia.AppTest;
import com.mivovia.R;
import com.mivovia.TestSupport;
import com.mivovia.domain.Contact;
import com.mivovia.dto.Presence;
import com.mivovia.factory.AppFactory;
import com.mivovia.net.NetAccess;
import com.mivovia.net.QueueReadEmailUtil;
import com.mivovia.service.TaonanAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@Config(qualifiers = "h1200dp")
public class MenuSecondPanel_1Test extends AppTest {

	/**
	 * Calls getChatList with 1 and 20 directly, not through the UI, and returns the user ids in
	 * server order. Tests use it to prove a deletion reached the server and did not just leave the
	 * list view.
	 */
	static ArrayList<Integer> chatIds(String login) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (Contact c : NetAccess.getChatList(login(login), 1, 20).getResult())
			ids.add(c.getUsrId());
		return ids;
	}

	static void presence(MenuActivity a, int from, org.jivesoftware.smack.packet.Presence.Type type) {
		org.jivesoftware.smack.packet.Presence p = new org.jivesoftware.smack.packet.Presence(type);
		p.setFrom(from + "@localhost/mivovia");
		a.sendBroadcast(new Intent(TaonanAction.ACTION_RECEIVED_PRESENCE).putExtra("presence", Presence.toTaonanPresence(p)));
		shadowOf(a.getMainLooper()).idle();
	}

	/**
	 * Treats the footer's second child as its label text. It throws ClassCastException if the
	 * footer is not a ViewGroup or that child is not a TextView.
	 */
	static String label(View footer) {
		return ((TextView) ((ViewGroup) footer).getChildAt(1)).getText().toString();
	}

	/**
	 * Compares only the latest toast, so a matching toast that is followed by another one never
	 * satisfies the wait.
	 */
	static void toast(String text) throws Exception {
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void chatListWithOnlineMarksFollowingPresence() throws Exception {
		// Logging lina in before zhangwei opens the menu is what gives her row the online mark;
		// wangfang is not logged in yet, so her row stays unmarked.
		login("lina");
		final MenuActivity a = open("zhangwei");
		TestSupport.waitFor(() -> rows(a).size() == 4 && shown(row(a, "李娜"), R.id.online));
		assertEquals("[示例网, 李娜, 王芳, 刘洋]", rows(a).toString());
		assertFalse(shown(row(a, "王芳"), R.id.online));
		assertFalse(shown(a.findViewById(R.id.recent_member_list), R.id.add_more_btn));
		assertFalse(shown(a.getWindow().getDecorView(), R.id.no_recent_result));

		login("wangfang");
		// Leaving panel 2 and coming back makes it load online status again, which picks up
		// wangfang's new login.
		a.findViewById(R.id.menu_button_1).performClick();
		a.findViewById(R.id.menu_button_2).performClick();
		TestSupport.waitFor(() -> shown(row(a, "王芳"), R.id.online));

		// Live presence also moves the marks: available from 1004 marks 刘洋, and unavailable from
		// 1002 clears 李娜.
		presence(a, 1004, org.jivesoftware.smack.packet.Presence.Type.available);
		assertTrue(shown(row(a, "刘洋"), R.id.online));
		presence(a, 1002, org.jivesoftware.smack.packet.Presence.Type.unavailable);
		assertFalse(shown(row(a, "李娜"), R.id.online));
	}

	@Test
	public void menuClosedDuringPageLoadOrItemMenuHideLeavesTheNextOneWorking() throws Exception {
		AppFactory.saveSession(login("zhangwei"));
		synchronized (StubServer.class) { // the stand-in answers the first page once this menu is gone
			Robolectric.buildActivity(MenuActivity.class).setup().destroy();
		}
		// Lets the answer meant for the destroyed menu arrive; it must neither throw nor disturb
		// the menu built next.
		TestSupport.idleFor(1000);
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
		final MenuActivity a = menu.get();
		TestSupport.waitFor(() -> rows(a).size() == 4);

		row(a, "李娜").findViewById(R.id.item_more_btn).performClick();
		a.findViewById(R.id.tn_recent_chat_item_ta_data).performClick();
		menu.destroy(); // within the hide animation's wait
		// Runs the hide animation's delayed step after destroy; the test has no assertions and
		// fails only if something throws.
		TestSupport.idleFor(1000);
	}

	@Test
	public void loadMoreAppendsPagesUntilAnEmptyPage() throws Exception {
		// pageCount is static, so this change outlives the test unless the finally block resets
		// it.
		field(MenuSecondPanel_1.class, "pageCount").set(null, 2);
		try {
			final MenuActivity a = open("zhangwei");
			// With pages of 2, the first load shows the system row 示例网 plus two chats, 3 rows.
			// Page two adds the one remaining chat, and page three is empty, which switches the
			// label.
			TestSupport.waitFor(() -> rows(a).size() == 3);
			final View more = a.findViewById(R.id.add_more_btn);
			assertEquals("加载更多", label(more));
			more.performClick();
			TestSupport.waitFor(() -> rows(a).size() == 4);
			more.performClick();
			TestSupport.waitFor(() -> "没有更多数据了".equals(label(more)));
			// performClick returns false when no click listener is set, so after the empty page
			// the footer no longer reacts.
			assertFalse(more.performClick());
			assertEquals("[示例网, 李娜, 王芳, 刘洋]", rows(a).toString());
		} finally {
			field(MenuSecondPanel_1.class, "pageCount").set(null, 20);
		}
	}

	@Test
	public void emptyChatListShowsHint() throws Exception {
		// wangfang has no conversations, so only the system row shows and the empty hint is
		// visible.
		final MenuActivity a = open("wangfang");
		TestSupport.waitFor(() -> shown(a.getWindow().getDecorView(), R.id.no_recent_result));
		assertEquals("[示例网]", rows(a).toString());
		// A mail from lina to 1003 (wangfang) gives her a first conversation; once 李娜 appears, the
		// hint must hide.
		NetAccess.sendEmail(login("lina"), 1003, "你好");
		QueueReadEmailUtil.putCommand(null);
		TestSupport.waitFor(() -> rows(a).contains("李娜"));
		assertFalse(shown(a.getWindow().getDecorView(), R.id.no_recent_result));
	}

	@Test
	public void deleteModeDeletesConversationsButNotTheSystemRow() throws Exception {
		final MenuActivity a = open("zhangwei");
		TestSupport.waitFor(() -> rows(a).size() == 4);
		// The right top-bar button toggles delete mode; its text switches between 删除 and 取消, and
		// the row close areas show and hide with it.
		a.findViewById(R.id.top_bar_right).performClick();
		assertEquals("取消", text(a.getWindow().getDecorView(), R.id.top_bar_right));
		assertTrue(shown(row(a, "王芳"), R.id.close_area));
		assertFalse(shown(row(a, "示例网"), R.id.close_btn));

		row(a, "王芳").findViewById(R.id.close_btn).performClick();
		TestSupport.waitFor(() -> !rows(a).contains("王芳"));
		assertEquals("[1002, 1004]", chatIds("zhangwei").toString());

		// performClick fires even though this button is hidden, so the toast shows the panel's own
		// guard on the system row.
		row(a, "示例网").findViewById(R.id.close_btn).performClick();
		toast("不能删除系统账户！");
		// With the server stopped, the delete fails with net_error_60005 and 刘洋's row is kept.
		StubServer.stop();
		row(a, "刘洋").findViewById(R.id.close_btn).performClick();
		toast(a.getString(R.string.net_error_60005));
		assertEquals("[示例网, 李娜, 刘洋]", rows(a).toString());

		a.findViewById(R.id.top_bar_right).performClick();
		assertEquals("删除", text(a.getWindow().getDecorView(), R.id.top_bar_right));
		assertFalse(shown(row(a, "刘洋"), R.id.close_area));
	}

	/**
	 * Opens a row's more-menu and picks an item, then waits for the container to reach GONE,
	 * because hiding it is not immediate.
	 */
	static void menu(MenuActivity a, String name, int item) throws Exception {
		row(a, name).findViewById(R.id.item_more_btn).performClick();
		final View box = a.findViewById(R.id.item_more_dialog_container);
		assertTrue(box.getVisibility() == View.VISIBLE);
		a.findViewById(item).performClick();
		TestSupport.waitFor(() -> box.getVisibility() == View.GONE);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void itemMenuOpensProfileBlocksReportsAndDeletes() throws Exception {
		final MenuActivity a = open("zhangwei");
		TestSupport.waitFor(() -> rows(a).size() == 4);
		menu(a, "李娜", R.id.tn_recent_chat_item_ta_data);
		Intent next = TestSupport.nextStarted();
		assertEquals(MemberViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1002, (int) ((Contact) next.getSerializableExtra("contact")).getUsrId());

		// Blocking needs a confirmation. It is checked on both sides: the server's list under
		// "black:1001" and the comma-terminated local preference "1002,".
		menu(a, "李娜", R.id.tn_recent_chat_item_ta_block);
		TestSupport.confirmDialog();
		toast("加入黑名单成功");
		Map<String, List<Integer>> lists = StubServer.lists;
		assertEquals("[1002]", lists.get("black:1001").toString());
		assertEquals("1002,", AppFactory.getTNSharedPreferences().getString("tainyourblacklist", ""));

		menu(a, "王芳", R.id.tn_recent_chat_item_ta_jubao);
		// The second entry in the reasons dialog is sent to the server as reason=64.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		toast("举报成功.");
		String record = StubServer.records.get(0);
		assertTrue(record, record.startsWith("reportAbuse") && record.contains("target=1003") && record.contains("reason=64"));

		// Deleting from the item menu also removes 1004 on the server, which leaves [1002, 1003].
		menu(a, "刘洋", R.id.tn_recent_chat_item_ta_delete);
		TestSupport.waitFor(() -> !rows(a).contains("刘洋"));
		assertEquals("[1002, 1003]", chatIds("zhangwei").toString());
	}

	@Test
	public void rowOpensChatAndAvatarOpensProfileAndCollectionUpdatesRow() throws Exception {
		final MenuActivity a = open("zhangwei");
		TestSupport.waitFor(() -> rows(a).size() == 4);
		row(a, "李娜").findViewById(R.id.click_item).performClick();
		Intent next = TestSupport.nextStarted();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1002, (int) ((Contact) next.getSerializableExtra("contact")).getUsrId());
		row(a, "王芳").findViewById(R.id.avatar).performClick();
		next = TestSupport.nextStarted();
		assertEquals(MemberViewActivity.class.getName(), next.getComponent().getClassName());
		Contact contact = (Contact) next.getSerializableExtra("contact");
		assertEquals(1003, (int) contact.getUsrId());

		// Action 5 with the favourite flag set must replace the adapter item for 1003. The check
		// assumes rows(a) order matches the adapter positions.
		contact.setFavorite(true);
		a.sendBroadcast(new Intent(TaonanAction.ACTION_COLLECTION_UPDATE).putExtra("action", 5).putExtra("contact", contact));
		shadowOf(a.getMainLooper()).idle();
		ListView list = a.findViewById(R.id.recent_member_list);
		assertTrue(((Contact) list.getItemAtPosition(rows(a).indexOf("王芳"))).getFavorite());
	}
}
