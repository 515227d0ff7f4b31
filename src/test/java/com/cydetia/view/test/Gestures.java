/*
 * Replays a finger gesture on the view by dispatching synthetic touch events: a DOWN at the first
 * dot's centre, a MOVE at each later dot 10 ms apart, then an UP at the last dot.
 */
package com.cydetia.view.test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cydetia.view.login.view.LockPatternView;

/** Draws unlock patterns on a LockPatternView as a finger would. */
public class Gestures {

	/** Drags through the given dots (0-8, row * 3 + column) and lifts the finger. */
	public static void draw(LockPatternView view, int... dots) {
		// Runs pending main-looper work first, so layout has given the view its size before it is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the pattern view is not laid out", view.getWidth() > 0);
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length; i++) {
			// Dot 5 with a width of 300 is column 2, so x = 2.5 * 100 = 250; its row is 1, so y =
			// 1.5 * height / 3.
			float x = (dots[i] % 3 + 0.5f) * view.getWidth() / 3f;
			float y = (dots[i] / 3 + 0.5f) * view.getHeight() / 3f;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, x, y, 0));
		}
		// With no dots this index is -1 and throws.
		int last = dots[dots.length - 1];
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + dots.length * 10, MotionEvent.ACTION_UP,
				(last % 3 + 0.5f) * view.getWidth() / 3f, (last / 3 + 0.5f) * view.getHeight() / 3f, 0));
	}
}
