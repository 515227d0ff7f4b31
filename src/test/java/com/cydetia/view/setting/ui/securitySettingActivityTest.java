/*
 * Robolectric tests of the security settings screen against a local server that is restarted for
 * each test. Login happens inside each test, because some tests log in through the login screen
 * and one changes the password itself. The flows covered are the password change page and its
 * form, the gesture-lock switch mirrored in the server's gesture record and the app cache, and the
 * re-check by password or SMS code that comes before a gesture is set. The dialog helpers all act
 * on the latest dialog shown, so their order matters: chooseCheck opens the choice and picks one,
 * answer types into the prompt that follows, and waitForToast or waitForLockSetup read the
 * outcome.
 */
package com.cydetia.view.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.exception.ErrorCode;
import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.view.htcd.R;
import com.cydetia.view.login.ui.LoginActivity;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.webview.ui.WebActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import server.EsnServer;
import server.LoginApi;

/** Security settings: password change, the gesture switch, and the re-check before setting a gesture. */
@RunWith(RobolectricTestRunner.class)
public class securitySettingActivityTest {

	private EsnServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(context);
	}

	@After
	public void tearDown() {
		// Work still running is settled while the server is up, so no request from this test
		// reaches the next test's server.
		BackgroundWork.settle();
		server.stop();
	}

	@Test
	public void changePasswordOpensItsPageWithThePerson() throws Exception {
		TestSession.login("alice", "alice123");
		securitySettingActivity security = Robolectric.buildActivity(securitySettingActivity.class).setup().get();
		// The queue is cleared so the next started activity is the one from the password row.
		shadowOf(security).clearNextStartedActivities();
		security.findViewById(R.id.modify_password_rl).performClick();
		Intent page = shadowOf(security).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		// The password page is a web screen of category 3 whose URL names the logged-in person,
		// 2001.
		assertEquals(3, page.getIntExtra("category", 0));
		assertEquals("http://localhost:18765/person/modifyPassword?personID=2001", page.getStringExtra("web_url"));

		// the page's form: a wrong current password changes nothing; then the new one logs in, the old one no more
		String url = page.getStringExtra("web_url");
		// A wrong current password yields a page containing "wrong"; the logins below show that
		// nothing changed.
		assertTrue(submit(url, "oldPassword=nope&newPassword=spring24").contains("wrong"));
		// The session is logged in again with the still-valid old password before the real change
		// is posted.
		TestSession.login("alice", "alice123");
		submit(url, "oldPassword=alice123&newPassword=spring24");
		TestSession.login("alice", "spring24");
		try {
			// After the change, logging in with the old password must throw an AppException
			// carrying e9000; a successful login reaches fail instead.
			TestSession.login("alice", "alice123");
			fail("the old password still logs in");
		} catch (AppException e) {
			assertEquals(ErrorCode.e9000, e.getErrorCode());
		}
	}

	/** Posts the form to the page as the web screen does; the page it answers. */
	private static String submit(String url, String form) throws Exception {
		// setDoOutput turns the request into a POST with the form as its body; the scanner's "\A"
		// delimiter reads the whole reply as one token.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void gestureSwitchTurnsTheLockOffAndOnOnTheServer() {
		// The server starts with an open gesture for person 2001, so the switch has to show as on
		// when the screen opens.
		final LoginApi.Gesture gesture = new LoginApi.Gesture();
		gesture.code = "0123";
		gesture.open = true;
		LoginApi.of(server).gestures.put("2001", gesture);
		TestSession.login("alice", "alice123");
		securitySettingActivity security = Robolectric.buildActivity(securitySettingActivity.class).setup().get();
		final View lockSwitch = security.findViewById(R.id.lockPattern_switch_iv);
		assertTrue(lockSwitch.isSelected());

		lockSwitch.performClick();
		// The switch change goes to the server in the background, so the test waits until both the
		// server record and the switch are off.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !gesture.open && !lockSwitch.isSelected();
			}
		});
		// The cache read defaults to -1, so 0 proves the key was written as off, and the row for
		// changing the gesture is hidden.
		assertEquals(0, CacheAppData.readInt(context, "2001_lockPattern", -1));
		assertEquals(View.GONE, security.findViewById(R.id.rl_modify_lockPattern).getVisibility());

		lockSwitch.performClick();
		// Turning the switch back on has to open the server record again and write 1 under the
		// same cache key.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return gesture.open && lockSwitch.isSelected();
			}
		});
		assertEquals(1, CacheAppData.readInt(context, "2001_lockPattern", -1));
	}

	@Test
	public void settingAGestureRechecksThePassword() {
		securitySettingActivity security = openAfterLogin("alice");
		chooseCheck(security, 0);
		// A wrong password must show the password-error toast while an input dialog is showing
		// again, since answer asserts that the submitted dialog closed.
		answer("wrong");
		waitForToast(R.string.password_error);
		answer("alice123");
		waitForLockSetup();
	}

	@Test
	public void aPasswordCheckThatCannotReachTheServerIsNoWrongPassword() {
		securitySettingActivity security = openAfterLogin("alice");
		chooseCheck(security, 0);
		// The server is stopped after the choice and before the answer, so the check fails to
		// reach the server and must not be reported as a wrong password.
		server.stop();
		answer("alice123");
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return context.getString(R.string.prompt_failure).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// showedToast scans every toast shown in the test, not only the latest one.
		assertFalse(ShadowToast.showedToast(context.getString(R.string.password_error)));
	}

	/**
	 * Also the SMS code job of the start: sendVcode, then regByVcode against the code the server kept.
	 * The member logged in with a login name; the check sends the bound mobile that the code went to.
	 */
	@Test
	public void settingAGestureRechecksBySmsCode() {
		securitySettingActivity security = openAfterLogin("alice");
		chooseCheck(security, 1);
		String code = waitForCodeSentTo("13800000001");
		// The wrong code is whichever of two six-digit values differs from the real one; for
		// example a real "111111" gives "222222".
		answer(code.equals("111111") ? "222222" : "111111");
		waitForToast(R.string.vCode_error);
		answer(code);
		waitForLockSetup();
	}

	/** Logged in with the mobile the member had; the account's bound mobile has changed since. */
	@Test
	public void theSmsCheckSendsTheBoundMobile() {
		openAfterLogin("13800000001");
		// Settling lets the login's background work finish before the bound mobile is changed on
		// the server.
		BackgroundWork.settle();
		server.store.persons.get("2001").mobile = "13800000009";
		securitySettingActivity security = Robolectric.buildActivity(securitySettingActivity.class).setup().get();
		// The new screen has to refresh the cached mobile from the server, replacing 13800000001
		// with 13800000009, before the SMS check is chosen.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "13800000009".equals(DJCacheUtil.read("mobile_phone"));
			}
		});
		chooseCheck(security, 1);
		answer(waitForCodeSentTo("13800000009"));
		waitForLockSetup();
	}

	/** The code that the server sent to the mobile, once the prompt for it shows. */
	private String waitForCodeSentTo(final String mobile) {
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The title can be null while the latest dialog is not yet the code prompt, so the
				// prompt counts as shown only once its title names the mobile.
				TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
				return title != null && title.getText().toString().contains(mobile);
			}
		});
		// The code is the one the server kept for that mobile, so this returns null if the code
		// was sent to a different number.
		return LoginApi.of(server).vcodes.get(mobile);
	}

	/** Logs in on the login screen (which keeps the user name), then opens security settings. */
	private securitySettingActivity openAfterLogin(String user) {
		// The password is always alice123; only the user name varies, so a test can log in by
		// login name or by mobile.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username_et)).setText(user);
		((EditText) login.findViewById(R.id.login_password_et)).setText("alice123");
		login.findViewById(R.id.login_bt).performClick();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The login screen finishing marks a completed login; the security screen is built
				// only after that.
				return login.isFinishing();
			}
		});
		return Robolectric.buildActivity(securitySettingActivity.class).setup().get();
	}

	/** Turns the lock on (no gesture yet) and picks a way to check the person: 0 password, 1 SMS. */
	private void chooseCheck(securitySettingActivity security, int which) {
		security.findViewById(R.id.lockPattern_switch_iv).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// The choice dialog has exactly two items: 0 for password and 1 for SMS.
		assertEquals(2, shadowOf(choice).getItems().length);
		shadowOf(choice).clickOnItem(which);
		// Cleared after the pick, so waitForLockSetup sees only an activity started by a passed
		// check.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Types into the latest input dialog and submits. */
	private static void answer(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_message)).setText(text);
		dialog.findViewById(R.id.button_pos).performClick();
		// Submitting closes this dialog, so any later prompt is a new dialog and not this one.
		assertFalse(dialog.isShowing());
	}

	private void waitForToast(final int text) {
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both the toast and a showing dialog are required, so the wait ends only once the
				// user is being asked again.
				return context.getString(text).equals(ShadowToast.getTextOfLatestToast())
						&& ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	private void waitForLockSetup() {
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peek leaves the intent in the queue, so follow can still take the started lock
				// setup screen.
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		TestSession.follow(LockSetupActivity.class);
	}
}
