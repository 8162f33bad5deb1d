/*
 * Starts the main activity with no saved session, accepts the dialog it raises, and checks that
 * the next activity it starts is the index screen.
 */
package com.mivovia.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.mivovia.AppTest;
import com.mivovia.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {
	@Test
	public void withoutSessionRoutesToLogin() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.confirmDialog();
		Intent next = TestSupport.nextStarted();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
	}
}
