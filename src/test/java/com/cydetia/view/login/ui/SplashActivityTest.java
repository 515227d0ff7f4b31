/*
 * Checks how the app starts under Robolectric: the GlobalApplication context, the launcher
 * SplashActivity, IntroActivity and the screen that follows. A fresh install goes from splash
 * through an intro of three pages to login. Once a token is stored, the splash goes to
 * MainActivity instead. A local EsnServer runs for each test, and background work settles before
 * it stops.
 */
package com.cydetia.view.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.cydetia.view.htcd.R;
import com.cydetia.view.main.ui.MainActivity;
import com.cydetia.view.other.context.GlobalApplication;
import com.cydetia.view.test.BackgroundWork;
import com.cydetia.view.test.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.EsnServer;

/** The start: GlobalApplication, then the launcher, the intro pages and the login or main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private EsnServer server;

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		BackgroundWork.settle();
		server.stop();
	}

	@Test
	public void newInstallGoesThroughTheIntroToLogin() {
		// GlobalApplication must hold the Robolectric application, so code reading its static
		// context gets this test's one.
		assertSame(RuntimeEnvironment.getApplication(), GlobalApplication.getContext());
		// The splash hands over to the next screen and finishes at once.
		assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());

		IntroActivity intro = TestSession.follow(IntroActivity.class);
		// The intro receives its three page backgrounds as a string array extra.
		assertEquals(3, intro.getIntent().getStringArrayExtra("background").length);
		ViewPager pager = (ViewPager) intro.findViewById(R.id.vp);
		// Paging forward through each index up to 3 finishes the intro, which then opens login.
		for (int page = 1; page <= 3; page++) {
			pager.setCurrentItem(page);
		}
		assertTrue(intro.isFinishing());
		TestSession.follow(LoginActivity.class);
	}

	@Test
	public void storedTokenGoesToMain() {
		// This first launch goes to the intro; after following it and logging in, the second
		// launch below differs only by the stored token.
		Robolectric.buildActivity(SplashActivity.class).setup();
		TestSession.follow(IntroActivity.class);
		TestSession.login("alice", "alice123");

		Robolectric.buildActivity(SplashActivity.class).setup();
		TestSession.follow(MainActivity.class);
	}
}
