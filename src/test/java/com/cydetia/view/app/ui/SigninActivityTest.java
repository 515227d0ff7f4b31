/*
 * Robolectric tests that drive the daily sign-in screen against an EsnServer started fresh for
 * each test. Each test reaches the screen through the main screen's portal fragment, which gets
 * the "Sign in" topic through its web view's "dj" JavaScript interface. The Intent this starts is
 * opened as SigninActivity and held until its unsigned or signed panel shows. The tests check the
 * rank, share, streak and history texts after a sign-in, a failed or empty reply, a config without
 * the member count, and a second tap during the face animation.
 */
package com.cydetia.view.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.esn.model.common.MReturnObject;
import com.cydetia.mobile.esn.model.community.MCommunityComplate;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.main.ui.MainActivity;
import com.cydetia.view.main.util.ConfigManager;
import com.cydetia.view.other.component.webview.manager.def.DJJavascriptImplOriginal;
import com.cydetia.view.other.libs.coverflow.FancyCoverFlow;
import com.cydetia.view.other.util.DateUtil;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.EsnServer;

/** The daily sign-in of the community's "Sign in" menu, opened from its topic on the portal page. */
@RunWith(RobolectricTestRunner.class)
public class SigninActivityTest {

	private EsnServer server;

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Background work settles first, so requests the test set off finish while the server is
		// still up.
		BackgroundWork.settle();
		server.stop();
	}

	/** A tap on the "Sign in" topic (100112) of the portal page; returns the Intent it starts. */
	private static Intent tapSignInTopic() {
		// setup() takes the main screen through create, start and resume; the portal fragment is
		// then awaited because it need not be in main_content when setup returns.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof AppPrevFragment;
			}
		});
		AppPrevFragment home = (AppPrevFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		((DJJavascriptImplOriginal) shadowOf(home.appView).getJavascriptInterface("dj")).touchPortalTopic("{\"tagID\":\"100112\"}");
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Peeking leaves the Intent queued, so the final getNextStartedActivity can take
				// it off and return it.
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
				return next != null && SigninActivity.class.getName().equals(next.getComponent().getClassName());
			}
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The sign-in screen, once it knows whether the person signed in today. */
	private static SigninActivity open(Intent intent) {
		// Either panel showing means the screen already knows whether today's sign-in exists, so
		// callers can assert on which one shows.
		final SigninActivity signin = Robolectric.buildActivity(SigninActivity.class, intent).setup().get();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return signin.findViewById(R.id.signin_unsign).getVisibility() == View.VISIBLE
						|| signin.findViewById(R.id.signin_signed).getVisibility() == View.VISIBLE;
			}
		});
		return signin;
	}

	private static String text(SigninActivity signin, int id) {
		return ((TextView) signin.findViewById(id)).getText().toString();
	}

	@Test
	public void signInShowsRankShareStreakAndCredit() {
		// bob is first today
		TestSession.login("bob", "bob123");
		// A one-element array lets the anonymous callback hand its result back, since a captured
		// local must be final.
		final MReturnObject[] bob = new MReturnObject[1];
		// Bob signs in through the service, not the screen, so Alice is second today when she
		// signs in below.
		ServiceFactory.getSignInService(RuntimeEnvironment.getApplication()).addSignIn("Sign in", "1001", "0,0", "face1",
				new DataCallbackHandler<Void, Void, MReturnObject>() {
					@Override
					public void onSuccess(MReturnObject result) {
						bob[0] = result;
					}
				});
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bob[0] != null;
			}
		});
		assertTrue(bob[0].isSuccess());

		TestSession.login("alice", "alice123");
		// The config below is kept after the main screen has started and before the sign-in screen
		// opens, so it is in place when that screen reads its rules.
		Intent tap = tapSignInTopic();
		// the community's sign-in rules in the config that the main screen keeps: base 2, +1 a day up to 7 days
		ConfigManager.keepConfig(RuntimeEnvironment.getApplication(), JSONUtil.parseJSON("{\"community\":{\"cID\":\"1001\"},"
				+ "\"config\":{\"totalPerson\":\"5\"},\"sign\":{\"signBasicScore\":\"2\",\"signContinueDay\":\"7\",\"signIncreaseScore\":\"1\"}}",
				MCommunityComplate.class));
		final SigninActivity signin = open(tap);
		assertEquals(View.VISIBLE, signin.findViewById(R.id.signin_unsign).getVisibility());
		assertEquals("Sign in", text(signin, R.id.button_signin));

		signin.findViewById(R.id.button_signin).performClick();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return signin.findViewById(R.id.signin_signed).getVisibility() == View.VISIBLE;
			}
		});
		// second of five members: beats 60%; one day: 2 base points + 1 for the streak
		assertEquals("You are number 2 to sign in today", text(signin, R.id.signin_arange));
		// The expected text is built from the same string resource and passed through
		// Html.fromHtml, because the resource holds markup that the view shows as styled text.
		assertEquals(Html.fromHtml(signin.getString(R.string.signin_fighting, "60%")).toString(), text(signin, R.id.signin_fight));
		assertEquals("1 days in a row, 3 points earned", text(signin, R.id.signin_continue));

		// opened again today, it shows the sign-in already made
		SigninActivity again = open(tap);
		assertEquals(View.VISIBLE, again.findViewById(R.id.signin_signed).getVisibility());
		assertEquals("You are number 2 to sign in today", text(again, R.id.signin_arange));

		// The empty loop takes every queued started Intent off the queue, so the next one is the
		// history screen's and TestSession.follow opens it.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the log-in asked for when the app came to the front (WhetherEveryTimeLogin)
		}
		again.findViewById(R.id.button_history).performClick();
		assertTrue(again.isFinishing());
		SignInHistoryActivity history = TestSession.follow(SignInHistoryActivity.class);
		final ListView list = (ListView) history.findViewById(R.id.history_list);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		// The row's date comes from the current date, so the check holds on any day the test runs.
		assertEquals(DateUtil.getCurrentDate("yyyy-MM-dd") + " · No. 2 · 1 days in a row", list.getAdapter().getItem(0));
	}

	@Test
	public void failedSignInKeepsTheFacesForAnotherTry() {
		TestSession.login("alice", "alice123");
		final SigninActivity signin = open(tapSignInTopic());
		// The server stops only after the screen has opened, so the status request succeeds and
		// only the sign-in request fails.
		server.stop();
		signin.findViewById(R.id.button_signin).performClick();
		assertKeptForAnotherTry(signin);
	}

	@Test
	public void emptySignInReplyKeepsTheFacesForAnotherTry() {
		TestSession.login("alice", "alice123");
		final SigninActivity signin = open(tapSignInTopic());
		server.on("/sign/add", new EsnServer.Handler() {
			@Override
			public Object handle(EsnServer.Request request) {
				return new EsnServer.Raw("application/json", new byte[0]);
			}
		});
		signin.findViewById(R.id.button_signin).performClick();
		assertKeptForAnotherTry(signin);
	}

	private static void assertKeptForAnotherTry(SigninActivity signin) {
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast("签到失败");
			}
		});
		assertEquals(View.VISIBLE, signin.findViewById(R.id.signin_unsign).getVisibility());
		assertEquals(View.GONE, signin.findViewById(R.id.signin_signed).getVisibility());
		// The face chosen for the try is visible in the cover flow again, and the button stays
		// enabled for a new tap.
		assertEquals(View.VISIBLE, ((FancyCoverFlow) signin.findViewById(R.id.signin_flow)).getSelectedView().getVisibility());
		assertTrue(signin.findViewById(R.id.button_signin).isEnabled());
		assertFalse(signin.isFinishing());
	}

	@Test
	public void signInShowsTheResultWithoutTheMemberCount() {
		TestSession.login("alice", "alice123");
		Intent tap = tapSignInTopic();
		// This config leaves out the "config" part with totalPerson; the sign-in still completes
		// and Alice, first today here, is number 1.
		ConfigManager.keepConfig(RuntimeEnvironment.getApplication(), JSONUtil.parseJSON("{\"community\":{\"cID\":\"1001\"},"
				+ "\"sign\":{\"signBasicScore\":\"2\",\"signContinueDay\":\"7\",\"signIncreaseScore\":\"1\"}}", MCommunityComplate.class));
		SigninActivity signin = open(tap);
		signin.findViewById(R.id.button_signin).performClick();
		waitUntilSigned(signin);
		assertEquals("You are number 1 to sign in today", text(signin, R.id.signin_arange));
	}

	/** A second tap on the button, on another face, while the first face still flies off. */
	@Test
	public void aSecondTapDuringTheAnimationSendsNoSecondSignIn() {
		TestSession.login("alice", "alice123");
		SigninActivity signin = open(tapSignInTopic());
		FancyCoverFlow flow = (FancyCoverFlow) signin.findViewById(R.id.signin_flow);
		View face = flow.getSelectedView();
		// With the choreographer paused, animation frames advance only as the main looper is idled
		// for a span, so the test controls how far the face has flown.
		ShadowChoreographer.setPaused(true);
		// A touch-driven tap, not performClick, so a disabled button ignores it.
		tap(signin.findViewById(R.id.button_signin));
		// Up to 200 steps of 15 ms, about 3 s, until the tapped face is hidden; the second tap
		// then lands while the first sign-in is still under way.
		for (int frame = 0; frame < 200 && face.getVisibility() == View.VISIBLE; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
		}
		flow.setSelection(1, false);
		tap(signin.findViewById(R.id.button_signin));
		ShadowChoreographer.setPaused(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
		waitUntilSigned(signin);
		BackgroundWork.settle();
		int events = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MLogger")) {
			// Only exact matches of the event message count; one match means the second tap sent
			// no sign-in.
			events += item.msg.equals("event PersonSign Sign in") ? 1 : 0;
		}
		assertEquals(1, events);
	}

	private static void waitUntilSigned(final SigninActivity signin) {
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return signin.findViewById(R.id.signin_signed).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** A finger's tap: taken only while the view is enabled. */
	private static void tap(View view) {
		// Down and up at (1, 1), the up 50 ms later; the click is posted on the up event, so the
		// main looper is idled to run it.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
