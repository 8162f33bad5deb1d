/*
 * Checks mobile certification as shown to an uncertified account: a code is requested, a wrong
 * code is refused with a toast, and the right one certifies the account and starts MenuActivity.
 * The result must show in the session, in TaonanUtil's local status and in a fresh server login.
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
import com.mivovia.utils.TaonanUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class MobileCertificationActivityTest extends AppTest {

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void wrongCodeIsRefusedRightCodeCertifies() throws Exception {
		AppFactory.saveSession(NetAccess.login("zhangwei", "123456").getResult());
		// as MainActivity routes an uncertified account
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileCertificationActivity.class)
				.putExtra("register", true).putExtra("review", true);
		MobileCertificationActivity screen = Robolectric.buildActivity(MobileCertificationActivity.class, intent).setup().get();
		EditText code = (EditText) screen.findViewById(R.id.cert_code);
		((EditText) screen.findViewById(R.id.cert_mobile)).setText("13800138000");
		screen.findViewById(R.id.cert_get_code).performClick();
		TestSupport.waitFor(() -> string(R.string.cert_code_sent).equals(ShadowToast.getTextOfLatestToast()));
		// the stand-in's "SMS": "<mobile>:<code>"
		String sent = StubServer.certCodes.get(1001).split(":")[1];

		// Picks whichever of the two fixed values differs from the code that was sent, so the
		// first attempt is always wrong.
		code.setText(sent.equals("123456") ? "654321" : "123456");
		screen.findViewById(R.id.cert_verify).performClick();
		TestSupport.waitFor(() -> string(R.string.cert_code_wrong).equals(ShadowToast.getTextOfLatestToast()));

		code.setText(sent);
		screen.findViewById(R.id.cert_verify).performClick();
		assertEquals(MenuActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		assertTrue(AppFactory.getSession().isAuthCert());
		assertTrue(TaonanUtil.getCertificationMobileStatus(1001));
		// A new login reads the flag back from the server, which proves it was stored there.
		assertTrue(NetAccess.login("zhangwei", "123456").getResult().isAuthCert());
	}
}
