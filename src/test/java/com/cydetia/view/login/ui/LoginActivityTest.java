/*
 * Runs LoginActivity's password login against a local EsnServer started for each test, with
 * gesture settings stored per person on the server. The success test logs alice in through the
 * screen and checks what the caches then hold: token, person ID and name, user name and the
 * person's lock flags; it also checks that customer service gets her ID and that MainActivity
 * opens. A wrong password must leave the screen open, with the error shown and no token kept.
 * submit is static and package-visible so other tests can open the screen and log in the same way.
 */
package com.cydetia.view.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.util.SyQiYuManager;
import com.cydetia.view.main.ui.MainActivity;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.test.BackgroundWork;
import com.cydetia.view.test.TestSession;
import com.cydetia.view.test.Waits;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import server.EsnServer;
import server.LoginApi;

/** Password login on LoginActivity through LoginService.login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private EsnServer server;
	/**
	 * The Robolectric application, used for the server, the caches and the customer-service setup.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(context);
	}

	@After
	public void tearDown() {
		BackgroundWork.settle();
		server.stop();
	}

	@Test
	public void loginKeepsTokenCardAndGestureThenOpensMain() {
		// An open gesture for 2001 should switch the lock pattern on after login, read back as 1
		// below.
		gesture("2001", true);
		// Cleared so the wait below can only see user info set by this login.
		Unicorn.setUserInfo(null);
		// customer service's manager is made once a process (in this JVM by an earlier test): made for this application
		SyQiYuManager.mSyQiYuManager = null;
		SyQiYuManager.init(context);
		final LoginActivity login = submit("alice", "alice123");
		// Finishing marks that the login succeeded; the cache checks below rely on it having
		// completed.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertTrue(DJCacheUtil.readToken().length() > 0);
		assertEquals("2001", DJCacheUtil.readPersonID());
		assertEquals("Alice Wang", DJCacheUtil.read("personName"));
		assertEquals("alice", CacheAppData.read(context, "Username"));
		// 1 means the lock is on; a closed gesture stores 0, as closedGestureKeepsTheLockOff
		// expects.
		assertEquals(1, CacheAppData.readInt(context, "2001_lockPattern", 0));
		// The lock key comes out true with an open and with a closed gesture alike.
		assertTrue(CacheAppData.readBoolean(context, "2001_lock_key", false));
		// customer service is told who signed in
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Reads Unicorn's static sUserInfo by reflection; the wait ends once it holds
				// person 2001.
				YSFUserInfo user = ReflectionHelpers.getStaticField(Unicorn.class, "sUserInfo");
				return user != null && "2001".equals(user.userId);
			}
		});
		TestSession.follow(MainActivity.class);
	}

	@Test
	public void wrongPasswordShowsTheErrorAndKeepsNoToken() {
		final LoginActivity login = submit("alice", "wrong");
		final TextView error = (TextView) login.findViewById(R.id.login_error_tv);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.getString(R.string.password_error).equals(error.getText().toString());
			}
		});
		// Both reads give null when nothing was stored, so the failed login left no trace.
		assertNull(DJCacheUtil.readToken());
		assertNull(DJCacheUtil.readPersonID());
		assertFalse(login.isFinishing());
	}

	@Test
	public void closedGestureKeepsTheLockOff() {
		gesture("2001", false);
		// Logs in through TestSession instead of the screen; only the cached lock flags are
		// checked.
		TestSession.login("alice", "alice123");
		// The default -1 keeps a missing key from passing as 0: the login must have written 0.
		assertEquals(0, CacheAppData.readInt(context, "2001_lockPattern", -1));
		assertTrue(CacheAppData.readBoolean(context, "2001_lock_key", false));
	}

	private void gesture(String personID, boolean open) {
		LoginApi.Gesture gesture = new LoginApi.Gesture();
		// The code is not drawn in these tests; the lock flags follow open.
		gesture.code = "0123";
		gesture.open = open;
		LoginApi.of(server).gestures.put(personID, gesture);
	}

	/** Opens the login screen, types the user and password and taps the button. */
	static LoginActivity submit(String user, String password) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// typing.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username_et)).setText(user);
		((EditText) login.findViewById(R.id.login_password_et)).setText(password);
		// The answer comes from the server, so callers wait for the result rather than checking
		// right away.
		login.findViewById(R.id.login_bt).performClick();
		return login;
	}
}
