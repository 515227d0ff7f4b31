/*
 * A Robolectric test of the send queue. With the server stopped, a feed and a comment are composed
 * and fail to go out. A new server is then started and alice logs in again. SendingActivity lists
 * both items newest first; tapping the failed feed resends it at once, and tapping the failed
 * comment opens its editor, whose edited text goes out. The helpers rows, row and tap work on the
 * ListView through its adapter, with no layout pass.
 */
package com.cydetia.view.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.esn.model.common.MPageObject;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.feed.ui.CommentActivity;
import com.cydetia.view.feed.ui.ComposeSupport;
import com.cydetia.view.feed.ui.NewActivity;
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
import server.UploadApi;

/** The send queue lists what failed to go out and sends it again. */
@RunWith(RobolectricTestRunner.class)
public class SendingActivityTest {

	private EsnServer server;

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(RuntimeEnvironment.getApplication());
		TestSession.login("alice", "alice123");
		DJCacheUtil.keepCommunityID("1001");
	}

	@After
	public void tearDown() {
		BackgroundWork.settle();
		server.stop();
	}

	/** Types the text and publishes; the row of the type then ends at status. */
	private static void send(Activity composer, String text, String type, int status) {
		((EditText) composer.findViewById(R.id.comment_et)).setText(text);
		// The right top-bar button publishes.
		composer.findViewById(R.id.topbar_right).performClick();
		// The composer only records a service start; this runs that service, and the same call
		// later returns the service intent it ran.
		ComposeSupport.runStartedService();
		// In this test type "0" is the feed and "1" the comment; status 2 is awaited after sends
		// to a stopped server, and 3 after the send that reaches it.
		ComposeSupport.awaitStatus(type, status);
	}

	@Test
	public void failedMessagesAreListedAndSentAgain() throws Exception {
		// a feed and then a comment are sent while the server can't be reached
		server.stop();
		send(Robolectric.buildActivity(NewActivity.class).setup().get(), "Quarterly report draft", "0", 2);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
		// The comment belongs to feed 5004, under which the server's comments are read at the end.
		intent.putExtra("mFeed", JSONUtil.parseJSON("{\"feedID\":\"5004\",\"infoType\":\"1\"}", MFeed.class));
		send(Robolectric.buildActivity(CommentActivity.class, intent).setup().get(), "Nice one", "1", 2);
		// A new server is started and the session logged in again before the queue opens.
		server = EsnServer.start(RuntimeEnvironment.getApplication());
		TestSession.login("alice", "alice123");

		// the queue as the "my send queue" menu opens it, newest first
		intent = new Intent(RuntimeEnvironment.getApplication(), SendingActivity.class).putExtra("show_title", "My send queue");
		SendingActivity queue = Robolectric.buildActivity(SendingActivity.class, intent).setup().get();
		final ListView list = (ListView) queue.findViewById(R.id.upload_lv);
		// Newest first: the comment, sent second, is row 0 and the feed is row 1.
		assertEquals(2, rows(list));
		assertEquals("Comment | Just now | Nice one | Sending failed", row(list, 0));
		assertEquals("Message | Just now | Quarterly report draft | Sending failed", row(list, 1));

		// a failed feed goes out again at once; the queue follows the upload broadcasts
		tap(list, 1);
		// A feed goes out again at once; the service intent carries "resend" set to "1".
		assertEquals("1", ComposeSupport.runStartedService().getStringExtra("resend"));
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The feed's row leaves only when the upload broadcast arrives, so the test polls
				// for one row.
				return rows(list) == 1;
			}
		});
		ComposeSupport.Outcome<MPageObject<MFeed>> stream = new ComposeSupport.Outcome<MPageObject<MFeed>>();
		ServiceFactory.getFeedService(queue).findAllFeed("1001", 1, 20, stream);
		assertEquals("Quarterly report draft", stream.get().getContent().get(0).getContent());

		// a failed comment opens in its editor; the edited one goes out under a new ID, the old row leaves
		tap(list, 0);
		// A failed comment is opened in its editor for a result, not resent directly.
		Intent started = shadowOf(queue).getNextStartedActivityForResult().intent;
		CommentActivity editor = Robolectric.buildActivity(CommentActivity.class, started).setup().get();
		EditText text = (EditText) editor.findViewById(R.id.comment_et);
		assertEquals("Nice one", text.getText().toString());
		text.append(", thanks");
		editor.findViewById(R.id.topbar_right).performClick();
		// The editor's result is handed to the queue by hand, and the old row is already gone
		// before the service runs on the next lines.
		shadowOf(queue).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals(0, rows(list));
		ComposeSupport.runStartedService();
		ComposeSupport.awaitStatus("1", 3);
		// The server holds the edited text, not the original.
		assertEquals("Nice one, thanks", UploadApi.of(server).comments("5004").get(0).get("message"));
	}

	private static int rows(ListView list) {
		// The adapter count includes header and footer views, so with one header, two items and no
		// footer, 3 - 1 - 0 gives 2.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A row's kind, time, text and status. */
	private static String row(ListView list, int position) {
		// A null convertView makes the adapter inflate a new row that is never attached to the
		// list.
		View row = list.getAdapter().getView(position, null, list);
		int[] ids = { R.id.upload_message_type, R.id.upload_message_time, R.id.upload_content, R.id.upload_message_ll };
		StringBuilder shown = new StringBuilder();
		for (int id : ids) {
			// The separator goes only between fields, so four fields give "a | b | c | d";
			// upload_message_ll is read as a TextView like the others.
			shown.append(shown.length() == 0 ? "" : " | ").append(((TextView) row.findViewById(id)).getText());
		}
		return shown.toString();
	}

	private static void tap(ListView list, int position) {
		// The position is passed both as the position and as the row ID.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}
}
