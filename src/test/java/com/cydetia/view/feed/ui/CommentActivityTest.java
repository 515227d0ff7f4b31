/*
 * Tests CommentActivity as bob, with community 1001 kept and alice's feed 5005 fetched, so it is
 * cached, before each test. Each test opens the screen with a category, the feed and, for replies,
 * the answered comment, types the text and drops the screens the first Activity started.
 * Publishing finishes the screen, runs the started UploadService with messageType 1 and waits
 * until the newest comment row reaches 3 on success or 2 on failure. Results are then read from
 * the server's stored comments, the feed cache database and alice's notifications.
 */
package com.cydetia.view.feed.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.esn.model.comment.MComment;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.mobile.esn.model.feed.MLocation;
import com.cydetia.view.feed.model.UploadCommentBean;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.adapter.NotificationRecentAdapter;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.db.NotificationDao;
import com.cydetia.view.test.BackgroundWork;
import com.cydetia.view.test.TestSession;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import server.EsnServer;
import server.UploadApi;

/** CommentActivity sends comments and replies through UploadService. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	/** Alice's seeded text feed in community 1001. */
	private static final String FEED_ID = "5005";

	/**
	 * Reassigned by the failed-upload test when it restarts the server.
	 */
	private EsnServer server;
	private MFeed feed;

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(RuntimeEnvironment.getApplication());
		TestSession.login("bob", "bob123");
		DJCacheUtil.keepCommunityID("1001");
		// the detail page has fetched (and cached) the feed
		ComposeSupport.Outcome<MFeed> got = new ComposeSupport.Outcome<MFeed>();
		ServiceFactory.getFeedService(RuntimeEnvironment.getApplication()).getFeed(FEED_ID, "1001", got);
		// Waits for the fetch; the cached copy is what the comment count test reads back later.
		feed = got.get();
	}

	@After
	public void tearDown() {
		BackgroundWork.settle();
		server.stop();
	}

	/** The comment screen of this category with the text typed (and the comment replied to). */
	private CommentActivity open(int category, String text, MComment answered) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
		intent.putExtra("CATEGORY", category);
		intent.putExtra("mFeed", feed);
		// A null extra for plain comments; the answered comment for replies.
		intent.putExtra("comment", answered);
		CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.comment_et)).setText(text);
		// Drains the screens that creating the first Activity started, so the picture picker check
		// later sees only its own start.
		return ComposeSupport.drained(activity);
	}

	/** Publishes and waits until the comment's row ends at the status. */
	private static void send(Activity activity, int status) {
		activity.findViewById(R.id.topbar_right).performClick();
		// Publishing closes the screen at once; the upload itself runs in the service started
		// next.
		assertTrue(activity.isFinishing());
		assertEquals(1, ComposeSupport.runStartedService().getIntExtra("messageType", -1));
		// Waits on the newest row of type "1", the comment type.
		ComposeSupport.awaitStatus("1", status);
	}

	@Test
	public void commentReachesTheServerAndTheCountGoesUp() {
		send(open(CommentActivity.COMMENT_FEED, "See you there", null), 3);

		// Element 0 is the comment just sent; the count of 1 below shows the feed had none before.
		Map<String, Object> sent = UploadApi.of(server).comments(FEED_ID).get(0);
		assertEquals("See you there", sent.get("message"));
		// Bob is 2002; toAuthorId is 2001, the feed's author alice.
		assertEquals("2002", sent.get("authorID"));
		assertEquals("2001", sent.get("toAuthorId"));
		assertEquals(1, UploadApi.of(server).commentCount(FEED_ID));
		// and the count kept with the cached feed
		String cached = ComposeSupport.first("feed_cache.db", "SELECT json FROM feed WHERE feedID = ?", FEED_ID);
		assertEquals(1, JSONUtil.parseJSON(cached, JsonObject.class).get("commentCount").getAsInt());

		// the feed's author finds it among her notifications, from Bob with his text
		TestSession.login("alice", "alice123");
		ComposeSupport.Outcome<Integer> fetched = new ComposeSupport.Outcome<Integer>();
		ServiceFactory.getMainService(RuntimeEnvironment.getApplication()).loadNotifications(fetched);
		// loadNotifications reports one notification fetched.
		assertEquals(Integer.valueOf(1), fetched.get());
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Builds the first row from alice's stored notifications for user 2001 in community 1001.
		View row = new NotificationRecentAdapter(host, new NotificationDao(host).findNotificationByUid("2001", "1001"))
				.getView(0, null, null);
		// The title is the notif_comment string filled with the commenter's name.
		assertEquals(host.getString(R.string.notif_comment, "Bob Li"), ((TextView) row.findViewById(R.id.notif_title)).getText().toString());
		assertEquals("See you there", ((TextView) row.findViewById(R.id.notif_content)).getText().toString());
	}

	@Test
	public void replyGoesToTheCommentsAuthor() {
		// A comment by carol (2003) with messageHiding 1 is the one being answered.
		MComment answered = JSONUtil.parseJSON("{\"objID\":\"5005\",\"authorID\":\"2003\",\"authorName\":\"Carol\","
				+ "\"message\":\"Who brings snacks?\",\"messageHiding\":1}", MComment.class);
		send(open(CommentActivity.COMMENT_COMMENT, "I do", answered), 3);
		Map<String, Object> reply = UploadApi.of(server).comments(FEED_ID).get(0);
		assertEquals("I do", reply.get("message"));
		// replyType 1 marks a reply; the recipient is the answered comment's author, not the
		// feed's, and the answered text and its hiding flag travel with it.
		assertEquals(1L, ((Number) reply.get("replyType")).longValue());
		assertEquals("2003", reply.get("toAuthorId"));
		assertEquals("Who brings snacks?", reply.get("ctoMessage"));
		assertEquals(1L, ((Number) reply.get("ctomessageHiding")).longValue());
	}

	@Test
	public void queuedCommentEditedSendsWithoutTheRemovedMentionAndLocation() {
		// a comment left unsent, mentioning Carol and at a place
		UploadCommentBean queued = new UploadCommentBean();
		// A queued comment with its mention of carol and a location, as left unsent.
		queued.commentID = "7001";
		queued.atPersons = new HashMap<String, String>(Collections.singletonMap("2003", "Carol Zhang"));
		queued.comment = JSONUtil.parseJSON("{\"objID\":\"5005\",\"toAuthorId\":\"2001\",\"message\":\"@Carol Zhang lunch?\"}", MComment.class);
		MLocation cafe = new MLocation();
		cafe.setName("Harbor cafe");
		queued.comment.setLbs(Collections.singletonList(cafe));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
		// COMMENT_QUEUE opens the screen from the queued bean instead of from the feed.
		intent.putExtra("CATEGORY", CommentActivity.COMMENT_QUEUE);
		intent.putExtra("uploadCommentBean", queued);
		CommentActivity activity = ComposeSupport.drained(Robolectric.buildActivity(CommentActivity.class, intent).setup().get());

		// the user takes out the mention and the place, then publishes
		((EditText) activity.findViewById(R.id.comment_et)).setText("Lunch?");
		// The delete button inside the location view removes the place.
		activity.findViewById(R.id.view_location).findViewById(R.id.location_delete).performClick();
		send(activity, 3);
		Map<String, Object> sent = UploadApi.of(server).comments(FEED_ID).get(0);
		assertEquals("Lunch?", sent.get("message"));
		// The removed mention leaves an empty map, and the location field is not sent at all.
		assertEquals("{}", String.valueOf(sent.get("atPersons")));
		assertNull(sent.get("lbs"));
	}

	@Test
	public void failedUploadLeavesTheRowFailed() throws Exception {
		// External storage is reported mounted before the screen opens and a picture is attached.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CommentActivity activity = open(CommentActivity.COMMENT_FEED, "Photo of the venue", null);
		ComposeSupport.pictures(activity, 1);
		// Stopping the server before publishing makes the upload fail, so the row ends at 2 and a
		// failure broadcast is sent.
		server.stop();
		send(activity, 2);
		assertEquals("message_send_fail", ComposeSupport.lastBroadcast("message").getStringExtra("type"));
		// Restarted into the field so that tearDown has a running server to stop.
		server = EsnServer.start(RuntimeEnvironment.getApplication());
	}
}
