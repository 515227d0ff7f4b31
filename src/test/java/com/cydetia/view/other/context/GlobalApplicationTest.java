/*
 * Robolectric tests of the app-wide foreground check, run against a local test server. After
 * logging in, the first MainActivity start leads to LockActivity when the server holds an open
 * gesture for the user, and otherwise to LoginActivity flagged with WhetherEveryTimeLogin. Going
 * to the background and straight back starts nothing. One further test checks a file-access
 * setting of the WebView inside an XWalkView.
 */
package com.cydetia.view.other.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cydetia.view.login.ui.LockActivity;
import com.cydetia.view.login.ui.LoginActivity;
import com.cydetia.view.main.ui.MainActivity;
import com.cydetia.view.test.BackgroundWork;
import com.cydetia.view.test.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xwalk.core.XWalkView;

import server.EsnServer;
import server.LoginApi;

/**
 * The foreground watcher (WhetherEveryTimeLogin): the first screen started after the interval away
 * (or in a new process) asks for the gesture, or for a new login.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalApplicationTest {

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
	public void returnWithAGestureOpensTheLock() {
		LoginApi.Gesture gesture = new LoginApi.Gesture();
		gesture.code = "0123";
		gesture.open = true;
		// Stored under "2001", the same key LockSetupActivityTest reads after logging in as alice.
		LoginApi.of(server).gestures.put("2001", gesture);
		TestSession.login("alice", "alice123");

		Robolectric.buildActivity(MainActivity.class).setup();
		// follow returns the LockActivity that was started, and it stays open waiting for the
		// pattern.
		assertFalse(TestSession.follow(LockActivity.class).isFinishing());
	}

	@Test
	public void returnWithoutAGestureOpensLoginAndAQuickReturnNothing() {
		TestSession.login("alice", "alice123");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Starts are read from the application's shadow, so a start made from any activity counts.
		Intent started = lastStarted();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("WhetherEveryTimeLogin", false));

		// to the background and straight back: within the interval nothing is asked
		main.pause().stop();
		// Restarted straight after stopping, well within the interval.
		main.restart().resume();
		// lastStarted cleared the list after its first read, so null here means the return started
		// nothing.
		assertNull(lastStarted());
	}

	@Test
	public void webViewsKeepScriptsOfLocalFilesFromOtherOrigins() {
		XWalkView view = new XWalkView(RuntimeEnvironment.getApplication(), null);
		// The first child is taken to be the platform WebView, whose settings are checked.
		assertFalse(((WebView) view.getChildAt(0)).getSettings().getAllowUniversalAccessFromFileURLs());
	}

	private static Intent lastStarted() {
		// the most recent start comes first
		Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Clearing after the read makes the next call see only later starts; it returns null when
		// nothing was started since.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return last;
	}
}
