/*
 * Tests NotificationRecentAdapter through the app and on its own. The first test puts a system
 * notice, a comment and a join request on the local EsnServer for person 2001 in community 1001.
 * It waits for all three in NotificationDao, then opens NotificationActivity from the main screen
 * and checks the rows and their order. It also checks that a tap opens WebActivity, removes the
 * row and sends a broadcast, and what the request tab shows. The other tests build the adapter on
 * a single stored NotificationBean through row, read titles with title and take the started
 * activity with tap.
 */
package com.cydetia.view.main.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.view.feed.FeedTestKit;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.model.NotificationBean;
import com.cydetia.view.main.ui.MainActivity;
import com.cydetia.view.main.ui.MainActivityTest;
import com.cydetia.view.main.ui.NotificationActivity;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.webview.ui.WebActivity;
import com.cydetia.view.other.db.NotificationDao;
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.EsnServer;
import server.MainApi;

/** The recent notifications reached from the main screen: rows by kind, a tap opens and removes one. */
@RunWith(RobolectricTestRunner.class)
public class NotificationRecentAdapterTest {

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

	private void notify(int category, Object... fields) {
		// LinkedHashMap keeps the fields in the order given.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// fields holds key, value pairs: each even position is a String key and the next holds its
		// value; an odd count fails with an index out of bounds on the last key.
		for (int i = 0; i < fields.length; i += 2) {
			map.put((String) fields[i], fields[i + 1]);
		}
		// Stored for person 2001 in community 1001, the same IDs the DAO is queried with later.
		MainApi.of(server).addNotification("2001", "1001", category, map);
	}

	private static String title(ListView list, int position) {
		// Asks the list's adapter for a fresh row, with no view to reuse.
		return title(list.getAdapter().getView(position, null, list));
	}

