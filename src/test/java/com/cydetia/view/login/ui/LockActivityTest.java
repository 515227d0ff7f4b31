/*
 * Drives LockActivity under Robolectric against a local EsnServer that holds the pattern 0-1-2-5-8
 * for person 2001, with alice logged in before the activity is built. Tests draw on the
 * LockPatternView through Gestures and wait with Waits.until for the prompt text, the finishing
 * state or a dialog. drawWrong ties each wrong draw to the tries-left text it must produce. The
 * failure test counts 4 down to 1, then draws a fifth time and expects a re-login dialog whose
 * button clears the token and opens LoginActivity.
 */
package com.cydetia.view.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.cydetia.view.htcd.R;
import com.cydetia.view.login.view.LockPatternView;
import com.cydetia.view.other.cache.DJCacheUtil;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.EsnServer;
import server.LoginApi;

/** Unlocking on LockActivity: the server checks each pattern; five failures end the session. */
@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

	private EsnServer server;
	private LockActivity lock;
	private LockPatternView pattern;
	private TextView prompt;

	@Before
	public void setUp() throws Exception {
		// The gesture is put on the server before the activity is built, since each drawn pattern
		// is checked by this server.
		server = EsnServer.start(RuntimeEnvironment.getApplication());
		LoginApi.Gesture gesture = new LoginApi.Gesture();
		// The digits match the cell indices that rightPatternCloses draws: 0, 1, 2, 5, 8.
		gesture.code = "01258";
		gesture.open = true;
		// Keyed by person ID; alice logs in as 2001, as LoginActivityTest checks.
		LoginApi.of(server).gestures.put("2001", gesture);
		TestSession.login("alice", "alice123");
		lock = Robolectric.buildActivity(LockActivity.class).setup().get();
		pattern = (LockPatternView) lock.findViewById(R.id.lock_pattern);
		prompt = (TextView) lock.findViewById(R.id.tv_prompt);
	}

	@After
	public void tearDown() {
		// Lets background work settle first, so requests still running end before the server
		// stops.
		BackgroundWork.settle();
		// The null check covers the test that stops the server itself and clears the field.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void rightPatternCloses() {
		// Success shows only as the activity finishing after the server answers, hence the wait
		// rather than an immediate assert.
		Gestures.draw(pattern, 0, 1, 2, 5, 8);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lock.isFinishing();
			}
		});
	}

	@Test
	public void wrongPatternCostsATryAndShortOneSendsNothing() {
		// Uses the first of five tries, so the prompt shows 4 left.
		drawWrong(4);
		// with the server gone a request would fail without costing a try
		server.stop();
		server = null;
		// Moves the main looper's clock on by one second before the next draw, as the failure loop
		// does between draws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Three cells are too short to send; the prompt still drops from 4 to 3, which proves the
		// try was counted locally, since a request to the stopped server would not cost one.
		Gestures.draw(pattern, 0, 1, 2);
		assertEquals(lock.getString(R.string.lockpattern_error, "3"), prompt.getText().toString());
		assertTrue(!lock.isFinishing());
	}

	@Test
	public void fiveFailuresClearTheCacheAndOpenLogin() {
		// Four wrong draws, each waiting for its own count: 4, then 3, 2 and 1.
		for (int left = 4; left > 0; left--) {
			drawWrong(left);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// The fifth failure, with no tries left.
		Gestures.draw(pattern, 8, 7, 6, 3);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(lock.getString(R.string.need_reLogin), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click posted to the main looper before the token and the next activity are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(DJCacheUtil.readToken());
		assertTrue(lock.isFinishing());
		LoginActivity login = TestSession.follow(LoginActivity.class);
		// The extra tells the login screen it follows five failures; it then shows the same
		// re-login text in its hint.
		assertTrue(login.getIntent().getBooleanExtra("Gesture5Error", false));
		assertEquals(lock.getString(R.string.need_reLogin),
				((TextView) login.findViewById(R.id.login_hint_tv)).getText().toString());
	}

	/** Draws a wrong pattern and waits for the server's answer to show the tries left. */
	private void drawWrong(int left) {
		// Four cells, so long enough to be sent, and different from the stored 0,1,2,5,8.
		Gestures.draw(pattern, 8, 7, 6, 3);
		// Built before waiting so the condition compares fixed text; for example, left 4 formats
		// lockpattern_error with "4".
		final String expected = lock.getString(R.string.lockpattern_error, String.valueOf(left));
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(prompt.getText().toString());
			}
		});
	}
}
