/*
 * Robolectric tests for the composer, NewActivity, each checking a published feed against the
 * stream the server returns. Setup starts a local EsnServer, logs alice in, keeps community 1001
 * and marks external storage as mounted. The first test posts through ComposeSupport.postFeed and
 * checks the message type, the text, both pictures and their uploaded files. The other two drive
 * the composer directly, choosing a group through the scope picker's result or passing a topic
 * preset, then publish and read the newest feed with newest(). newest() reads as whichever member
 * is logged in at the time, so the group test logs in as two members in turn.
 */
package com.cydetia.view.feed.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.cydetia.mobile.esn.model.common.MPageObject;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.feed.model.TopicPreset;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.test.BackgroundWork;
import com.cydetia.view.test.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import server.EsnServer;
import server.UploadApi;

/** The composer publishes a feed (with pictures, for a group, under a topic) through UploadService. */
@RunWith(RobolectricTestRunner.class)
public class NewActivityTest {

	private EsnServer server;

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(RuntimeEnvironment.getApplication());
		TestSession.login("alice", "alice123");
		DJCacheUtil.keepCommunityID("1001");
		// External storage reads as mounted in every test of this class.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		BackgroundWork.settle();
		server.stop();
	}

	@Test
	public void feedWithTwoPicturesIsPublishedAndShowsInTheStream() throws Exception {
		// The intent postFeed returns must carry messageType 0; the -1 default fails the check if
		// the extra is missing.
		assertEquals(0, ComposeSupport.postFeed("Harbor at dawn", 2).getIntExtra("messageType", -1));

		ComposeSupport.Outcome<MPageObject<MFeed>> stream = new ComposeSupport.Outcome<MPageObject<MFeed>>();
		// Page 1 of 20 of community 1001's stream, delivered to the Outcome that get() then
		// returns.
		ServiceFactory.getFeedService(RuntimeEnvironment.getApplication()).findAllFeed("1001", 1, 20, stream);
		// The newest feed is taken to be first in the page.
		MFeed feed = stream.get().getContent().get(0);
		assertEquals("Harbor at dawn", feed.getContent());
		assertEquals(2, feed.getPics().size());
		for (int i = 0; i < 2; i++) {
			// Each picture's fileID must name a file the server received through the upload API.
			assertNotNull(UploadApi.of(server).file(feed.getPics().get(i).getFileID()));
		}
	}

	@Test
	public void feedForAGroupIsListedToItsMembersOnly() {
		// drained wraps the set-up composer before it is used.
		NewActivity composer = ComposeSupport.drained(Robolectric.buildActivity(NewActivity.class).setup().get());
		((EditText) composer.findViewById(R.id.comment_et)).setText("Sales offsite plan");
		// The top bar's centre opens the scope picker for a result.
		composer.findViewById(R.id.topbar_center).performClick();
		Intent picker = shadowOf(composer).getNextStartedActivityForResult().intent;
		// Result code 3 answers with groups: a JSON map keyed by group ID, here only 3002.
		shadowOf(composer).receiveResult(picker, 3, new Intent().putExtra("result", "{\"3002\":{\"gID\":\"3002\",\"gName\":\"Sales team\"}}"));
		ComposeSupport.publish(composer);

		// carol sees the feed first in her stream while david does not, so only one of the two is
		// shown it.
		TestSession.login("carol", "carol123");
		assertEquals("Sales offsite plan", newest().getContent());
		TestSession.login("david", "david123");
		assertNotEquals("Sales offsite plan", newest().getContent());
	}

	@Test
	public void feedUnderATopicShowsItsTopic() {
		TopicPreset news = new TopicPreset();
		// Topic 100151 is passed to the composer in the "topicPreset" extra.
		news.setTpID("100151");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewActivity.class).putExtra("topicPreset", news);
		NewActivity composer = ComposeSupport.drained(Robolectric.buildActivity(NewActivity.class, intent).setup().get());
		((EditText) composer.findViewById(R.id.comment_et)).setText("Canteen opens at eleven");
		ComposeSupport.publish(composer);
		// The server lists the feed with the topic's tag name, "News".
		assertEquals("News", newest().getTagNames());
	}

	/** The newest feed of the stream as the member logged in sees it. */
	private static MFeed newest() {
		// Reads the stream under whatever session is current, so logging in beforehand changes
		// whose view it is.
		ComposeSupport.Outcome<MPageObject<MFeed>> stream = new ComposeSupport.Outcome<MPageObject<MFeed>>();
		ServiceFactory.getFeedService(RuntimeEnvironment.getApplication()).findAllFeed("1001", 1, 20, stream);
		return stream.get().getContent().get(0);
	}
}
