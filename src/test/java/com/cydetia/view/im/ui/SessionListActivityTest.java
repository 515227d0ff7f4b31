/*
 * Puts the app in the ExpStateTemplate experience state with a test member signed in and community
 * 1001 selected, then opens the chat list through SessionListActivity.start. In this state the
 * content frame holds no fragment; its first child is a plain ListView, which fills in the
 * background. The test waits for five rows and checks the first row's name, time and text and the
 * last row's text. It then taps the first row and expects the not-logged-in toast instead of an
 * opened chat.
 */
package com.cydetia.view.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.view.htcd.R;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.test.BackgroundWork;
import com.cydetia.view.test.TestSession;
import com.cydetia.view.test.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.EsnServer;

/** In the experience state the chat list is a sample of the community's members, which can't be opened. */
@RunWith(RobolectricTestRunner.class)
public class SessionListActivityTest {

	private EsnServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = EsnServer.start(app);
		TestSession.login("alice", "alice123");
		DJCacheUtil.keepCommunityID("1001");
		// Set after login and before the screen is started below, so the screen sees the
		// experience state from its first load.
		Configuration.setMISEXP(app, Configuration.ExpState.ExpStateTemplate);
	}

	@After
	public void tearDown() {
		BackgroundWork.settle();
		server.stop();
	}

	@Test
	public void experienceShowsSampleChatsThatOnlyToast() {
		SessionListActivity.start(app, "Chats");
		// Gets the screen instance that the start call launched, so the checks work on the real
		// activity.
		SessionListActivity screen = TestSession.follow(SessionListActivity.class);
		// Having no fragment in fl_content is the sign of the sample list; the ListView is then
		// taken as the frame's first child.
		assertNull(screen.getSupportFragmentManager().findFragmentById(R.id.fl_content));
		final ListView list = (ListView) ((ViewGroup) screen.findViewById(R.id.fl_content)).getChildAt(0);
		// Waits for exactly five rows, since reading the adapter before the background load
		// finishes could see it empty.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 5;
			}
		});
		// Each getView call with a null convertView inflates and binds a new row, so the checks
		// read freshly bound views.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Alice Wang", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("15:21", ((TextView) first.findViewById(R.id.tv_time)).getText().toString());
		assertEquals(app.getString(R.string.exp_content_one),
				((TextView) first.findViewById(R.id.tv_content)).getText().toString());
		View last = list.getAdapter().getView(4, null, list);
		assertEquals(app.getString(R.string.exp_content_five),
				((TextView) last.findViewById(R.id.tv_content)).getText().toString());

		// Tapping a sample row only toasts; the toast text is read through its custom layout's
		// text view.
		first.findViewById(R.id.rl_layout).performClick();
		assertEquals(app.getString(R.string.prompt_nologin), ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.fw_toast_text)).getText().toString());
	}
}