	@Test
	public void rowsByKindAndATapOpensAndRemovesIt() throws Exception {
		// Type 1 with sub-type 26 is a system notice, shown below with the notif_system title.
		notify(0, "notificationType", 1, "subNotificationType", 26, "notificationContent", "Water off on Friday");
		Map<String, Object> comment = new LinkedHashMap<String, Object>();
		comment.put("authorName", "Bob");
		comment.put("message", "Nice work");
		comment.put("extensionDict", "{\"url\":\"/feed/detail?feedID=7\",\"isShare\":\"1\"}");
		// Type 5 is a comment; its row title names the author, Bob.
		notify(0, "notificationType", 5, "comment", comment);
		// Carol asks to join the group that Alice runs
		FeedTestKit.callAs(server, "2003", "/group/join?communityID=1001&groupID=3001&type=1");

		MainActivity main = MainActivityTest.openMain();
		final NotificationDao dao = new NotificationDao(main);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// All three reach the DAO, but the list shows only two, because the join request
				// has its own tab.
				return dao.findNotificationByUid("2001", "1001").size() == 3;
			}
		});
		// the notifications sit left in the top bar of a tab that shows the host's bar
		((LinearLayout) main.findViewById(R.id.main_tabs)).getChildAt(2).performClick();
		main.findViewById(R.id.topbar_left).performClick();
		NotificationActivity page = TestSession.follow(NotificationActivity.class);

		ListView list = (ListView) page.findViewById(R.id.notification_list);
		assertEquals(2, list.getAdapter().getCount());
		// newest first
		assertEquals(page.getString(R.string.notif_comment, "Bob"), title(list, 0));
		assertEquals(page.getString(R.string.notif_system), title(list, 1));

		// Cleared so the broadcast check below only sees what the tap sent.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		// Row 0 is Bob's comment, the newest.
		list.getAdapter().getView(0, null, list).performClick();
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://localhost:18765/feed/detail?feedID=7", web.getStringExtra("web_url"));
		// isShare 1 opens with no category extra; in aTapOpensTheLinkByItsRules, isShare 0 gives
		// category 21.
		assertFalse(web.hasExtra("category"));
		// The tapped row leaves both the list and the DAO, which keeps the system notice and the
		// request.
		assertEquals(1, list.getAdapter().getCount());
		List<NotificationBean> left = dao.findNotificationByUid("2001", "1001");
		assertEquals(2, left.size());
		for (NotificationBean bean : left) {
			assertFalse(bean.notificationJson.contains("Nice work"));
		}
		boolean told = false;
		// The tap must also broadcast an intent with the action notification.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			told |= "notification".equals(i.getAction());
		}
		assertTrue(told);

		// The request tab lists Carol's join request, filled with her name and the group's name.
		page.findViewById(R.id.notification_tab_request).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(page.getString(R.string.notif_request, "Carol Zhang", "Design team"), title(list, 0));
	}

	/** The row the adapter draws for a stored notification of that type, into convertView. */
	private static View row(Activity host, int type, String json, View convertView) {
		// The ID is fixed; only the stored type and the JSON vary between rows.
		NotificationBean bean = new NotificationBean();
		bean.notificationID = "1";
		bean.notificationType = type;
		bean.notificationJson = json;
		List<NotificationBean> beans = new ArrayList<NotificationBean>();
		beans.add(bean);
		// With a null parent the row is built outside any list; convertView, when given, is the
		// view to reuse.
		return new NotificationRecentAdapter(host, beans).getView(0, convertView, null);
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.notif_title)).getText().toString();
	}

	private static Intent tap(Activity host, String json) {
		// Stored type 0, so the JSON's notificationType picks the kind of row that is tapped.
		row(host, 0, json, null).performClick();
		// Robolectric returns null here when the tap started nothing.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void everyNotificationGetsItsOwnRowFreshOrRecycled() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// A system row with content, reused below as convertView.
		View recycled = row(host, 0, "{\"notificationType\":1,\"subNotificationType\":26,\"notificationContent\":\"Water off\"}", null);
		// a receipt without content takes over a recycled row, without the old text
		View receipt = row(host, 0, "{\"notificationType\":1,\"subNotificationType\":27,\"notificationContent\":\"\"}", recycled);
		// Sub-type 27 is a receipt.
		assertEquals(host.getString(R.string.notif_receipt), title(receipt));
		// With empty content the content view is hidden, so the recycled row's old text cannot
		// show.
		assertEquals(View.GONE, receipt.findViewById(R.id.notif_content).getVisibility());
		assertEquals(host.getString(R.string.notif_system),
				title(row(host, 0, "{\"notificationType\":1,\"subNotificationType\":35}", null)));
		// a notification of no kind, and a stored type this list doesn't know, get the default row
		assertEquals(host.getString(R.string.notif_default), title(row(host, 0, "{\"notificationContent\":\"Hi\"}", null)));
		// Stored type 2 gets the default row, even though the reused view was a system row.
		assertEquals(host.getString(R.string.notif_default), title(row(host, 2, "{}", recycled)));
	}

	@Test
	public void aTapOpensTheLinkByItsRules() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// a service message on the web host opens with the person's token; one elsewhere without
		Intent web = tap(host, "{\"notificationType\":1,\"subNotificationType\":70,"
				+ "\"notificationContent\":\"{\\\"url\\\":\\\"http://localhost:18765/service?id=4\\\"}\"}");
		// The token is appended with & because the URL already has a query: ...?id=4&access_token=
		// followed by the token.
		assertEquals("http://localhost:18765/service?id=4&access_token=" + DJCacheUtil.readToken(),
				web.getStringExtra("web_url"));
		web = tap(host, "{\"notificationType\":1,\"subNotificationType\":70,"
				+ "\"notificationContent\":\"{\\\"url\\\":\\\"http://example.org/service\\\"}\"}");
		// example.org is not the web host, so the URL is opened as given.
		assertEquals("http://example.org/service", web.getStringExtra("web_url"));
		// a comment link that may not be shared opens as category 21
		web = tap(host, "{\"notificationType\":5,\"comment\":{\"extensionDict\":\"{\\\"url\\\":\\\"https://example.org/p\\\",\\\"isShare\\\":\\\"0\\\"}\"}}");
		assertEquals("https://example.org/p", web.getStringExtra("web_url"));
		// Read with default 0 so that a missing extra fails the check.
		assertEquals(21, web.getIntExtra("category", 0));
	}
}
