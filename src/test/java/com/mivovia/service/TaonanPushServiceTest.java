/*
 * Drives the app's push service end to end. Each test logs a user in through NetAccess, saves the
 * session and starts the service, then has another user act through NetAccess or a raw XMPP
 * connection. It then uses waitFor until the effect shows up in the DAOs, the shared preferences,
 * the notification with id R.layout.chat, or an open activity. reset clears the static connection
 * state and the alert flag before each test, and stopService closes the extra connection and
 * destroys the service after it.
 */
package com.mivovia.service;

import static com.mivovia.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivovia.AppTest;
import com.mivovia.R;
import com.mivovia.TestSupport;
import com.mivovia.activity.AlertDialogActivity;
import com.mivovia.activity.ChatActivity;
import com.mivovia.activity.IndexActivity;
import com.mivovia.activity.MemberListActivity;
import com.mivovia.activity.MenuActivity;
import com.mivovia.activity.WinkViewForFemaleActivity;
import com.mivovia.domain.Account;
import com.mivovia.domain.Contact;
import com.mivovia.domain.Message;
import com.mivovia.domain.Profile;
import com.mivovia.factory.AppFactory;
import com.mivovia.factory.ContactDao;
import com.mivovia.factory.MessageDao;
import com.mivovia.net.NetAccess;
import com.mivovia.system.Config;
import com.mivovia.ui.ActivityGlobal;
import com.mivovia.utils.TaonanUtil;
import com.mivovia.xmpp.JabberUtil;
import com.mivovia.xmpp.XMPPAccessImpl;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;

import stubserver.StubServer;

