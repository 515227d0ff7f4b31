package com.cydetia.view.test;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Waiting in tests for work that comes back on the main looper. */
public class Waits {

	/** Idles the main looper until the condition holds; fails after 10 s. */
	public static void until(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				// A null answer counts as not yet.
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					// fail throws an AssertionError, which is an Error, so the catches below let
					// it through.
					fail("condition not met within 10 s");
				}
				Thread.sleep(20);
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		} catch (Exception e) {
			// An exception from the condition ends the wait at once as a test failure.
			throw new AssertionError(e);
		}
	}
}
