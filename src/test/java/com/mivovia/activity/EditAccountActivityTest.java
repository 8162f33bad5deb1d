/*
 * Checks the password change screen: the length rule, the matching confirmation, and the effect on
 * the server, the session and the stored password. It also checks that a second change within a
 * minute is refused. The static lastModifiedTime is reset by reflection before each test, so a
 * change made in an earlier test does not trip that limit.
 */
package com.mivovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.mivovia.AppTest;
import com.mivovia.R;
import com.mivovia.TestSupport;
import com.mivovia.factory.AppFactory;
import com.mivovia.net.NetAccess;
import com.mivovia.system.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class EditAccountActivityTest extends AppTest {
	private int jabberPort;

	@Before
	public void login() throws Exception {
		Field f = EditAccountActivity.class.getDeclaredField("lastModifiedTime");
		f.setAccessible(true);
		f.set(null, 0L);
		// The stand-in also changes the XMPP password; a closed port keeps the shared prosody user as it is.
		jabberPort = Config.JABBER_PORT;
		// The current port is saved first so restore can put it back after every test, since
		// Config.JABBER_PORT is static and later tests share it.
		Config.JABBER_PORT = 9;
		AppFactory.saveSession(NetAccess.login("zhangwei", "123456").getResult());
	}

	@After
	public void restore() {
		Config.JABBER_PORT = jabberPort;
	}

	@Test
	public void changesPasswordOnceAMinuteWithinTheRules() throws Exception {
		EditAccountActivity screen = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), EditAccountActivity.class));
		// Five and twenty-one characters both give the length tip. Mismatched entries give the
		// confirmation tip, and the server keeps the old password, so logging in with the new one
		// returns 20015.
		assertEquals(screen.getString(R.string.input_your_password_tips), save(screen, "12345", "12345"));
		assertEquals(screen.getString(R.string.input_your_password_tips), save(screen, "123456789012345678901", "123456789012345678901"));
		assertEquals(screen.getString(R.string.input_your_password_again_tips), save(screen, "abcdef", "abcdeg"));
		assertEquals(20015, NetAccess.login("zhangwei", "abcdef").getCode());

		assertEquals(screen.getString(R.string.save_success), save(screen, "abcdef", "abcdef"));
		assertTrue(NetAccess.login("zhangwei", "abcdef").isSuccess());
		assertEquals("abcdef", AppFactory.getSession().getPassword());
		assertEquals("abcdef", AppFactory.getTNSharedPreferences().getString("password", null));
		assertTrue(screen.isFinishing());

		screen = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), EditAccountActivity.class));
		// A second save within the minute is refused with the too-fast toast, even though twenty
		// characters passes the length rule. The password from the first save still works
		// afterwards.
		assertEquals(screen.getString(R.string.modify_too_fast), save(screen, "12345678901234567890", "12345678901234567890"));
		assertTrue(NetAccess.login("zhangwei", "abcdef").isSuccess());
	}

	/** Types both fields, presses Save and returns the toast it leads to. */
	private static String save(EditAccountActivity screen, String pwd, String again) throws Exception {
		// Clearing toasts first makes waitFor stop on the toast this save caused, not one left by
		// the previous call.
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.new_pwd)).setText(pwd);
		((EditText) screen.findViewById(R.id.new_pwd_again)).setText(again);
		screen.findViewById(R.id.top_bar_right).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
