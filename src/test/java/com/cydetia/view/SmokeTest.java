package com.cydetia.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void appName() {
		assertEquals("htcd", RuntimeEnvironment.getApplication().getString(com.cydetia.view.htcd.R.string.app_name));
	}
}
