/*
 * Calls every method declared on ExchangeResources by reflection, as a static method taking a
 * Context. It checks that each returns an existing drawable id, and expects exactly 23 of those
 * drawables to be named with the exchange_ prefix.
 */
package com.es.view.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class ExchangeResourcesTest {
	@Test
	public void everyGetterGivesItsDrawable() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		int n = 0;
		for (Method m : ExchangeResources.class.getDeclaredMethods()) {
			// Any declared method with another signature or return type makes invoke or the
			// Integer unboxing throw, which fails the test.
			int id = (Integer) m.invoke(null, context);
			assertEquals("drawable", context.getResources().getResourceTypeName(id));
			assertNotNull(m.getName(), context.getResources().getDrawable(id));
			n += context.getResources().getResourceEntryName(id).startsWith("exchange_") ? 1 : 0;
		}
		assertEquals(23, n);
	}
}
