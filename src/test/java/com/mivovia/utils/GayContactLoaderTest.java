/*
 * Checks GayContactLoader, which resolves a contact id for a callback with a tag. The static load
 * returns a cached contact and calls back at once, or returns null and fetches in the background;
 * a fetched contact is saved to ContactDao and added to the cache. The instance load tries the
 * local contact first and reports failures through both onFailure methods. The cache is static, so
 * it is cleared by reflection before each test, and past 300 entries it evicts the least recently
 * used.
 */
package com.mivovia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.mivovia.AppTest;
import com.mivovia.TestSupport;
import com.mivovia.domain.Contact;
import com.mivovia.factory.ContactDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Map;

public class GayContactLoaderTest extends AppTest {
	/**
	 * Records every callback in order, with its tag, so tests can check which fired.
	 */
	private final ArrayList<String> got = new ArrayList<String>();
	private final GayContactLoader.CallBack<String> callBack = new GayContactLoader.CallBack<String>() {
		@Override
		public void onLoad(Contact item, String tag) {
			got.add(tag + item.getNetname());
		}

		@Override
		public void onFailure() {
			got.add("failure");
		}

		@Override
		public void onFailure(String tag) {
			got.add(tag + " failure");
		}
	};

	@Before
	public void emptyCache() {
		ReflectionHelpers.<Map<?, ?>>getStaticField(GayContactLoader.class, "CACHE").clear();
	}

	private static Contact contact(int usrId, String netname) {
		Contact c = new Contact();
		c.setUsrId(usrId);
		c.setNetname(netname);
		return c;
	}

	@Test
	public void missFetchesSavesAndCaches() throws Exception {
		// A miss returns null and calls back later from the fetch, which also stores the name in
		// ContactDao.
		assertNull(GayContactLoader.load(1002, callBack, "a:"));
		TestSupport.waitFor(() -> got.size() == 1);
		assertEquals("a:李娜", got.get(0));
		assertEquals("李娜", ContactDao.get().findNetNameByUsrId(1002));
		// The second load hits the cache and calls back before returning, which is why got.get(1)
		// is read without waiting.
		assertNotNull(GayContactLoader.load(1002, callBack, "b:"));
		assertEquals("b:李娜", got.get(1));
	}

	@Test
	public void localContactFirstThenFailure() throws Exception {
		ContactDao.get().save(contact(1003, "本地"));
		new GayContactLoader<String>(callBack, "a:").load(1003);
		new GayContactLoader<String>(callBack, "b").load(9999);
		// Three entries come from two loads: the local contact 1003 calls back once, and the
		// failing id 9999 fires both onFailure() and onFailure(tag).
		TestSupport.waitFor(() -> got.size() == 3);
		assertEquals(true, got.contains("a:本地") && got.contains("failure") && got.contains("b failure"));
	}

	@Test
	public void leastUsedAreEvictedPast300() {
		for (int id = 1; id <= 301; id++)
			GayContactLoader.updateCache(contact(id, ""));
		// Reading ids 1 to 291 marks them as used, leaving 292 to 301 as the least recently used.
		for (int id = 1; id <= 291; id++)
			GayContactLoader.loadFromCache(id);
		GayContactLoader.updateCache(contact(302, ""));
		// After 302 is added, the test expects both 292 and 301 gone, while 1 and 302 remain.
		assertNull(GayContactLoader.loadFromCache(292));
		assertNull(GayContactLoader.loadFromCache(301));
		assertNotNull(GayContactLoader.loadFromCache(1));
		assertNotNull(GayContactLoader.loadFromCache(302));
	}
}
