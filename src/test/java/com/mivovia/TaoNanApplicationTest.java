/*
 * Checks that an exception thrown on a plain background thread, after logging in as user 1001,
 * reaches StubServer as a submitBug record that names that user and carries the exception's
 * message.
 */
package com.mivovia;

import com.mivovia.factory.AppFactory;
import com.mivovia.net.NetAccess;

import org.junit.Test;

import stubserver.StubServer;

public class TaoNanApplicationTest extends AppTest {

	@Test
	public void uncaughtExceptionReportsToTheServer() throws Exception {
		AppFactory.saveSession(NetAccess.login("zhangwei", "123456").getResult());
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crash.start();
		crash.join();
		TestSupport.waitFor(() -> {
			synchronized (StubServer.class) {
				for (String r : StubServer.records)
					if (r.startsWith("submitBug") && r.contains("用户:1001") && r.contains("boom"))
						return true;
			}
			return false;
		});
	}
}
