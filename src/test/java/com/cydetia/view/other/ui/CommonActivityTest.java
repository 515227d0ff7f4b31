/*
 * Robolectric tests of CommonActivity, run against a local test server with alice logged in for
 * every test. Menus are read from the local menu table by community and menu ID and entered
 * through NormalUtils, and TestSession.follow picks up the CommonActivity that was started. The
 * tests check the title and content fragment for a known menu, the prompt page for an unknown
 * code, and that switching menus leaves only the last page shown, with fragments looked up by menu
 * ID as their tag.
 */
package com.cydetia.view.other.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.cydetia.view.app.model.PresetMenu;
import com.cydetia.view.app.ui.ThemeFragment;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.util.NormalUtils;
import com.cydetia.view.main.provider.ProviderFactory;
import com.cydetia.view.main.ui.MainActivity;
import com.cydetia.view.main.ui.MainActivityTest;
import com.cydetia.view.other.util.IntentUtil;
import com.cydetia.view.test.BackgroundWork;
import com.cydetia.view.test.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.EsnServer;

/** CommonActivity hosts the page of a menu opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {

	private EsnServer server;

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(RuntimeEnvironment.getApplication());
		// Logged in here, so every test runs signed in.
		TestSession.login("alice", "alice123");
	}

	@After
	public void tearDown() {
		BackgroundWork.settle();
		server.stop();
	}

	@Test
	public void opensTheMenusPageUnderTheMenusName() {
		// The main screen is opened before the menu table is read.
		MainActivity main = MainActivityTest.openMain();
		// a menu of the portal or the Me page, as they read it from the local table
		PresetMenu news = ProviderFactory.getTopicReceiveProviderDB(main).loadPresetMenuByID("1001", "100111");
		NormalUtils.doEnterActivity(main, news);
		CommonActivity page = TestSession.follow(CommonActivity.class);
		assertEquals("News", ((TextView) page.findViewById(R.id.topTitleTV)).getText().toString());
		// For this menu the content frame holds a ThemeFragment.
		assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.contentFL) instanceof ThemeFragment);
	}

	@Test
	public void unknownCodeKeepsThePromptPage() {
		// A code with no matching page, opened from the application context rather than from an
		// activity.
		IntentUtil.openIntent(RuntimeEnvironment.getApplication(), "sm.menu.no.such.page");
		CommonActivity page = TestSession.follow(CommonActivity.class);
		assertEquals(page.getString(R.string.tips_type_error), ShadowToast.getTextOfLatestToast());
		// With no page, the title falls back to the prompt string, no fragment is added, and the
		// left top-bar button finishes the screen.
		assertEquals(page.getString(R.string.alert_title_propmpt), ((TextView) page.findViewById(R.id.topTitleTV)).getText().toString());
		assertNull(page.getSupportFragmentManager().findFragmentById(R.id.contentFL));
		page.findViewById(R.id.topbar_left).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void switchingMenusTwiceShowsOnlyTheLastPage() {
		MainActivity main = MainActivityTest.openMain();
		PresetMenu news = ProviderFactory.getTopicReceiveProviderDB(main).loadPresetMenuByID("1001", "100111");
		PresetMenu groups = ProviderFactory.getTopicReceiveProviderDB(main).loadPresetMenuByID("1001", "100115");
		NormalUtils.doEnterActivity(main, news);
		CommonActivity page = TestSession.follow(CommonActivity.class);
		// Each switch is followed by idling the main looper so the fragment transaction runs
		// before the next step.
		page.switchFragment(groups, "portal");
		shadowOf(Looper.getMainLooper()).idle();
		page.switchFragment(news, "portal");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(page.getSupportFragmentManager().findFragmentByTag("100111").isHidden());
		// The page switched away from is still found by its tag "100115", only hidden, while
		// "100111" is shown.
		assertTrue(page.getSupportFragmentManager().findFragmentByTag("100115").isHidden());
	}
}
