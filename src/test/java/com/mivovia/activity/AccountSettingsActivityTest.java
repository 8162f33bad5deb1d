/*
 * Drives the account settings screen after a real login against StubServer. Each row tap is read
 * back as the next Intent the app started. Changes to the session saved through AppFactory are
 * picked up by the screen that is already open. The regular screen's rows open mobile
 * certification, a browser view of the https portal carrying the credentials, and the login screen
 * in login mode. The panel variant hides those three rows.
 */
package com.mivovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mivovia.AppTest;
import com.mivovia.R;
import com.mivovia.TestSupport;
import com.mivovia.domain.Account;
import com.mivovia.factory.AppFactory;
import com.mivovia.net.NetAccess;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountSettingsActivityTest extends AppTest {
	private AccountSettingsActivity screen;

	@Before
	public void open() throws Exception {
		AppFactory.saveSession(NetAccess.login("zhangwei", "123456").getResult());
		screen = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), AccountSettingsActivity.class));
	}

	@Test
	public void rowsOpenCertificationLoginPortalAndSwitchAccount() throws Exception {
		// tap clicks the row and then waits in TestSupport.nextStarted, so each assertion reads
		// the Intent that row produced rather than a leftover one.
		assertEquals(MobileCertificationActivity.class.getName(), tap(R.id.mobile_certification).getComponent().getClassName());
		Intent portal = tap(R.id.login_gay59_net);
		assertEquals(Intent.ACTION_VIEW, portal.getAction());
		// The portal URL carries the login name and password as query parameters. The check
		// matches a substring, so other parameters may follow.
		assertTrue(portal.getDataString().contains("username=zhangwei&password=123456&"));
		assertEquals("https", portal.getData().getScheme());
		Intent relogin = tap(R.id.account_relogin);
		assertEquals(LoginOrRegisterActivity.class.getName(), relogin.getComponent().getClassName());
		assertTrue(relogin.getBooleanExtra("login", false));

		// Marking the saved session as certified with a mobile number changes what the same row
		// does. It now shows a dialog quoting that number and starts nothing, so the screen reads
		// the session on each click.
		Account s = AppFactory.getSession();
		s.setAuthCert(true);
		s.getProfile().setMobile("13800138000");
		AppFactory.saveSession(s);
		screen.findViewById(R.id.mobile_certification).performClick();
		assertEquals("您的手机已认证：13800138000", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void modifyAccountChecksThePasswordFirst() throws Exception {
		// Modify account first prompts for the current password. A wrong one gives a toast and
		// opens nothing; the right one opens EditAccountActivity.
		screen.findViewById(R.id.modify_account).performClick();
		TestSupport.editTextOf(ShadowAlertDialog.getLatestDialog()).setText("654321");
		TestSupport.confirmDialog();
		assertEquals(screen.getString(R.string.password_cannot_match), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		screen.findViewById(R.id.modify_account).performClick();
		TestSupport.editTextOf(ShadowAlertDialog.getLatestDialog()).setText("123456");
		TestSupport.confirmDialog();
		assertEquals(EditAccountActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
	}

	@Test
	public void panelAccountSettingsShowOnlyPasswordAndLogout() throws Exception {
		Activity gay = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), AccountSettingsActivityGay.class));
		for (int id : new int[] { R.id.mobile_certification, R.id.login_gay59_net, R.id.account_relogin })
			assertEquals(View.GONE, gay.findViewById(id).getVisibility());
		assertEquals(View.VISIBLE, gay.findViewById(R.id.modify_account).getVisibility());
		assertEquals(View.VISIBLE, gay.findViewById(R.id.account_logout).getVisibility());
	}

	private Intent tap(int id) throws Exception {
		screen.findViewById(id).performClick();
		return TestSupport.nextStarted();
	}
}
