/*
 * Drives UploadService for instructions and recommendations against a local EsnServer, with alice
 * signed in, community 1001 kept and feed 5003 fetched before each test. The instruction path goes
 * through NewActivity in instruction mode, the scope picker's result and the publish tap, then
 * runs the started service by hand and waits on the newest upload queue row of type "2". The
 * recommend path starts the service directly with messageType 3. Each outcome is read from the
 * last "message" broadcast as its type and text.
 */
package com.cydetia.view.feed.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.feed.ui.ComposeSupport;
import com.cydetia.view.feed.ui.NewActivity;
import com.cydetia.view.feed.ui.ScopeOptionActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;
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

/** UploadService sends instructions (messageType 2) and recommendations (3), and reports refusals as failed. */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

	/**
	 * Started in setUp and stopped in tearDown, so each test gets its own server.
	 */
	private EsnServer server;
	private MFeed feed;

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(RuntimeEnvironment.getApplication());
		TestSession.login("alice", "alice123");
		DJCacheUtil.keepCommunityID("1001");
		// get() waits until onSuccess stores the feed; onError rethrows, so a failed fetch fails
		// setUp.
		ComposeSupport.Outcome<MFeed> got = new ComposeSupport.Outcome<MFeed>();
		ServiceFactory.getFeedService(RuntimeEnvironment.getApplication()).getFeed("5003", "1001", got);
		// Feed 5003 as alice got it, handed to every intent as the mFeed extra.
		feed = got.get();
	}

	@After
	public void tearDown() {
		// Background work the test started is settled first, so none of it is still running once
		// the server is stopped.
		BackgroundWork.settle();
		server.stop();
	}

	/** The detail page's "instruction" action: the composer in instruction mode, sent to the chosen persons. */
	private static String sendInstruction(MFeed feed, String persons, int status) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewActivity.class);
		// Both extras are needed: the feed the instruction is about, and the flag that puts the
		// composer in instruction mode.
		intent.putExtra("mFeed", feed).putExtra("isInstructions", true);
		NewActivity composer = Robolectric.buildActivity(NewActivity.class, intent).setup().get();
		((EditText) composer.findViewById(R.id.comment_et)).setText("Please review by Monday");
		// Tapping the top bar's centre opens the person picker for a result; the next two asserts
		// check that it is ScopeOptionActivity, itself in instruction mode.
		composer.findViewById(R.id.topbar_center).performClick();
		Intent picker = shadowOf(composer).getNextStartedActivityForResult().intent;
		assertEquals(ScopeOptionActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals(true, picker.getBooleanExtra("isInstructions", false));
		// Feeds the picker's answer back with result code 2 and the chosen persons as JSON keyed
		// by person ID.
		shadowOf(composer).receiveResult(picker, 2, new Intent().putExtra("result", persons));
		composer.findViewById(R.id.topbar_right).performClick();
		// messageType 2 in the started service's intent marks the upload as an instruction.
		assertEquals(2, ComposeSupport.runStartedService().getIntExtra("messageType", -1));
		// Callers pass 3 when the server accepts the instruction and 2 when it refuses it.
		ComposeSupport.awaitStatus("2", status);
		return said();
	}

	/** The type and message of the last "message" broadcast. */
	private static String said() {
		Intent sent = ComposeSupport.lastBroadcast("message");
		// For example "message_send_success Instruction sent to 2"; null when no "message"
		// broadcast was sent.
		return sent == null ? null : sent.getStringExtra("type") + " " + sent.getStringExtra("msg");
	}

	@Test
	public void instructionReachesTheServer() {
		// Two persons, 2002 and 2003, are chosen, so the success text counts 2 and the queue row
		// ends at status 3.
		assertEquals("message_send_success Instruction sent to 2", sendInstruction(feed,
				"{\"2002\":{\"pID\":\"2002\",\"pName\":\"Bob Li\"},\"2003\":{\"pID\":\"2003\",\"pName\":\"Carol Zhang\"}}", 3));
		// The success broadcast also names the feed the instruction was about.
		assertEquals("5003", ComposeSupport.lastBroadcast("message").getStringExtra("feedID"));
	}

	@Test
	public void refusedInstructionIsReportedAsFailed() {
		// Person 9999 is not in community 1001, so the server refuses, the row ends at 2 and the
		// failure text carries the server's reason.
		assertEquals("message_send_fail Not a member of this community: 9999",
				sendInstruction(feed, "{\"9999\":{\"pID\":\"9999\",\"pName\":\"Stranger\"}}", 2));
	}

	@Test
	public void recommendReachesTheServerOnceAndARepeatIsRefused() {
		// The same recommendation is sent twice: the first round expects success, the second the
		// server's refusal.
		for (final String expected : new String[] { "message_send_success Recommended", "message_send_fail Already recommended" }) {
			// the detail page's "recommend" action
			Intent task = new Intent(RuntimeEnvironment.getApplication(), UploadService.class);
			RuntimeEnvironment.getApplication().startService(task.putExtra("messageType", 3).putExtra("mFeed", feed));
			// Cleared before the service runs, so said() sees only what this round broadcasts.
			shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
			ComposeSupport.runStartedService();
			// The result is broadcast from background work, so the test waits for the expected
			// text.
			Waits.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return expected.equals(said());
				}
			});
		}
	}
}
