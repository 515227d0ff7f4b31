package com.cydetia.view.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.mobile.esn.model.community.MCommunityComplate;
import com.cydetia.view.app.ui.AppPrevFragment;
import com.cydetia.view.contact.ui.ContactFragment;
import com.cydetia.view.contact.ui.MCommunityActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.login.ui.SplashActivity;
import com.cydetia.view.main.provider.ProviderFactory;
import com.cydetia.view.main.util.ConfigManager;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.qrcode.ui.QrcodeScanActivity;
import com.cydetia.view.other.context.GlobalApplication;
import com.cydetia.view.setting.ui.SettingActivity;
import com.cydetia.view.test.BackgroundWork;
import com.cydetia.view.test.TestSession;
import com.cydetia.view.test.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import server.EsnServer;

/** The main screen of a logged-in member: tabs from the community config, the top bar's menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private EsnServer server;

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(RuntimeEnvironment.getApplication());
		TestSession.login("alice", "alice123");
	}

	@After
	public void tearDown() {
		BackgroundWork.settle();
		server.stop();
	}

	/** The main screen as a logged-in member reaches it from the launcher, once its tabs came from the server. */
	public static MainActivity openMain() {
		// Marks the intro as seen, so the launcher goes straight to the main screen.
		CacheAppData.keepBoolean(RuntimeEnvironment.getApplication(), "introShown", true);
		Robolectric.buildActivity(SplashActivity.class).setup();
		final MainActivity main = TestSession.follow(MainActivity.class);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Tabs are added only after the community config comes back from the server, so
				// the wait covers that fetch.
				return ((LinearLayout) main.findViewById(R.id.main_tabs)).getChildCount() > 0;
			}
		});
		return main;
	}

	/** Opens the menu as the Menu key does and closes it with the result. */
	private static void choose(MainActivity main, int option) {
		// Calls onKeyDown directly, as the Menu key would.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Intent menu = shadowOf(main).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		// The chosen option comes back as the result code of the menu activity.
		shadowOf(main).receiveResult(menu, option, null);
	}

	@Test
	public void showsTheCommunityTabsAndActsOnTheMenu() {
		MainActivity main = openMain();
		LinearLayout tabs = (LinearLayout) main.findViewById(R.id.main_tabs);
		String[] names = { "Home", "Feeds", "Contacts", "Me" };
		assertEquals(names.length, tabs.getChildCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) tabs.getChildAt(i).findViewById(R.id.tab_text)).getText().toString());
		}
		// the portal home draws its own top bar: the host's stays hidden
		View hostBar = main.findViewById(R.id.topbarView);
		// Tab fragments are found by tag; "100101" holds the portal home.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("100101") instanceof AppPrevFragment);
		assertEquals(View.GONE, hostBar.getVisibility());

		tabs.getChildAt(2).performClick();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("100103") instanceof ContactFragment);
		// Switching tabs hides the previous fragment instead of removing it, so it can still be
		// found by tag.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("100101").isHidden());
		assertEquals(View.VISIBLE, hostBar.getVisibility());

		tabs.getChildAt(0).performClick();
		assertEquals(View.GONE, hostBar.getVisibility());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("100103").isHidden());

		// the menu of the top bar (the Menu key here: the portal hides the bar); option 3 is the settings
		choose(main, MenuActivity.OPTION_3);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void menuOptionsSwitchCommunityOrScan() {
		MainActivity main = openMain();
		// the member may move to another of his communities; the main screen starts again when he did
		choose(main, MenuActivity.OPTION_1);
		Intent communities = shadowOf(main).getNextStartedActivity();
		assertEquals(MCommunityActivity.class.getName(), communities.getComponent().getClassName());
		// The new community is stored before the result arrives, as the community screen does.
		DJCacheUtil.keepCommunityID("1002");
		shadowOf(main).receiveResult(communities, MCommunityActivity.RESULT_COMMUNITY_CHANGED, null);
		// A changed community makes the main screen start itself again.
		assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		choose(main, MenuActivity.OPTION_2);
		assertEquals(QrcodeScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// closed with no option: nothing opens
		choose(main, Activity.RESULT_CANCELED);
		// getNextStartedActivity consumes each intent it returns, so null means the cancelled menu
		// started nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void keepsTheConfigMenusAndSignRules() {
		MainActivity main = openMain();
		// the portal and the Me page read the menus from the local table, feeds from the app's list
		assertEquals("Address book", ProviderFactory.getTopicReceiveProviderDB(main).loadPresetMenuByID("1001", "100114").getmName());
		assertEquals("Me", ProviderFactory.getTopicReceiveProviderDB(main).loadPresetMenuByID("1001", "100104").getmName());
		assertNotNull(((GlobalApplication) main.getApplication()).menuWithTagName("News"));
		// the sign-in screen computes its credit from the community's rules
		MCommunityComplate config = ConfigManager.readConfig(main);
		// Sign-in rules are kept as strings, exactly as the config holds them.
		assertEquals("2", config.getSign().getSignBasicScore());
		assertEquals("7", config.getSign().getSignContinueDay());
		assertEquals("1", config.getSign().getSignIncreaseScore());
	}
}
