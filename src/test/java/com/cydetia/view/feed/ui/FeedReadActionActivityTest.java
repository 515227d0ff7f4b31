/*
 * Robolectric tests for the screen that lists a feed's readers, reached from the detail activity
 * through the page's script bridge. Each test starts a local EsnServer, logs alice in and keeps
 * community 1001. The first test adds 22 readers so the server total becomes 24, waits for a first
 * page of 20 rows, checks the title, the "feed" broadcast and the stored count, then taps the
 * footer for the last 4. The second test checks that an unchanged total of 2 leaves the title
 * plain and sends nothing. The third stops the server to fail page two, then reloads through the
 * hint.
 */
package com.cydetia.view.feed.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.feed.FeedTestKit;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xwalk.core.XWalkView;

import java.util.List;
import java.util.concurrent.Callable;

import server.EsnServer;
import server.Store;

/** Who read a feed, opened from the detail page's read count: 20 a page, and the server's total. */
@RunWith(RobolectricTestRunner.class)
public class FeedReadActionActivityTest {

	/**
	 * Application context shared by the server start and the feed service lookup.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private EsnServer server;

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(app);
		TestSession.login("alice", "alice123");
		// the community that the main screen keeps before any feed is opened
		DJCacheUtil.keepCommunityID("1001");
	}

	@After
	public void tearDown() {
		// Settling first lets work the activity left queued finish while the server is still up.
		BackgroundWork.settle();
		server.stop();
	}

	@Test
	public void readersComeTwentyAPageAndANewTotalRetitlesAndTellsTheLists() throws Exception {
		MFeed blog = FeedTestKit.feed("5003");
		// Alice's copy still says 2; the 22 reads added next bring the server's total to 24 (2 +
		// 22).
		assertEquals(2, blog.getRead().getCount());
		// 22 more members read it after alice's list was loaded: 24 readers
		addReaders();
		final FeedReadActionActivity readers = openReaders(blog);
		final ListView list = (ListView) readers.findViewById(R.id.person_lv);
		// rows leaves out header and footer, so 20 means exactly one full page of readers.
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 20;
			}
		});
		// The title carries the server's total, 24, and not the 2 the opened feed held.
		assertTrue(((TextView) readers.findViewById(R.id.topTitleTV)).getText().toString().endsWith("(24)"));
		// Since 24 differs from 2, a "feed" broadcast is expected whose "type" list names
		// feed_read and whose feed holds the new count.
		Intent told = FeedTestKit.lastBroadcast("feed");
		assertTrue(((List<?>) told.getSerializableExtra("type")).contains("feed_read"));
		assertEquals(24, ((MFeed) told.getSerializableExtra("feed")).getRead().getCount());
		// The feed service's kept copy of 5003 in community 1001 is updated to 24 as well.
		assertEquals(24, ServiceFactory.getFeedService(app).find("5003", "1001").getRead().getCount());

		// the footer loads the next page and then goes away
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// The adapter's last item is the footer view; its first child is the load-more control,
		// shown while readers remain.
		assertEquals(View.VISIBLE, ((ViewGroup) footer).getChildAt(0).getVisibility());
		((ViewGroup) footer).getChildAt(0).performClick();
		// 24 rows is the first 20 plus the remaining 4 from page two.
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 24;
			}
		});
		// With all 24 listed there is no further page, so the load-more control is hidden.
		assertEquals(View.GONE, ((ViewGroup) footer).getChildAt(0).getVisibility());
	}

	@Test
	public void theSameTotalKeepsTheTitleAndSendsNothing() {
		// No readers are added here, so the server total stays at the feed's 2.
		final FeedReadActionActivity readers = openReaders(FeedTestKit.feed("5003"));
		final ListView list = (ListView) readers.findViewById(R.id.person_lv);
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 2;
			}
		});
		// An unchanged total leaves the title as the read label, a space and "(2)".
		assertEquals(readers.getString(R.string.btn_action_read) + " (2)", ((TextView) readers.findViewById(R.id.topTitleTV)).getText().toString());
		// No count changed, so no "feed" broadcast was sent.
		assertNull(FeedTestKit.lastBroadcast("feed"));
	}

	@Test
	public void aReloadAfterAFailedPageListsPageOneOnce() throws Exception {
		addReaders();
		final FeedReadActionActivity readers = openReaders(FeedTestKit.feed("5003"));
		final ListView list = (ListView) readers.findViewById(R.id.person_lv);
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 20;
			}
		});
		// the next page fails: the hint offers a reload
		server.stop();
		((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
		// The hint view is shown when the page request fails and offers a reload when tapped.
		final View hint = readers.findViewById(R.id.hint_view);
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				return hint.getVisibility() == View.VISIBLE;
			}
		});
		// The fresh server gets the session and the 22 reads again before the reload.
		server = EsnServer.start(app);
		TestSession.login("alice", "alice123");
		addReaders();
		// Tapping the hint reloads from page one; the list shows again once it is loaded.
		hint.performClick();
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE;
			}
		});
		// 20, not 40: the reloaded first page replaces the rows already listed instead of being
		// appended to them.
		assertEquals(20, rows(list));
	}

	/** 22 more members read feed 5003: 24 readers. */
	private void addReaders() throws Exception {
		// Person IDs run from 2100 to 2121; the mobile for the first is "13900002100".
		for (int i = 0; i < 22; i++) {
			Store.Person p = new Store.Person();
			p.pID = String.valueOf(2100 + i);
			p.pName = "Reader " + i;
			p.loginName = "reader" + i;
			p.mobile = "1390000" + (2100 + i);
			server.store.persons.put(p.pID, p);
			// Each new person calls the read endpoint as themselves, so the server records one
			// read per ID.
			FeedTestKit.callAs(server, p.pID, "/feed/read?feedID=5003&communityID=1001");
		}
	}

	/** The detail page of the feed, and a tap on its read count, as the page's script calls the bridge. */
	private FeedReadActionActivity openReaders(MFeed feed) {
		// The feed goes to the detail activity in the "mFeed" extra.
		DetailActivity detail = FeedTestKit.openDetail(new Intent().putExtra("mFeed", feed)).get();
		// For feed 5003 the argument is {"feedID":"5003","communityID":"1001"}.
		callBridge(detail, "showReadList", "{\"feedID\":\"" + feed.getFeedID() + "\",\"communityID\":\"1001\"}");
		// The detail starts the readers screen; follow hands back that started activity.
		return TestSession.follow(FeedReadActionActivity.class);
	}

	/** dj.method(json) from the page: the XWalkView bridge gets the method name and the JSON array of arguments. */
	private static void callBridge(DetailActivity detail, String method, String json) {
		// The XWalkView holds a system WebView as its first child, on which the "dj" interface is
		// registered.
		XWalkView web = (XWalkView) detail.findViewById(R.id.webView);
		XWalkView.JavascriptBridge dj = (XWalkView.JavascriptBridge) shadowOf((android.webkit.WebView) web.getChildAt(0)).getJavascriptInterface("dj");
		// The arguments go as a JSON array holding the one JSON string, as the page would pass
		// them.
		dj.xwalkInvoke(method, new org.json.JSONArray().put(json).toString());
		// Idling the main looper runs whatever the bridge posted, such as starting the next
		// activity.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static int rows(ListView list) {
		// 0 before any adapter is set; otherwise, for example, 21 items with one footer and no
		// header give 20 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
	}
}
