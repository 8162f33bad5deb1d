package com.mivovia;

import com.mivovia.factory.AppFactory;
import com.mivovia.factory.ContactDao;
import com.mivovia.factory.MessageDao;
import com.mivovia.factory.ProfileDao;
import com.mivovia.system.GlobalData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import stubserver.StubServer;

/**
 * Base of the app's tests: a fresh API stand-in each test, and the app's static singletons dropped,
 * since Robolectric keeps app classes loaded between tests while each test gets a new context.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Before
	public void startApp() throws Exception {
		for (Class<?> c : new Class<?>[] { MessageDao.class, ProfileDao.class, ContactDao.class, AppFactory.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()
						&& !java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		GlobalData.clearMessage();
		StubServer.start();
	}

	@After
	public void stopApp() {
		StubServer.stop();
		// Each test's Application installs the crash handler over the last one: keep one at a time.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}
}
