/*
 * Drives the private-chat picker against an in-process test server, with a test member signed in
 * and community 1001 selected. setUp saves one recent contact through the recent-contact service
 * before building the activity. It then polls until the list adapter is wrapped in a
 * HeaderViewListAdapter with at least one row, and keeps the inner adapter in rows. The first test
 * checks the shape of the rows and that a pick finishes the picker and starts the conversation.
 * The second test edits the server's store so the server refuses, then waits for each refusal
 * toast; tearDown lets background work settle before stopping the server.
 */
package com.cydetia.view.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cydetia.mobile.esn.model.personInfo.MContactPerson;
import com.cydetia.view.feed.model.ScopeModel;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.EsnServer;

/** Starting a private chat: the members to pick from, the server's chat check, the chat or a refusal. */
@RunWith(RobolectricTestRunner.class)
public class InitiateChatListActivityTest {

	private EsnServer server;
	private Application app;
	private InitiateChatListActivity picker;
	/**
	 * The adapter inside the header wrapper: row 0 is a List holding the recent contacts, and each
	 * row from 1 on is a single ScopeModel member.
	 */
	private ListAdapter rows;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = EsnServer.start(app);
		TestSession.login("alice", "alice123");
		DJCacheUtil.keepCommunityID("1001");
		// Carol was chosen for a message before
		MContactPerson carol = new MContactPerson();
		carol.setpID("2003");
		carol.setpName("Carol Zhang");
		List<MContactPerson> recent = new ArrayList<MContactPerson>();
		recent.add(carol);
		// Saved before the activity is built, so the picker's first load already finds the recent
		// contact.
		ServiceFactory.getRecentContactService(app).saveContactList(recent);

		picker = Robolectric.buildActivity(InitiateChatListActivity.class).setup().get();
		final ListView list = (ListView) picker.findViewById(R.id.ssv_chat_list).findViewById(R.id.contact_lv);
		// The list fills from background work, so both conditions are polled; checking only the
		// wrapper could pass while the data is still loading.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() instanceof HeaderViewListAdapter
						&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0;
			}
		});
		rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@After
	public void tearDown() {
		BackgroundWork.settle();
		server.stop();
	}

	/** Taps the member's row. */
	private void pick(String name) {
		// Only ScopeModel rows are matched, so the List in row 0 is skipped; the recent contact
		// can still be picked because it also has its own member row.
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof ScopeModel && name.equals(((ScopeModel) rows.getItem(i)).getName())) {
				// getView with a null convertView builds a fresh row, and the click lands on that
				// row's own listener rather than on the ListView.
				rows.getView(i, null, null).performClick();
				return;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	@Test
	public void listsRecentFirstWithoutOneselfAndOpensTheChat() {
		// Row 0 must hold exactly one entry, the seeded contact; any other size compares the
		// expected name with null and fails.
		assertEquals("Carol Zhang", ((List<?>) rows.getItem(0)).size() == 1
				? ((ScopeModel) ((List<?>) rows.getItem(0)).get(0)).getName() : null);
		List<String> names = new ArrayList<String>();
		for (int i = 1; i < rows.getCount(); i++) {
			names.add(((ScopeModel) rows.getItem(i)).getName());
		}
		// Four member rows follow the recent row, and the signed-in member is not among them.
		assertEquals(4, names.size());
		assertFalse(names.contains("Alice Wang"));
		assertTrue(names.contains("Bob Li"));

		pick("Bob Li");
		// The server's chat check runs in the background; the picker finishing is the sign that it
		// passed.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return picker.isFinishing();
			}
		});
		Intent chat = shadowOf(app).getNextStartedActivity();
		// The chat intent is checked by the activity it resolves to and by the targetId and title
		// query parameters of its data URI.
		assertEquals(ConversationActivity.class.getName(),
				app.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
		assertEquals("esn_2002", chat.getData().getQueryParameter("targetId"));
		assertEquals("Bob Li", chat.getData().getQueryParameter("title"));
	}

	@Test
	public void refusedChecksToastAndStay() {
		// Holds the store's monitor while editing, so the two changes are made as one step for any
		// code that locks the same object.
		synchronized (server.store) {
			// Dropping the recent contact's id, 2003, from community 1001, and a second person
			// from the store, produces the two different refusals checked below.
			server.store.communities.get("1001").members.remove("2003");
			server.store.persons.remove("2004");
		}
		pick("Carol Zhang");
		waitForToast(app.getString(R.string.friend_not));
		pick("David Chen");
		waitForToast(app.getString(R.string.send_messages_no));
		// Neither refusal closes the picker.
		assertFalse(picker.isFinishing());
	}

	/**
	 * Polls because each toast appears only after the background check returns.
	 */
	private static void waitForToast(final String text) {
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