/** The push service over the real prosody, with the stand-in pushing as the system account. */
public class TaonanPushServiceTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by startAs and destroyed in stopService.
	 */
	private ServiceController<TaonanPushService> service;
	/**
	 * Kept in a field so stopService can disconnect it even when a test fails midway.
	 */
	private XMPPConnection phone;

	@Before
	public void reset() {
		// The connection state is static and would otherwise carry over from the previous test.
		XMPPAccessImpl.state = XMPPAccessImpl.ConnectionState.DISCONNECTED;
		ActivityGlobal.setAlertDialogShowing(false);
	}

	@After
	public void stopService() {
		if (phone != null)
			phone.disconnect();
		if (service != null)
			service.destroy();
	}

	/** A plain XMPP client of the user (another phone); logging in takes the user's pushes left queued by earlier tests. */
	private XMPPConnection phone(int usrId, String resource) throws Exception {
		XMPPConnection c = JabberUtil.getConnection();
		c.connect();
		// The password is the md5 of the same plain password NetAccess.login uses.
		c.login(String.valueOf(usrId), TaonanUtil.md5("123456"), resource);
		return c;
	}

	private Account account(String login) {
		return NetAccess.login(login, "123456").getResult();
	}

	/** The user is logged in and the app's push service started, as MainActivity does. */
	private Account startAs(String login) throws Exception {
		Account a = account(login);
		// The drain login runs before the session is saved and the service starts, so the service
		// sees only pushes made during this test.
		phone(a.getUsrId(), "drain").disconnect();
		AppFactory.saveSession(a);
		// Starts the service with start flags 0 and start id 1.
		service = Robolectric.buildService(TaonanPushService.class).create().startCommand(0, 1);
		// pushes sent before the service's login wait on prosody
		return a;
	}

	private Notification notification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(R.layout.chat);
	}

	private String notificationText() {
		Notification n = notification();
		// With no notification this gives "", so waitFor's equality checks fail and retry rather
		// than throw.
		return n == null ? "" : String.valueOf(shadowOf(n).getContentText());
	}

	private Intent notificationTarget() {
		// The intent a tap on the notification would start.
		return shadowOf(notification().contentIntent).getSavedIntent();
	}

	private ArrayList<Message> conversation(int me, int other) {
		ArrayList<Message> l = MessageDao.get().findConversaionMessages(me, other, 20, 0);
		// Null is mapped to an empty list so size checks work before any message arrives.
		return l == null ? new ArrayList<Message>() : l;
	}

	private static Message last(ArrayList<Message> l) {
		// Conversations come back oldest first, so the last element is the newest message.
		return l.get(l.size() - 1);
	}

	private static String texts(ArrayList<Message> l) {
		StringBuilder sb = new StringBuilder();
		for (Message m : l)
			sb.append(m.getContent()).append('|');
		return sb.toString();
	}

	private Intent chatWith(int usrId, String netname) {
		Contact c = new Contact();
		c.setUsrId(usrId);
		Profile p = new Profile();
		p.setNetname(netname);
		c.setProfile(p);
		return new Intent(app, ChatActivity.class).putExtra("contact", c);
	}

	private static void type(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_input)).setText(text);
		chat.findViewById(R.id.chat_send).performClick();
	}

	@Test
	public void chatFromAReachesB() throws Exception {
		// User 1002's queued pushes are drained first, so B's later login sees only this test's
		// message.
		phone(1002, "drain").disconnect();
		startAs("zhangwei");
		ActivityController<ChatActivity> chatA = Robolectric.buildActivity(ChatActivity.class, chatWith(1002, "李娜")).setup();
		type(chatA.get(), "你好");
		// Waits until StubServer's mail map holds an entry for 1002, meaning the send reached the
		// server.
		waitFor(() -> StubServer.mail.containsKey(1002));
		chatA.pause().stop().destroy();

		// B logs in on this phone; the service switches its XMPP login to B
		IndexActivity index = TestSupport.launch(new Intent(app, IndexActivity.class));
		((EditText) index.findViewById(R.id.login_account)).setText("lina");
		((EditText) index.findViewById(R.id.login_password)).setText("123456");
		index.findViewById(R.id.login_button).performClick();
		// The login click starts the next activity, and its intent is launched as the menu.
		MenuActivity menu = TestSupport.launch(TestSupport.nextStarted());
		waitFor(() -> notificationText().equals("张伟的消息：你好"));
		TextView badge = (TextView) menu.findViewById(R.id.recentButtonMark);
		assertEquals("1", badge.getText().toString());
		ListView recent = (ListView) menu.findViewById(R.id.recent_member_list);
		// Position 0 is taken by another row, so the sender shows as the first row below it.
		assertEquals(Integer.valueOf(1001), ((Contact) recent.getItemAtPosition(1)).getUsrId());
		View row = recent.getAdapter().getView(1, null, recent);
		assertEquals(View.VISIBLE, row.findViewById(R.id.new_msg_count).getVisibility());
		// (this phone also keeps A's sent copy)
		assertEquals(2, last(conversation(1002, 1001)).getState());

		// the notification opens the chat, which shows the message and marks it read
		ActivityController<ChatActivity> chatB = Robolectric.buildActivity(ChatActivity.class, notificationTarget()).setup();
		ListView list = (ListView) chatB.get().findViewById(R.id.chat_list);
		int shown = list.getCount();
		assertEquals(Integer.valueOf(1001), ((Message) list.getItemAtPosition(shown - 1)).getSenderId());
		// Opening the chat moves the message from state 2 to 3, and the unread badge is hidden.
		assertEquals(3, last(conversation(1002, 1001)).getState());
		assertEquals(View.GONE, badge.getVisibility());

		// with the chat open, the next message shows there and no notification is posted
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		NetAccess.sendEmail(account("zhangwei"), 1002, "在吗");
		waitFor(() -> list.getCount() == shown + 1);
		assertEquals("在吗", ((Message) list.getItemAtPosition(shown)).getContent());
		assertEquals(3, last(conversation(1002, 1001)).getState());
		assertNull(notification());
		chatB.pause().stop().destroy();
	}

	@Test
	public void blackListPushesAndBlockedSenderDropped() throws Exception {
		startAs("lina");
		Account a = account("zhangwei");
		// User A blocks 1002; the block reaches this phone as the comma-ended list "1001," in the
		// youintablacklist preference.
		NetAccess.setBlack(a, 1002, 1);
		waitFor(() -> AppFactory.getTNSharedPreferences().getString("youintablacklist", "").equals("1001,"));
		NetAccess.sendEmail(a, 1002, "拉黑后的消息");
		NetAccess.setBlack(a, 1002, 0);
		waitFor(() -> AppFactory.getTNSharedPreferences().getString("youintablacklist", "").equals(""));
		NetAccess.sendEmail(a, 1002, "解除后的消息");
		waitFor(() -> conversation(1002, 1001).size() > 0);
		// Only the message sent after unblocking is stored; the one sent while blocked was
		// dropped.
		assertEquals("解除后的消息|", texts(conversation(1002, 1001)));
		// The user's own black list preference stays empty throughout.
		assertEquals("", AppFactory.getTNSharedPreferences().getString("tainyourblacklist", ""));
	}

	@Test
	public void presenceSavedAndSystemLineOnlyWhenEnabled() throws Exception {
		Account b = startAs("lina");
		Contact c = new Contact(b, 1001);
		Profile p = new Profile();
		p.setNetname("张伟");
		c.setProfile(p);
		// Presence type 2 is saved first so the change to 1 when 1001 comes online can be seen.
		c.setPreType(2);
		ContactDao.get().saveTaonanContact(b, c);
		TaonanUtil.addUidToBlackList(11001); // another member, not 1001

		phone = phone(1001, "phone");
		waitFor(() -> ContactDao.get().findContactByUsrId(1002, 1001).getPreType() == 1);
		// Going online also adds a system-account line to the conversation.
		waitFor(() -> texts(conversation(1002, Config.JABBER_SYSTEM_ACCOUNT)).equals("张伟上线了|"));

		// With notification_config set to this value, going offline still updates the presence
		// type to 2, but adds no new system line.
		AppFactory.getTNSharedPreferences().edit().putString("notification_config", "2,3,0").commit();
		phone.disconnect();
		phone = null;
		waitFor(() -> ContactDao.get().findContactByUsrId(1002, 1001).getPreType() == 2);
		assertEquals("张伟上线了|", texts(conversation(1002, Config.JABBER_SYSTEM_ACCOUNT)));
	}

	@Test
	public void notificationTextAndTarget() throws Exception {
		startAs("lina");
		Account a = account("zhangwei");
		NetAccess.visit(a, 1002);
		// A visit arrives as a system-account notification that opens MemberListActivity with type
		// extra 1.
		waitFor(() -> notificationText().equals("系统消息的消息：张伟看了你的资料"));
		assertEquals(MemberListActivity.class.getName(), notificationTarget().getComponent().getClassName());
		assertEquals(1, notificationTarget().getIntExtra("type", 0));
		Message notice = conversation(1002, Config.JABBER_SYSTEM_ACCOUNT).get(0);
		assertEquals("系统消息", notice.getSenderName());

		NetAccess.sendWink(a, 1002);
		waitFor(() -> notificationText().equals("系统消息的消息：张伟向你眨了眨眼"));
		assertEquals(WinkViewForFemaleActivity.class.getName(), notificationTarget().getComponent().getClassName());

		NetAccess.setCollection(a, 1002, 1); // the member's id rides in markup, not in the shown text
		waitFor(() -> notificationText().equals("系统消息的消息：张伟收藏了你"));
	}

	@Test
	public void collectionAndAcceptedWinkUpdateContacts() throws Exception {
		Account b = startAs("lina");
		// The menu is opened so its recent-chats list exists and can be watched.
		MenuActivity menu = TestSupport.launch(new Intent(app, MenuActivity.class));
		Account w = account("wangfang");
		// Being collected by 1003 creates 1003 as B's contact, with the name taken from the
		// server.
		NetAccess.setCollection(w, 1002, 1);
		waitFor(() -> ContactDao.get().findContactByUsrId(b.getId(), 1003) != null);
		assertEquals("王芳", ContactDao.get().findNetNameByUsrId(1003));

		// Each user sends the other a wink, after which 1003's profile is expected to get chat
		// flag 1.
		NetAccess.sendWink(b, 1003);
		NetAccess.sendWink(w, 1002);
		ListView recent = (ListView) menu.findViewById(R.id.recent_member_list);
		waitFor(() -> ContactDao.get().findProfile(1003).getChat() == 1);
		// the top of recent chats, under the system account's row
		waitFor(() -> ((Contact) recent.getItemAtPosition(1)).getUsrId() == 1003);

		// Removing the collection removes 1003 from B's contacts.
		NetAccess.setCollection(w, 1002, 0);
		waitFor(() -> ContactDao.get().findContactByUsrId(b.getId(), 1003) == null);
	}

	@Test
	public void errorAlertShownOnce() throws Exception {
		startAs("lina");
		// The service must be connected first, or the second login has no stream to displace.
		waitFor(() -> XMPPAccessImpl.state == XMPPAccessImpl.ConnectionState.CONNECTED);
		// the same user logs in on another phone: prosody closes the app's stream
		phone = phone(1002, Config.JABBER_RESOURCE);
		Intent alert = TestSupport.nextStarted();
		assertEquals(AlertDialogActivity.class.getName(), alert.getComponent().getClassName());
		// The first started activity is the alert, carrying the net_error_60006 text.
		assertEquals(app.getString(R.string.net_error_60006), alert.getStringExtra("msg"));
		ActivityController<AlertDialogActivity> shown = Robolectric.buildActivity(AlertDialogActivity.class, alert).setup();

		// a chat sent while the server is away fails too, but the alert is already showing
		StubServer.stop();
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, chatWith(1001, "张伟")).setup();
		type(chat.get(), "你好");
		// Scans every broadcast sent so far for the send failure with error code 60005.
		waitFor(() -> {
			for (Intent i : shadowOf(app).getBroadcastIntents())
				if (i.getIntExtra("errCode", 0) == 60005)
					return true;
			return false;
		});
		// Idles the main looper so any reaction to the failure has run before the check that no
		// further activity started.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		chat.pause().stop().destroy();
		shown.pause().stop().destroy();
	}
}
