/*
 * Sends the received-message broadcast with a message extra and checks the defaults flags of the
 * notification posted under id R.layout.chat. The isPlay extra decides whether sound and vibration
 * are set.
 */
package com.mivovia.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mivovia.AppTest;
import com.mivovia.R;
import com.mivovia.domain.Message;
import com.mivovia.service.TaonanAction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StatusBarReceviedMessageTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The main looper is idled after the ordered broadcast so the receiver has posted its
	 * notification before it is read.
	 */
	private int defaultsOfNotificationFor(Intent intent) {
		Message m = new Message();
		m.setSenderId(1001);
		m.setSenderName("张伟");
		m.setContent("你好");
		m.setSysTime(System.currentTimeMillis());
		app.sendOrderedBroadcast(intent.putExtra("message", m), null);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(R.layout.chat).defaults;
	}

	@Test
	public void silentWhenIsPlayFalse() {
		// Without isPlay, both sound and vibrate are set; with isPlay false, defaults is 0.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE,
				defaultsOfNotificationFor(new Intent(TaonanAction.ACTION_RECEIVED_MESSAGE)));
		assertEquals(0, defaultsOfNotificationFor(new Intent(TaonanAction.ACTION_RECEIVED_MESSAGE).putExtra("isPlay", false)));
	}
}
