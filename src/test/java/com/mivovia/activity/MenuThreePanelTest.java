/*
 * Checks MenuActivity's third panel: the contact list with its 我的联系人 section, custom groups and
 * phone-book section, group sorting, and moving a contact to a group. Before each test, PhoneBook
 * is registered under ContactsContract.AUTHORITY, so any contacts query returns the single entry
 * 老王. shown() flattens the adapter into text joined by '|'. push() delivers system messages of a
 * given msg_type as ordered broadcasts, and the list reacts to them.
 */
package com.mivovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivovia.AppTest;
import com.mivovia.R;
import com.mivovia.TestSupport;
import com.mivovia.domain.Account;
import com.mivovia.domain.Contact;
import com.mivovia.domain.Message;
import com.mivovia.factory.AppFactory;
import com.mivovia.factory.ContactDao;
import com.mivovia.net.NetAccess;
import com.mivovia.service.TaonanAction;
import com.mivovia.system.Config;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuThreePanelTest extends AppTest {
	/** Stands in for the device's ContactsProvider: the phone book of the test. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Every query returns exactly these rows, whatever the uri, selection or sort; logIn
		 * resets them before each test.
		 */
		static String[][] rows = {};

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Each row must have one value per projection column, otherwise MatrixCursor.addRow
			// throws IllegalArgumentException.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : rows)
				cursor.addRow(row);
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	MenuActivity menu;
	ListView list;

	@Before
	public void logIn() {
		AppFactory.saveSession(NetAccess.login("zhangwei", "123456").getResult());
		// The rows are set before the provider is registered and before any activity can query it.
		PhoneBook.rows = new String[][] { { "老王", "13800138000" } };
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
	}

	/** Opens the third tab as the user does; waits until its invite rules are cached. */
	void openContacts() throws Exception {
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.menu_button_3).performClick();
		list = (ListView) menu.findViewById(R.id.contact_list);
		TestSupport.waitFor(() -> AppFactory.getTNSharedPreferences().getString("promotion_invite_reward_rules", null) != null);
	}

	/**
	 * Calls getView with no convertView for each position and casts the result, so every row type,
	 * headers included, must be a TextView.
	 */
	String shown() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(((TextView) list.getAdapter().getView(i, null, list)).getText()).append('|');
		return sb.toString();
	}

	/**
	 * For push("add_cart", 1002) the content is "<!---msg_type=add_cart--->prof_id=1002&", sent
	 * from Config.JABBER_SYSTEM_ACCOUNT with no receiver permission.
	 */
	void push(String type, int from) {
		Message m = new Message();
		m.setSenderId(Config.JABBER_SYSTEM_ACCOUNT);
		m.setSenderName("系统");
		m.setContent("<!---msg_type=" + type + "--->prof_id=" + from + "&");
		menu.sendOrderedBroadcast(new Intent(TaonanAction.ACTION_RECEIVED_MESSAGE).putExtra("message", m), null);
	}

	@Test
	public void contactsInGroupsFollowAddAndKickCart() throws Exception {
		openContacts();
		// The three groups start empty, and the phone-book row joins name and number with two
		// spaces.
		assertEquals("我的联系人|好友|家人|同事|手机通讯录|老王  13800138000|", shown());
		push("add_cart", 1002);
		// add_cart puts 李娜 at the top of 我的联系人, and kick_cart removes her again.
		TestSupport.waitFor(() -> shown().startsWith("我的联系人|李娜|好友|"));
		push("kick_cart", 1002);
		TestSupport.waitFor(() -> shown().startsWith("我的联系人|好友|"));
	}

	@Test
	public void groupSortBackClosesDialogThenStoredAndReordered() throws Exception {
		openContacts();
		menu.findViewById(R.id.top_bar_right).performClick();
		// Back must close the sort dialog while panel 3 stays visible.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_panel_3).getVisibility());
		menu.findViewById(R.id.top_bar_right).performClick();
		// The dialog's first child holds one row per group, and each row has a name and an
		// editable sort value.
		ViewGroup rows = (ViewGroup) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++)
			sb.append(((TextView) rows.getChildAt(i).findViewById(R.id.list_update_group_name)).getText()).append(':')
					.append(((EditText) rows.getChildAt(i).findViewById(R.id.list_update_group_sort)).getText()).append('|');
		assertEquals("好友:1|家人:2|同事:3|", sb.toString());
		((EditText) rows.getChildAt(2).findViewById(R.id.list_update_group_sort)).setText("0");
		// Giving 同事 sort value 0 moves it ahead of 好友 (1) and 家人 (2).
		TestSupport.confirmDialog();
		assertTrue(shown().startsWith("我的联系人|同事|好友|家人|"));
		menu.finish();
		// A freshly built menu shows the same order, so the sort values are stored and not just
		// held in memory.
		openContacts();
		assertTrue(shown().startsWith("我的联系人|同事|好友|家人|"));
	}

	@Test
	public void moveToGroupFromContactActions() throws Exception {
		Account me = AppFactory.getSession();
		// Saving lina as a local contact places her at list position 1, the first row under the
		// 我的联系人 header.
		Contact lina = NetAccess.getMemberInfo(me, 120, 120, new Contact(me, 1002)).getResult().get(0);
		ContactDao.get().saveTaonanContact(me, lina);
		openContacts();
		list.performItemClick(null, 1, 1);
		Intent open = TestSupport.nextStarted();
		ContactActionsActivity actions = TestSupport.launch(open);
		assertFalse((Boolean) actions.findViewById(R.id.contact_actions_invate_item).getTag());
		actions.findViewById(R.id.contact_actions_chat_item).performClick();
		assertEquals(ChatActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		actions.findViewById(R.id.contact_actions_move_to_group).performClick();
		assertTrue(actions.isFinishing());
		// The finished actions screen's result is handed back to the menu by hand, which then
		// opens the group picker.
		shadowOf(menu).receiveResult(open, Activity.RESULT_OK, shadowOf(actions).getResultIntent());
		// The second group, 家人, receives 李娜, and she leaves 我的联系人.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("我的联系人|好友|家人|李娜|同事|手机通讯录|老王  13800138000|", shown());
	}
}
