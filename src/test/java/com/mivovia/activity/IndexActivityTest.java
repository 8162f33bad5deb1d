/*
 * Tests the login screen. Logging in as a second account from the switch-account entry replaces
 * the stored session and opens the menu with the clear-top flag. Bad input is refused: empty
 * fields are caught locally, and server errors are shown as toasts.
 */
package com.mivovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.mivovia.AppTest;
import com.mivovia.R;
import com.mivovia.TestSupport;
import com.mivovia.factory.AppFactory;
import com.mivovia.net.NetAccess;
import com.mivovia.net.NetResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The login screen: switching account, and what it refuses. */
public class IndexActivityTest extends AppTest {

	/**
	 * Fills both fields and presses login, returning the screen so calls can be chained.
	 */
	static IndexActivity type(IndexActivity screen, String login, String password) {
		((EditText) screen.findViewById(R.id.login_account)).setText(login);
		((EditText) screen.findViewById(R.id.login_password)).setText(password);
		screen.findViewById(R.id.login_button).performClick();
		return screen;
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void switchAccountReplacesTheSessionAndMenu() throws Exception {
		AppFactory.saveSession(NetAccess.login("zhangwei", "123456").getResult());
		// as the account settings' 切换账号 starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginOrRegisterActivity.class).putExtra("login", true);
		LoginOrRegisterActivity screen = Robolectric.buildActivity(LoginOrRegisterActivity.class, intent).setup().get();
		assertEquals("zhangwei", ((EditText) screen.findViewById(R.id.login_account)).getText().toString());
		type(screen, "lina", "123456");
		Intent next = TestSupport.nextStarted();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(1002, AppFactory.getSession().getUsrId().intValue());
		assertEquals(1002, AppFactory.getTNSharedPreferences().getInt("userid", 0));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void refusesEmptyFieldsAndShowsTheServersError() throws Exception {
		IndexActivity screen = Robolectric.buildActivity(IndexActivity.class).setup().get();
		type(screen, "zhangwei", "");
		assertEquals(string(R.string.index_input_empty), ShadowToast.getTextOfLatestToast());
		// No dialog having been shown is taken as proof that the empty password was rejected
		// before any request.
		assertNull("no request made", ShadowDialog.getLatestDialog());

		type(screen, "zhangwei", "wrong");
		TestSupport.waitFor(() -> string(R.string.net_error_20015).equals(ShadowToast.getTextOfLatestToast()));

		// With the server stopped, the same valid login yields the 60005 network-error toast and
		// leaves the session new. 12345 has no error string, so getErrString returns null.
		StubServer.stop();
		type(screen, "zhangwei", "123456");
		TestSupport.waitFor(() -> string(R.string.net_error_60005).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(AppFactory.getSession().isNew());
		assertNull(NetResult.getErrString(screen, 12345));
	}
}
