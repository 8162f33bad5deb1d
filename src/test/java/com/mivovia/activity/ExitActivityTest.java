/*
 * Covers the two ways out of the app. Exit from the settings panel finishes open screens, goes to
 * the home screen, and stops location updates and the push service's restart on reconnect, but
 * leaves the process alive. Logout empties both preference stores, resets the session, stops the
 * push service and ends the process. reset clears the static screen list, the killed-process
 * record and the receiver's stopped flag, so each test starts from a running app.
 */
package com.mivovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;

import com.mivovia.AppTest;
import com.mivovia.R;
import com.mivovia.TestSupport;
import com.mivovia.factory.AppFactory;
import com.mivovia.factory.Permission;
import com.mivovia.net.NetAccess;
import com.mivovia.service.TaonanPushService;
import com.mivovia.utils.ConnectionChangeReceiver;
import com.mivovia.utils.RecordLocationUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

public class ExitActivityTest extends AppTest {
	@Before
	public void reset() {
		ExitActivity.activitys.clear();
		ShadowProcess.clearKilledProcesses();
		ReflectionHelpers.setStaticField(ConnectionChangeReceiver.class, "stopped", false);
		RecordLocationUtil.stopRecord(RuntimeEnvironment.getApplication());
		AppFactory.saveSession(NetAccess.login("zhangwei", "123456").getResult());
	}

	@Test
	public void panelExitFinishesScreensGoesHomeAndStopsLocation() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// A recorded position followed by a simulated GPS update at 40.1 shows location tracking
		// is live before the exit, so its later absence comes from the exit.
		RecordLocationUtil.record(AppFactory.getSession(), fix(39.9));
		shadowOf(lm).simulateLocation(fix(40.1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(40.1, RecordLocationUtil.getCurrentLocation().getLatitude(), 0);

		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// Until the exit, the network coming back starts the message service again.
		assertEquals(TaonanPushService.class.getName(), networkBack().getComponent().getClassName());
		menu.findViewById(R.id.menu_button_5).performClick();
		menu.findViewById(R.id.setting_exit_system_item).performClick();
		Intent exit = TestSupport.nextStarted();
		// Passing true as the default makes a missing extra fail this check, so the panel must
		// send false explicitly.
		assertFalse(exit.getBooleanExtra("exit_dont_rev_message", true));
		TestSupport.launch(exit);

		assertTrue(menu.isFinishing());
		Intent home = TestSupport.nextStarted();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(RecordLocationUtil.getCurrentLocation());
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		// After the exit, the same connectivity broadcast starts no service.
		assertNull(networkBack());
	}

	private static Intent networkBack() {
		// Started services are cleared first, so the result reflects only what this broadcast
		// started; null means nothing was started.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	@Test
	public void logoutClearsStoresStopsServiceAndEndsProcess() throws Exception {
		Permission.getTNPermissionSharedPreferences().edit().putBoolean("custom_need_pay", true).commit();
		AccountSettingsActivity settings = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), AccountSettingsActivity.class));
		settings.findViewById(R.id.account_logout).performClick();
		TestSupport.confirmDialog();

		assertTrue(AppFactory.getTNSharedPreferences().getAll().isEmpty());
		assertTrue(Permission.getTNPermissionSharedPreferences().getAll().isEmpty());
		assertTrue(AppFactory.getSession().isNew());
		Intent exit = TestSupport.nextStarted();
		assertTrue(exit.getBooleanExtra("exit_dont_rev_message", false));

		// ExitActivity ends the process with System.exit: refused here so this JVM lives on.
		System.setSecurityManager(new SecurityManager() {
			// Every other permission check is allowed, so only the exit call is refused, turned
			// into an exception carrying its status.
			public void checkPermission(java.security.Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			TestSupport.launch(exit);
			fail("the process should have ended");
		} catch (Throwable e) {
			// The exception can arrive wrapped by the activity launch, so the innermost cause is
			// unwrapped to read exit status 0.
			while (e.getCause() != null)
				e = e.getCause();
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removing the security manager in finally keeps later tests from having their exits
			// refused.
			System.setSecurityManager(null);
		}
		assertTrue(settings.isFinishing());
		assertEquals(TaonanPushService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * Builds a GPS location at the given latitude with a set longitude, stamped with the current
	 * time so it counts as recent.
	 */
	private static Location fix(double lat) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(116.4);
		l.setTime(System.currentTimeMillis());
		return l;
	}
}
