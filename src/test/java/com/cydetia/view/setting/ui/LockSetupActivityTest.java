/*
 * Robolectric tests of setting the unlock pattern, each with a local server, alice logged in and a
 * fresh setup screen whose pattern view and prompt are kept in fields. Gestures.draw draws over
 * dots by index. A first drawing asks for the pattern again. A matching second drawing is sent to
 * the server and stored locally, after which LockActivity accepts the same pattern. A different
 * second drawing shows the mismatch prompt and sends nothing.
 */
package com.cydetia.view.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.view.htcd.R;
import com.cydetia.view.login.ui.LockActivity;
import com.cydetia.view.login.view.LockPatternView;
import com.cydetia.view.test.BackgroundWork;
import com.cydetia.view.test.Gestures;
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
import server.LoginApi;

/** Setting the unlock pattern: drawn twice alike, kept by the server, then accepted by the lock. */
@RunWith(RobolectricTestRunner.class)
public class LockSetupActivityTest {

	private EsnServer server;
	private LockSetupActivity setup;
	private LockPatternView pattern;
	private TextView prompt;

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(RuntimeEnvironment.getApplication());
		TestSession.login("alice", "alice123");
		// Built fresh for each test, so the pattern and prompt fields belong to that test's
		// screen.
		setup = Robolectric.buildActivity(LockSetupActivity.class).setup().get();
		pattern = (LockPatternView) setup.findViewById(R.id.lock_setup_pattern);
		prompt = (TextView) setup.findViewById(R.id.lock_setup_prompt);
	}

	@After
	public void tearDown() {
		BackgroundWork.settle();
		server.stop();
	}

	@Test
	public void samePatternTwiceIsSetAndThenUnlocks() {
		// Dots 0, 4, 8 and 7 end up on the server as the code "0487", one digit per dot in drawing
		// order.
		Gestures.draw(pattern, 0, 4, 8, 7);
		assertEquals(setup.getString(R.string.lock_setup_again), prompt.getText().toString());
		Gestures.draw(pattern, 0, 4, 8, 7);
		// The screen finishes only after the server's reply, so the test polls for it.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return setup.isFinishing();
			}
		});
		assertEquals("0487", LoginApi.of(server).gestures.get("2001").code);
		Context context = RuntimeEnvironment.getApplication();
		// Both local values are stored under keys prefixed with "2001".
		assertEquals(1, CacheAppData.readInt(context, "2001_lockPattern", 0));
		assertTrue(CacheAppData.readBoolean(context, "2001_lock_key", false));

		// A new lock screen finishing after the same four dots shows that the pattern is accepted.
		final LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
		Gestures.draw((LockPatternView) lock.findViewById(R.id.lock_pattern), 0, 4, 8, 7);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lock.isFinishing();
			}
		});
	}

	@Test
	public void differentSecondDrawingIsNotSent() {
		Gestures.draw(pattern, 0, 1, 2, 5);
		// The two drawings differ only in the last dot, 5 against 4.
		Gestures.draw(pattern, 0, 1, 2, 4);
		assertEquals(setup.getString(R.string.lock_setup_differ), prompt.getText().toString());
		// No gesture under "2001" means nothing reached the server.
		assertNull(LoginApi.of(server).gestures.get("2001"));
		assertFalse(setup.isFinishing());
	}
}
