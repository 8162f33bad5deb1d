/*
 * Checks the message-notification settings screen: it shows the three comma-separated modes stored
 * in "notification_config" and writes them back only on done or back. From "1,0,0" the checks show
 * vibrate, nothing, nothing. Tapping audio in the second group and notification in the third, then
 * done, stores "1,2,1". A received message then posts a notification with id R.layout.chat whose
 * defaults are DEFAULT_SOUND.
 */
package com.mivovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.mivovia.AppTest;
import com.mivovia.R;
import com.mivovia.TestSupport;
import com.mivovia.domain.Message;
import com.mivovia.factory.AppFactory;
import com.mivovia.net.NetAccess;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingMessageNotificationActivityTest extends AppTest {
	@Test
	public void showsStoredModesAndDoneStoresTheTappedOnesForLaterNotifications() throws Exception {
		AppFactory.saveSession(NetAccess.login("zhangwei", "123456").getResult());
		AppFactory.getTNSharedPreferences().edit().putString("notification_config", "1,0,0").commit();
		SettingMessageNotificationActivity screen = open();
		assertTrue(checked(screen, R.id.cvs_nfc_vibrate_checkbox));
		assertFalse(checked(screen, R.id.cvs_nfc_audio_checkbox));
		assertTrue(checked(screen, R.id.nfc_nfc_nothing_checkbox));
		assertTrue(checked(screen, R.id.uool_nfc_nothing_checkbox));
		assertFalse(checked(screen, R.id.uool_nfc_notification_checkbox));

		screen.findViewById(R.id.nfc_nfc_audio_item).performClick();
		screen.findViewById(R.id.uool_nfc_notification_item).performClick();
		assertTrue(checked(screen, R.id.nfc_nfc_audio_checkbox));
		assertFalse(checked(screen, R.id.nfc_nfc_nothing_checkbox));
		assertFalse(checked(screen, R.id.uool_nfc_nothing_checkbox));
		// Taps alone do not store anything; the value changes only when the screen is left.
		assertEquals("1,0,0", AppFactory.getTNSharedPreferences().getString("notification_config", null));
		screen.findViewById(R.id.top_bar_left).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("1,2,1", AppFactory.getTNSharedPreferences().getString("notification_config", null));

		Message m = new Message();
		m.setSenderId(1002);
		m.setSenderName("李娜");
		m.setContent("你好");
		m.setSysTime(System.currentTimeMillis());
		// The received-message action is given as a literal string, and the notification is looked
		// up by the id R.layout.chat.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent("gay59.intent.action.RECEIVED_MESSAGE").putExtra("message", m), null);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.waitFor(() -> shadowOf(nm).getNotification(R.layout.chat) != null);
		assertEquals(Notification.DEFAULT_SOUND, shadowOf(nm).getNotification(R.layout.chat).defaults);
	}

	@Test
	public void backKeyStoresToo() throws Exception {
		SettingMessageNotificationActivity screen = open();
		screen.findViewById(R.id.cvs_nfc_nothing_item).performClick();
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// With no stored config, tapping 'nothing' in the first group and pressing back stores
		// "0,3,1", so the other two groups keep the screen's starting values.
		assertEquals("0,3,1", AppFactory.getTNSharedPreferences().getString("notification_config", null));
	}

	private static SettingMessageNotificationActivity open() throws Exception {
		return TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), SettingMessageNotificationActivity.class));
	}

	private static boolean checked(SettingMessageNotificationActivity screen, int id) {
		return ((RadioButton) screen.findViewById(id)).isChecked();
	}
}
