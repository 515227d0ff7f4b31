/*
 * Tests the feed tab as alice against a local server: the all list's order and the card class
 * picked for each feed kind, a tap that marks a feed read and opens its detail, the all and hot
 * switch with its usage log page events and hidden child fragments, and the tab without plaza
 * opened from the portal. Other tests cover blog cards whose content is not JSON and a reused
 * row's "more" marker. Several tests swap a shown item's feed through arrives() and then re-bind
 * the same row by passing the old view back to getView as its convertView.
 */
package com.cydetia.view.feed.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.esn.model.community.MCommunityComplate;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.feed.FeedTestKit;
import com.cydetia.view.feed.adapter.FeedListAdapter;
import com.cydetia.view.feed.model.MViewFeed;
import com.cydetia.view.feed.view.BaseFeedView;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.main.ui.MainActivity;
import com.cydetia.view.main.util.ConfigManager;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.ui.CommonActivity;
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
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.EsnServer;

/** The feed tab: the all and hot lists of the server's feeds, each in the card its kind picks. */
@RunWith(RobolectricTestRunner.class)
public class DynamicFragmentTest {

	private EsnServer server;

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(RuntimeEnvironment.getApplication());
		TestSession.login("alice", "alice123");
	}

	@After
	public void tearDown() {
		BackgroundWork.settle();
		server.stop();
	}

	@Test
	public void feedTabShowsTheServersFeedsInTheirCardsAndATapOpensTheDetail() {
		// Waits for four bottom tabs, taps the second, drops started screens and waits until the
		// all list has feeds.
		MainActivity main = FeedTestKit.openFeedTab();
		// the community config has plaza=1: the all / hot switch stands in for the title
		View page = main.getSupportFragmentManager().findFragmentByTag("100102").getView();
		assertEquals(View.VISIBLE, page.findViewById(R.id.plazaOn).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.topTitleTV).getVisibility());

		ListView list = (ListView) main.findViewById(R.id.feed_lv);
		// The five seeded feeds, newest first.
		assertEquals("5005,5004,5003,5002,5001", FeedTestKit.feedIDs(list));
		// One card class per feed kind, in the list's order: 5004 forward, 5003 blog, 5002 push.
		assertEquals("DefaultFeedView,NBFeedView,BFeedView,PFeedView,DefaultFeedView", FeedTestKit.cardKinds(list));
		View blog = FeedTestKit.card(list, "5003");
		assertEquals("Sales playbook 2024", text(blog, R.id.title_tv));
		// The praise label is feed_praise_count formatted with 4.
		assertEquals(main.getString(R.string.feed_praise_count, 4), text(blog, R.id.feed_praise_tv));
		// The forward card shows the forwarded blog's title in its own forward views.
		assertEquals("Sales playbook 2024", text(FeedTestKit.card(list, "5004"), R.id.title_tv_fwd));
		// The push card's title sits inside feed_push_rl1.
		assertEquals("Our second office opens", text(FeedTestKit.card(list, "5002").findViewById(R.id.feed_push_rl1), R.id.feed_push_title));

		// carol's forward: alice has not read it yet; the tap marks it read and opens its detail
		assertFalse(FeedTestKit.actors(server, "5004", "read").contains("2001"));
		FeedTestKit.card(list, "5004").performClick();
		// The tap starts DetailActivity with the tapped feed as mFeed.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5004", ((MFeed) next.getSerializableExtra("mFeed")).getFeedID());
		// The read mark goes to the server in the background; the wait ends when the locally kept
		// feed shows read.
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				return ServiceFactory.getFeedService(RuntimeEnvironment.getApplication()).find("5004", "1001").getRead().isOperated();
			}
		});
		// After the mark, alice is the only reader of 5004.
		assertEquals("2001", FeedTestKit.actors(server, "5004", "read"));
	}

	@Test
	public void hotSwitchShowsTheMostPraisedFirstAndAllSwitchesBack() {
		MainActivity main = FeedTestKit.openFeedTab();
		final Fragment dynamic = main.getSupportFragmentManager().findFragmentByTag("100102");
		// Cleared so pages() sees only the events of this switch.
		ShadowLog.clear();
		main.findViewById(R.id.hotfeed).performClick();
		// the usage log leaves the all list's page for the hot one's
		assertEquals("[page end AllFeedList, page begin Plaza]", pages().toString());
		final ListView[] hot = new ListView[1];
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				Fragment plaza = dynamic.getChildFragmentManager().findFragmentByTag("plaza");
				hot[0] = plaza == null || plaza.getView() == null ? null : (ListView) plaza.getView().findViewById(R.id.feed_lv);
				// Length 24 means five feeds: five 4-digit IDs and four commas.
				return hot[0] != null && FeedTestKit.feedIDs(hot[0]).length() == 24;
			}
		});
		assertTrue(dynamic.getChildFragmentManager().findFragmentByTag("plaza") instanceof PlazaFragment);
		// praises: blog 4, text 2, push 1, forward 0, web 0
		assertEquals("5003,5005,5002,5004,5001", FeedTestKit.feedIDs(hot[0]));
		// The all list's child fragment, tagged "feed", is hidden rather than removed.
		assertTrue(dynamic.getChildFragmentManager().findFragmentByTag("feed").isHidden());
		assertTrue(main.findViewById(R.id.hotfeed).isSelected());

		ShadowLog.clear();
		main.findViewById(R.id.allfeed).performClick();
		assertEquals("[page end Plaza, page begin AllFeedList]", pages().toString());
		// Idling the main looper applies the pending fragment transaction before the hidden states
		// are checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(dynamic.getChildFragmentManager().findFragmentByTag("plaza").isHidden());
		assertFalse(dynamic.getChildFragmentManager().findFragmentByTag("feed").isHidden());
		assertTrue(main.findViewById(R.id.allfeed).isSelected());
	}

	@Test
	public void withoutPlazaTheTitleShowsAndFromPortalABackButton() {
		// the community the main screen keeps, with a config that has no plaza
		DJCacheUtil.keepCommunityID("1001");
		// Keeps a community config with plaza 0, which the page reads instead of the server's
		// plaza=1.
		ConfigManager.keepConfig(RuntimeEnvironment.getApplication(),
				JSONUtil.parseJSON("{\"config\":{\"plaza\":0}}", MCommunityComplate.class));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class);
		// The bottom menu code and from=portal make CommonActivity host the feed page with a back
		// button.
		intent.putExtra("code", "header.bottomMenu.feed");
		intent.putExtra("from", "portal");
		CommonActivity host = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
		// The hosted page sits in contentFL.
		View page = host.getSupportFragmentManager().findFragmentById(R.id.contentFL).getView();
		assertEquals(View.GONE, page.findViewById(R.id.plazaOn).getVisibility());
		TextView title = (TextView) page.findViewById(R.id.topTitleTV);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals(host.getString(R.string.menu_dynamic), title.getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.topbar_left).getVisibility());
		final ListView list = (ListView) page.findViewById(R.id.feed_lv);
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				// 24 characters again means all five feeds are listed.
				return FeedTestKit.feedIDs(list).length() == 24;
			}
		});
		// The back button finishes the host screen.
		page.findViewById(R.id.topbar_left).performClick();
		assertTrue(host.isFinishing());
	}

	@Test
	public void blogWhoseContentIsNotJsonShowsItAsTheTitleAndOpens() {
		ListView list = (ListView) FeedTestKit.openFeedTab().findViewById(R.id.feed_lv);
		View blog = FeedTestKit.card(list, "5003");
		// With its seeded content the blog card shows a summary.
		assertEquals(View.VISIBLE, blog.findViewById(R.id.summary_tv).getVisibility());
		// the playbook comes again with plain text: the row that showed its summary shows the
		// text as the title, and a tap opens its article without a summary
		arrives(list, "5003", "content", "Read the playbook on the drive");
		// Passing the old row as convertView re-binds the very row that showed the summary.
		blog = list.getAdapter().getView(FeedTestKit.position(list, "5003"), blog, list);
		assertEquals("Read the playbook on the drive", text(blog, R.id.title_tv));
		assertEquals(View.GONE, blog.findViewById(R.id.summary_tv).getVisibility());
		blog.findViewById(R.id.blog_ll).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BlogDetailActivity.class.getName(), next.getComponent().getClassName());
		// The blog ID comes from the feed; with plain text there is no mBlogContent extra.
		assertEquals("blog-7001", next.getStringExtra("mBlogID"));
		assertNull(next.getStringExtra("mBlogContent"));
	}

	@Test
	public void forwardedBlogWithoutJsonContentShowsNoSummaryAndOpens() {
		ListView list = (ListView) FeedTestKit.openFeedTab().findViewById(R.id.feed_lv);
		int at = FeedTestKit.position(list, "5004");
		View forward = list.getAdapter().getView(at, null, list);
		// The forward's seeded content also shows a summary at first.
		assertEquals(View.VISIBLE, forward.findViewById(R.id.summary_tv_fwd).getVisibility());
		// the forwarded blog comes without content: its row keeps no summary
		arrives(list, "5004", "contentFwd", "");
		// The same row is re-bound at the same position each time.
		forward = list.getAdapter().getView(at, forward, list);
		assertEquals(View.GONE, forward.findViewById(R.id.summary_tv_fwd).getVisibility());
		// then with plain text: it is the title, and a tap opens the article without a summary
		arrives(list, "5004", "contentFwd", "Read the playbook on the drive");
		forward = list.getAdapter().getView(at, forward, list);
		assertEquals("Read the playbook on the drive", text(forward, R.id.title_tv_fwd));
		// Tapping the forwarded blog area opens the same article, blog-7001, without content.
		forward.findViewById(R.id.blog_ll_fwd).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("blog-7001", next.getStringExtra("mBlogID"));
		assertNull(next.getStringExtra("mBlogContent"));
	}

	@Test
	public void rowReusedBeforeItsLayoutLeavesTheMoreMarkerToTheFeedItShows() throws Exception {
		// Ten lines of text, the title then Day 1 to Day 9, make the long feed whose card shows
		// the marker below.
		StringBuilder trip = new StringBuilder("Boat trip sign-up");
		for (int day = 1; day <= 9; day++) {
			trip.append("\nDay ").append(day);
		}
		Map<String, String> sent = new HashMap<String, String>();
		sent.put("infoType", "5");
		sent.put("subType", "1");
		sent.put("content", trip.toString());
		// Bob (2002) posts the feed through the server's insert call, its JSON URL-encoded into
		// the query.
		FeedTestKit.callAs(server, "2002", "/feed/insert?communityID=1001&feed=" + URLEncoder.encode(JSONUtil.toJSON(sent), "UTF-8"));
		MainActivity main = FeedTestKit.openFeedTab();
		ListView list = (ListView) main.findViewById(R.id.feed_lv);
		// carol's one-line forward and the trip in a new list: the forward's row shows the trip
		// before it was laid out
		MViewFeed forward = new MViewFeed();
		// FeedTestKit.feed reads the feed from the first page of 20 in community 1001's all list.
		forward.setFeed(FeedTestKit.feed("5004"));
		MViewFeed signUp = new MViewFeed();
		// The new feed is the newest, so its ID is the first in the all list.
		signUp.setFeed(FeedTestKit.feed(FeedTestKit.feedIDs(list).split(",")[0]));
		// A fresh adapter over just these two feeds, forward first.
		FeedListAdapter adapter = new FeedListAdapter(main, Arrays.asList(forward, signUp), BaseFeedView.FEED_VIEW_ALL);
		// Position 1's row is built by reusing position 0's row, which was never laid out.
		View row = adapter.getView(1, adapter.getView(0, null, list), list);
		// Measured at 480 pixels wide with unbounded height, then laid out at that size.
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 480, row.getMeasuredHeight());
		((ViewGroup) main.findViewById(android.R.id.content)).addView(row);
		// Runs the work posted to the main looper once the row is in the screen's content view.
		shadowOf(Looper.getMainLooper()).idle();
		// The trip's text keeps the marker on the reused row.
		assertEquals(View.VISIBLE, row.findViewById(R.id.timeline_apostrophe).getVisibility());
		// the forward, shown again, has no "more" marker
		assertEquals(View.GONE, adapter.getView(0, null, list).findViewById(R.id.timeline_apostrophe).getVisibility());
	}

	/** The list's feed as the server sends it again, with one field changed. */
	private void arrives(ListView list, String feedID, String field, String value) {
		// The server's own JSON map of the feed, with one field set to the new value before it is
		// parsed into an MFeed.
		Map<String, Object> sent = FeedTestKit.serverFeed(server, feedID);
		sent.put(field, value);
		((MViewFeed) list.getAdapter().getItem(FeedTestKit.position(list, feedID))).setFeed(JSONUtil.parseJSON(JSONUtil.toJSON(sent), MFeed.class));
	}

	/** The pages that the usage log began and ended since it was cleared. */
	private static List<String> pages() {
		List<String> pages = new ArrayList<String>();
		// Only MLogger messages starting with "page " are kept, in log order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MLogger")) {
			if (item.msg.startsWith("page ")) {
				pages.add(item.msg);
			}
		}
		return pages;
	}

	private static String text(View card, int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}
}
