/*
 * Opens the background music picker on its own and checks its list: seven music rows, the name at
 * zero-based position 5, and that tapping that row finishes the screen with result code 514 and a
 * position extra one higher than the tapped row.
 */
package com.cydetia.view.feed.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.view.htcd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The background music picker, started for a result, returns 514 and the one-based position picked. */
@RunWith(RobolectricTestRunner.class)
public class ChooseBGMActivityTest {

	@Test
	public void pickedMusicComesBackAs514WithItsPosition() {
		ChooseBGMActivity picker = Robolectric.buildActivity(ChooseBGMActivity.class).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.bgm_lv);
		// Footer views are subtracted, so only the music rows are counted.
		assertEquals(7, list.getAdapter().getCount() - list.getFooterViewsCount());
		TextView name = (TextView) list.getAdapter().getView(5, null, list).findViewById(R.id.tv_bgm_name);
		assertEquals("生日快乐", name.getText().toString());

		list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
		assertTrue(picker.isFinishing());
		assertEquals(514, shadowOf(picker).getResultCode());
		// The row tapped at zero-based position 5 comes back as 6.
		assertEquals(6, shadowOf(picker).getResultIntent().getIntExtra("position", -1));
	}
}
