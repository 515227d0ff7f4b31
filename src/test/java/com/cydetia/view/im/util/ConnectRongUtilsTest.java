/*
 * Checks when the Rong IM connection is made and what a forced disconnect does, against a local
 * test server. setUp and tearDown both disconnect Rong IM, so no connection carries over between
 * tests. connectedAs builds a polling condition that needs both the CONNECTED status and the
 * expected current user id. The first test waits on it after a form login, and again after a
 * manual disconnect followed by a connectivity broadcast. The second test feeds a kicked-off
 * status straight to RongCloudEvent and checks the toast, the cleared token and the start of the
 * login screen.
 */
package com.cydetia.view.im.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.cydetia.view.htcd.R;
import com.cydetia.view.login.ui.LoginActivity;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.test.BackgroundWork;
import com.cydetia.view.test.TestSession;
import com.cydetia.view.test.Waits;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.EsnServer;

/** The IM connection: made after a password login, made again when the network is back; a kick-off tells the member and logs out. */
@RunWith(RobolectricTestRunner.class)
public class ConnectRongUtilsTest {

	private EsnServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = EsnServer.start(app);
		RongIM.getInstance().disconnect();
	}

	@After
	public void tearDown() {
		BackgroundWork.settle();
		RongIM.getInstance().disconnect();
		server.stop();
	}

	private static Callable<Boolean> connectedAs(final String imUserId) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both parts are required: a connected status under another user id, such as one
				// left by an earlier test, does not count.
				return RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED
						&& imUserId.equals(RongIM.getInstance().getRongIMClient().getCurrentUserId());
			}
		};
	}

	@Test
	public void passwordLoginConnectsAndNetworkChangeReconnects() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username_et)).setText("bob");
		((EditText) login.findViewById(R.id.login_password_et)).setText("bob123");
		login.findViewById(R.id.login_bt).performClick();
		// The connection is made in the background after login, so the test polls instead of
		// checking right away.
		Waits.until(connectedAs("esn_2002"));

		RongIM.getInstance().disconnect();
		// A bare CONNECTIVITY_ACTION broadcast with no extras is enough to bring the connection
		// back for the same user.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Waits.until(connectedAs("esn_2002"));
	}

	@Test
	public void kickedOffTellsTheMemberAndLogsOut() {
		TestSession.login("bob", "bob123");
		// the IM context is set once a process (in this JVM by an earlier test): this test's application
		DjIMContext.getInstance().mContext = app;
		// Calls the status listener directly, so the test decides which status arrives without
		// involving the IM client.
		RongCloudEvent.getInstance().onChanged(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
		assertEquals(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT, RongCloudEvent.getRongIMConnectionStatus());
		// Runs what the status change posted to the main looper before the toast, token and
		// started screen are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.im_kicked_offline), ShadowToast.getTextOfLatestToast());
		// A null token shows that the session was cleared as part of the logout.
		assertNull(DJCacheUtil.readToken());
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
