/*
 * Runs the splash screen through its first-start and later-start paths against StubServer. On the
 * first start it asks about photo compression, then leads to a typed login. After that, the stored
 * choice and session let the next start skip both the prompt and the login screen. A session the
 * server refuses leads to the login screen, a back press during auto-login means nothing is
 * started, and a dead server brings up a retry dialog.
 */
package com.mivovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.mivovia.AppTest;
import com.mivovia.R;
import com.mivovia.TestSupport;
import com.mivovia.domain.Account;
import com.mivovia.factory.AppFactory;
import com.mivovia.net.NetAccess;
import com.mivovia.net.NetAccessImpl;
import com.mivovia.system.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The splash screen's first-run prompt and auto-login, and the login screen it leads to. */
public class MainActivityLoginTest extends AppTest {

	/**
	 * Builds the splash and returns the Intent of the activity it starts next.
	 */
	static Intent splash() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		return TestSupport.nextStarted();
	}

	/** Stores zhangwei's session as a login would, with the given password. */
	static void storeSession(String password) {
		// The account is fetched with the right password, and only the stored copy gets the given
		// one, so the next splash auto-login uses that password.
		Account a = NetAccess.login("zhangwei", "123456").getResult();
		a.setPassword(password);
		AppFactory.saveSession(a);
	}

	@Test
	public void typedLoginReachesMenuAndNextStartLogsInByItself() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		String prompt = RuntimeEnvironment.getApplication().getString(R.string.no_wifi_compress);
		assertEquals(prompt, shownMessage());
		TestSupport.confirmDialog();
		// Confirming the prompt stores the low compression setting.
		assertEquals(Config.PHOTO_COMPRESS_LOW, AppFactory.getPhotoCompress());

		IndexActivity login = TestSupport.launch(TestSupport.nextStarted());
		((EditText) login.findViewById(R.id.login_account)).setText("zhangwei");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		assertEquals(MenuActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());

		// next start: the stored choice skips the prompt, the stored session logs in
		Dialog before = ShadowDialog.getLatestDialog();
		assertEquals(MenuActivity.class.getName(), splash().getComponent().getClassName());
		assertSame(before, ShadowDialog.getLatestDialog());
		// The search_condition_1001 key appearing is the sign that the auto-login's follow-up work
		// for user 1001 has finished.
		TestSupport.waitFor(() -> AppFactory.getTNSharedPreferences().getString("search_condition_1001", null) != null);
	}

	private static String shownMessage() {
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void refusedAutoLoginGoesToLoginScreen() throws Exception {
		AppFactory.setPhotoCompress(Integer.valueOf(Config.PHOTO_COMPRESS_LOW));
		// 20015: the password was changed elsewhere
		storeSession("654321");
		Intent next = splash();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("login", false));

		// 20022: the login name was changed elsewhere
		storeSession("123456");
		// Renaming the login on the server after the session was stored makes the stored name
		// stale. That also sends the next start to the login screen.
		assertTrue(NetAccessImpl.accountUpdate(AppFactory.getSession(), "zhangwei2", null, null).isSuccess());
		assertEquals(IndexActivity.class.getName(), splash().getComponent().getClassName());
	}

	@Test
	public void backOnTheSplashAfterAQuickLoginOpensNothingLater() throws Exception {
		AppFactory.setPhotoCompress(Integer.valueOf(Config.PHOTO_COMPRESS_LOW));
		storeSession("123456");
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitFor(() -> AppFactory.getTNSharedPreferences().getString("search_condition_1001", null) != null);
		shadowOf(Looper.getMainLooper()).idle();
		// Back is pressed after the auto-login has finished and 2.5 s are then run; nothing may be
		// started in that time.
		splash.onBackPressed();
		TestSupport.idleFor(2500);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void deadServerOffersRetryThatRestartsTheSplash() throws Exception {
		AppFactory.setPhotoCompress(Integer.valueOf(Config.PHOTO_COMPRESS_LOW));
		storeSession("123456");
		StubServer.stop();
		// The stored session makes the splash try to log in. With the server down it shows the
		// timeout dialog, and confirming it restarts MainActivity.
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.timeout_err), shownMessage());
		TestSupport.confirmDialog();
		assertEquals(MainActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
	}
}
