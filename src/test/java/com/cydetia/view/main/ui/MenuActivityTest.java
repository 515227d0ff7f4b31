/*
 * Drives MenuActivity under Robolectric, reading the finishing state and result code through the
 * activity's shadow. Each test builds a fresh menu, then taps an option, taps the outside area or
 * presses Back. A nested subclass returns Resources whose community-switch string reads "false",
 * so the same layout can also be checked with the switch off.
 */
package com.cydetia.view.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;

import com.cydetia.view.htcd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MenuActivity: the option tapped is the result code; option 1 follows the community switch. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	/** The menu in a build whose community switch is off. */
	public static class MenuWithoutSwitch extends MenuActivity {
		/**
		 * Built on the first call and reused, so every lookup while the activity sets up sees the
		 * same overridden Resources.
		 */
		private Resources patched;

		@Override
		public Resources getResources() {
			if (patched == null) {
				Resources base = super.getResources();
				patched = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public String getString(int id) {
						// Only the switch string is replaced; every other id falls through to the
						// real resources.
						return id == R.string.switch_community_switch ? "false" : super.getString(id);
					}
				};
			}
			return patched;
		}
	}

	@Test
	public void tappedOptionIsTheResultCode() {
		int[] ids = { R.id.option_1, R.id.option_2, R.id.option_3 };
		int[] codes = { MenuActivity.OPTION_1, MenuActivity.OPTION_2, MenuActivity.OPTION_3 };
		// A new menu is built on each pass, because a tapped option finishes it. Pass 0 taps
		// option_1 and expects OPTION_1, which the second assertion also pins to 1; pass 2 expects
		// 3.
		for (int i = 0; i < ids.length; i++) {
			MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
			View option = menu.findViewById(ids[i]);
			assertEquals(View.VISIBLE, option.getVisibility());
			option.performClick();
			assertTrue(menu.isFinishing());
			assertEquals(codes[i], shadowOf(menu).getResultCode());
			assertEquals(i + 1, shadowOf(menu).getResultCode());
		}
	}

	@Test
	public void outsideTapOrBackClosesWithNoResult() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.outside).performClick();
		assertTrue(menu.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(menu).getResultCode());

		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// Back must be reported as handled (onKeyDown returns true), not only close the menu.
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(menu.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(menu).getResultCode());
	}

	@Test
	public void optionOneIsHiddenWhenCommunitiesCannotBeSwitched() {
		MenuActivity menu = Robolectric.buildActivity(MenuWithoutSwitch.class).setup().get();
		// With the switch read as "false", option_1 is GONE while option_2 stays VISIBLE, so only
		// the first row follows the switch.
		assertEquals(View.GONE, menu.findViewById(R.id.option_1).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.option_2).getVisibility());
	}
}
