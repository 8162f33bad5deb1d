/*
 * Sets the latest version to 1.1, logs in, and opens the menu. It then checks that an alert dialog
 * is started, and that its OK button starts a view intent for the APK download URL.
 */
package com.mivovia.utils;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.mivovia.AppTest;
import com.mivovia.R;
import com.mivovia.TestSupport;
import com.mivovia.activity.AlertDialogActivity;
import com.mivovia.activity.MenuActivity;
import com.mivovia.factory.AppFactory;
import com.mivovia.net.NetAccess;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

public class UpdateVersionUtilsTest extends AppTest {
	@Test
	public void newerVersionOffersDownload() throws Exception {
		// getLatestVersion returns this seed object itself, so changing it here changes the app's
		// next version check.
		StubServer.seed.getJSONObject("version").put("version", "1.1");
		AppFactory.saveSession(NetAccess.login("lina", "123456").getResult());
		TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class));
		// The alert must be the next intent started after the menu is launched.
		Intent alert = TestSupport.nextStarted();
		assertEquals(AlertDialogActivity.class.getName(), alert.getComponent().getClassName());
		// The dialog is built from the captured intent so that its OK button can be clicked.
		ActivityController<AlertDialogActivity> dialog = Robolectric.buildActivity(AlertDialogActivity.class, alert).setup();
		dialog.get().findViewById(R.id.alert_dialog_ok).performClick();
		Intent view = TestSupport.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:8086/files/mivovia.apk", view.getDataString());
		dialog.destroy();
	}
}
