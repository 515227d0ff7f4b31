/*
 * Builds CommentActivity from an intent that carries category 0 and a feed parsed from JSON. It
 * then checks the top bar that BaseTopActivity puts above the page: the title, the back icon, the
 * publish action on the right and how that action looks and behaves when disabled. tap sends a
 * real down and up touch pair and idles the main looper, so the right action goes through touch
 * handling, and the test can show that a disabled action does nothing. Toasts are read through
 * ShadowToast and reset between the enabled and the disabled tap.
 */
package com.cydetia.view.main.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.feed.ui.CommentActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.view.TopbarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A BaseTopActivity screen (the comment composer) shows its top bar: title, back and a right action. */
@RunWith(RobolectricTestRunner.class)
public class TopBarTest {

	private static void tap(View view) {
		// Both events share one down time; the up comes 50 ms later, at point (5,5) inside the
		// view.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		// Runs the click that the touch posted to the main looper before the caller checks the
		// toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void topBarShowsTitleBackAndGreysTheRightAction() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
		intent.putExtra("CATEGORY", 0);
		// The composer needs a feed to comment on; here, feed 9001 of info type 13.
		intent.putExtra("mFeed", JSONUtil.parseJSON("{\"feedID\":\"9001\",\"infoType\":\"13\"}", MFeed.class));
		CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();

		// The page's layout sits in the frame's content area, under the bar.
		assertNotNull(activity.findViewById(R.id.contentRL).findViewById(R.id.comment_et));
		TopbarView bar = (TopbarView) activity.findViewById(R.id.topbarView);
		// For category 0 the title is the recommend text.
		assertEquals(activity.getString(R.string.btn_recommend), bar.getTitle());
		TextView back = (TextView) bar.findViewById(R.id.topLeftIC);
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(activity.getString(R.string.icon_goback), back.getText().toString());

		View right = bar.findViewById(R.id.topbar_right);
		TextView publish = (TextView) bar.findViewById(R.id.topRightTV);
		assertEquals(activity.getString(R.string.btn_publish), publish.getText().toString());
		// Enabled, a tap on the right action runs it: with nothing typed it asks for content.
		tap(right);
		assertEquals(activity.getString(R.string.tips_no_empty), ShadowToast.getTextOfLatestToast());

		// Reset so the null check after the disabled tap cannot see the earlier toast.
		ShadowToast.reset();
		// Disabling also greys the publish text to color_7fffffff; enabling restores white.
		bar.setRightEnable(false);
		assertFalse(right.isEnabled());
		assertEquals(activity.getResources().getColor(R.color.color_7fffffff), publish.getCurrentTextColor());
		tap(right);
		assertNull(ShadowToast.getTextOfLatestToast());

		bar.setRightEnable(true);
		assertEquals(activity.getResources().getColor(R.color.color_white), publish.getCurrentTextColor());

		// Back closes the empty composer.
		bar.findViewById(R.id.topbar_left).performClick();
		assertTrue(activity.isFinishing());
	}
}
