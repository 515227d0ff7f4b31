/*
 * Builds a CommentActivity from a feed parsed out of a two-field JSON. It places the cursor inside
 * the text, opens the face panel and taps one face on the first page. The face grid exists only
 * after the view pager has been measured and the main looper has run, so both steps come before
 * the grid is read.
 */
package com.cydetia.view.feed.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.feed.ui.CommentActivity;
import com.cydetia.view.feed.util.Expression;
import com.cydetia.view.htcd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The composer's face panel puts the tapped face's token into the text at the cursor. */
@RunWith(RobolectricTestRunner.class)
public class FacePanelTest {

	@Test
	public void tappedFaceTokenGoesIntoTheText() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
		// Category 0 and a feed with only an ID and an info type are what this screen is built
		// from here.
		intent.putExtra("CATEGORY", 0);
		intent.putExtra("mFeed", JSONUtil.parseJSON("{\"feedID\":\"9001\",\"infoType\":\"13\"}", MFeed.class));
		CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		EditText text = (EditText) activity.findViewById(R.id.comment_et);
		text.setText("Hi  there");
		// Two spaces with the cursor at 3 put the insert point between them, so the result is "Hi
		// " + token + " there".
		text.setSelection(3);

		activity.findViewById(R.id.button_face).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.facePanelView).getVisibility());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.emotion_viewPager);
		// Measuring the pager builds its first page, the face grid.
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
		// Runs pending main-thread work so the pager's first page is in place before child 0 is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) pager.getChildAt(0);
		// The first page holds one cell for each token in one_faceStrs.
		assertEquals(Expression.one_faceStrs.length, grid.getAdapter().getCount());

		// Position 3 maps to one_faceStrs[3], and nothing around the cursor may be replaced.
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
		assertEquals("Hi " + Expression.one_faceStrs[3] + " there", text.getText().toString());
	}
}
