package com.cydetia.view.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.esn.model.common.MPageObject;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.feed.model.MViewFeed;
import com.cydetia.view.feed.ui.DetailActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.main.ui.MainActivity;
import com.cydetia.view.test.Waits;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.EsnServer;
import server.FeedApi;

/** Feed screens in tests: the feed tab as a member opens it, feeds as the app gets them, other members' calls. */
public class FeedTestKit {

	/** The main screen with its Feeds tab (the second bottom menu) shown and the all list loaded. */
	public static MainActivity openFeedTab() {
		// Built fresh on each call. Callers that need a clean start-activity queue should rely on
		// the drainStarted below, not on this line.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				// The bottom menu fills in after setup, so the click at index 1 has to wait until
				// all four tabs exist.
				return tabs.getChildCount() == 4;
			}
		});
		tabs.getChildAt(1).performClick();
		// Drains after the tab click, so a later getNextStartedActivity sees only what the test
		// itself starts, such as the detail opened by a card tap.
		drainStarted();
		final ListView list = (ListView) main.findViewById(R.id.feed_lv);
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for at least one feed ID, so callers can read the list straight away
				// without waiting again.
				return feedIDs(list).length() > 0;
			}
		});
		return main;
	}

	/**
	 * Forgets the Activities started so far. The first screen a test starts (without the splash before
	 * it) also starts the login, as WhetherEveryTimeLogin asks after a long absence.
	 */
	public static void drainStarted() {
		// Each call removes one started Activity from the queue, so the loop ends with the queue
		// empty.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the next
		}
	}

	/** The feed detail as a tap on a card (extra mFeed) or a feed link (extra feedID) opens it. */
	public static ActivityController<DetailActivity> openDetail(Intent intent) {
		// setClass changes the caller's Intent in place and points it at DetailActivity.
		ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class,
				intent.setClass(RuntimeEnvironment.getApplication(), DetailActivity.class)).setup();
		drainStarted();
		return detail;
	}

	/** The last broadcast of the action, or null. */
	public static Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Walks backwards so the newest matching broadcast is returned first.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}

	/** The feed IDs a list shows, in order (with kinds, the class of each card instead). */
	public static String feedIDs(ListView list) {
		return feeds(list, false);
	}

	public static String cardKinds(ListView list) {
		return feeds(list, true);
	}

	private static String feeds(ListView list, boolean kinds) {
		StringBuilder sb = new StringBuilder();
		// A list with no adapter gives "". Rows that are not MViewFeed are skipped, so an index in
		// the result is not a list position.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof MViewFeed) {
				// For kinds, each row gets a fresh view (no convertView), so the class is the one
				// the adapter picks for that item alone.
				sb.append(sb.length() > 0 ? "," : "").append(kinds ? list.getAdapter().getView(i, null, list).getClass().getSimpleName()
						: ((MViewFeed) item).getFeed().getFeedID());
			}
		}
		return sb.toString();
	}

	/** The card the list makes for the feed. */
	public static View card(ListView list, String feedID) {
		// A fresh view from the adapter, not the row on screen; clicks on it run the adapter's
		// listeners.
		return list.getAdapter().getView(position(list, feedID), null, list);
	}

	/** The position of the feed in the list. */
	public static int position(ListView list, String feedID) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof MViewFeed && feedID.equals(((MViewFeed) item).getFeed().getFeedID())) {
				return i;
			}
		}
		// Fails the test outright rather than returning -1, so card() never asks the adapter for a
		// bad position.
		throw new AssertionError("no card of feed " + feedID);
	}

	/** The feed as the signed-in member gets it in the all list of community 1001. */
	@SuppressWarnings("unchecked")
	public static MFeed feed(String feedID) {
		// One-slot array, because the anonymous callback can only write to a final local.
		final Object[] answer = new Object[1];
		// Only page 1 with 20 feeds is fetched, so a feed beyond the newest twenty ends in the
		// AssertionError below.
		ServiceFactory.getFeedService(RuntimeEnvironment.getApplication()).findAllFeed("1001", 1, 20,
				new DataCallbackHandler<Void, Void, MPageObject<MFeed>>() {
					@Override
					public void onSuccess(MPageObject<MFeed> page) {
						answer[0] = page;
					}
				});
		// There is no onError here, so a failed call leaves the slot null until Waits.until gives
		// up.
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				return answer[0] != null;
			}
		});
		for (MFeed f : ((MPageObject<MFeed>) answer[0]).getContent()) {
			if (f.getFeedID().equals(feedID)) {
				return f;
			}
		}
		throw new AssertionError("no feed " + feedID);
	}

	/** The server's MFeed JSON of a feed (as nobody in particular sees it), or null when it has none. */
	public static Map<String, Object> serverFeed(EsnServer server, String feedID) {
		for (Map<String, Object> f : FeedApi.of(server).feeds("1001")) {
			if (feedID.equals(f.get("feedID"))) {
				return f;
			}
		}
		return null;
	}

	/** The IDs of the persons in one of the server's action lists of a feed ("praise" or "read"). */
	@SuppressWarnings("unchecked")
	public static String actors(EsnServer server, String feedID, String action) {
		StringBuilder sb = new StringBuilder();
		// The feed must exist on the server and carry the action's entry; otherwise this throws
		// NullPointerException.
		for (Map<String, Object> p : (List<Map<String, Object>>) ((Map<String, Object>) serverFeed(server, feedID).get(action)).get("personList")) {
			sb.append(sb.length() > 0 ? "," : "").append(p.get("personID"));
		}
		return sb.toString();
	}

	/** Calls the server as another member would (path with its query), with a token issued to that person. */
	public static void callAs(EsnServer server, String personID, String pathAndQuery) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The token comes straight from the server's store, with no login; personID must be a key
		// of store.persons.
		String token = server.store.issueToken(server.store.persons.get(personID));
		// pathAndQuery must already hold a "?", since the token is appended with "&".
		HttpURLConnection c = (HttpURLConnection) new URL(ctx.getString(R.string.server_url) + pathAndQuery + "&access_token=" + token).openConnection();
		// getResponseCode sends the request. The path is the assertion message, so a failing call
		// names itself.
		assertEquals(pathAndQuery, 200, c.getResponseCode());
		c.getInputStream().close();
	}
}
