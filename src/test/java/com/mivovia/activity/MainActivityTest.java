package com.mivovia.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.mivovia.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	@Test
	public void withoutSessionRoutesToLogin() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.confirmDialog();
		Intent next = TestSupport.nextStarted();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
	}
}
