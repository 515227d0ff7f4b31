package com.cydetia.view.test;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Map;

/** Waits until no thread runs the app's (or the image loader's) code any more, so a test leaves no work behind. */
public class BackgroundWork {

	/** Idles the main looper until the background threads have been quiet twice in a row; fails after 10 s. */
	public static void settle() {
		long end = System.currentTimeMillis() + 10000;
		int quiet = 0;
		// Needs two quiet checks in a row, 20 ms apart, so a thread caught between two tasks is
		// not taken as done.
		while (quiet < 2) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = busy() ? 0 : quiet + 1;
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("background work still running after 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static boolean busy() {
		Thread main = Looper.getMainLooper().getThread();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			// Skipped because the test's own stack holds com.cydetia. frames and would count as
			// busy forever.
			if (e.getKey() == Thread.currentThread() || e.getKey() == main) {
				continue;
			}
			for (StackTraceElement frame : e.getValue()) {
				String c = frame.getClassName();
				// A thread that is only parked inside one of these packages still counts as busy,
				// so settle fails after 10 s.
				if (c.startsWith("com.cydetia.") || c.startsWith("com.nostra13.") || c.startsWith("io.rong.")
						|| c.startsWith("com.qiyukf.")) {
					return true;
				}
			}
		}
		return false;
	}
}
