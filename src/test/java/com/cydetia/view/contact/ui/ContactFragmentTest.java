/*
 * Robolectric tests of the address book tab, run with Alice logged in against an EsnServer started
 * for each test. openContacts builds the main screen, waits for its four tabs, opens the third and
 * waits until the list holds the given number of members, counted as adapter items minus headers
 * and footers. addMember writes a person into the server's store and community 1001 under the
 * store's lock, and touch sends one synthetic event and idles the main looper. The tests cover the
 * local copy against a pull-down reload, the letter bar's jumps, a member's profile and the
 * search.
 */
package com.cydetia.view.contact.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.mobile.esn.model.personInfo.MContactPerson;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.ui.MainActivity;
import com.cydetia.view.me.ui.PersonActivity;
import com.cydetia.view.other.model.KeyValue;
import com.cydetia.view.other.widget.AtoZSlidingView;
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
import server.Store;

/** The address book tab: members with letter headers, the letter bar, a member's profile and the search. */
@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

	private EsnServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(RuntimeEnvironment.getApplication());
		// Alice logs in before each test, ahead of any server data the test adds.
		TestSession.login("alice", "alice123");
	}

	@After
	public void tearDown() {
		BackgroundWork.settle();
		server.stop();
	}

	/** Opens the main screen and its contacts tab; answers the contact list once it holds n members. */
	private ListView openContacts(int n) {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final LinearLayout tabs = (LinearLayout) main.findViewById(R.id.main_tabs);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tabs.getChildCount() == 4;
			}
		});
		// The third of the four tabs is the contacts tab.
		tabs.getChildAt(2).performClick();
		ListView list = (ListView) main.findViewById(R.id.contact_lv);
		waitForMembers(list, n);
		// Intents started while the main screen opens are dropped, so a later follow gets the
		// profile or search screen.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		return list;
	}

	private static void waitForMembers(final ListView list, final int n) {
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter can be null until the first list arrives.
				return list.getAdapter() != null && members(list) == n;
			}
		});
	}

	private static int members(ListView list) {
		// The adapter counts headers and footers too: 7 items with one header and one footer give
		// 5 members.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private String title() {
		return ((TextView) main.findViewById(R.id.topTitleTV)).getText().toString();
	}

	/** A new member of community 1001 on the server (no email). */
	private void addMember(String id, String name, String py) {
		// No email is set; the mobile is "1390000" plus the ID, 13900002099 for 2099, and
		// loginName reuses the pinyin.
		Store.Person p = new Store.Person();
		p.pID = id;
		p.pName = name;
		p.py = py;
		p.loginName = py;
		p.mobile = "1390000" + id;
		// The lock is held while the store's maps and member set change.
		synchronized (server.store) {
			server.store.persons.put(id, p);
			server.store.communities.get("1001").members.add(id);
		}
	}

	private static void touch(View view, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// x stays at 10; the event comes from a pool, so it is recycled once dispatched, and the
		// looper is idled to run what the view posted.
		MotionEvent e = MotionEvent.obtain(t, t, action, 10, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void addressBookListsMembersFromTheLocalCopyAndPullDownReloads() {
		ListView list = openContacts(5);
		assertEquals("Contacts (5)", title());
		View first = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("Alice Wang", text(first, io.rong.imkit.R.id.user_name));
		assertEquals("Harbor Works  Designer", text(first, R.id.adapter_user_msg));
		assertEquals("A", text(first, R.id.alpha));

		// a member joins on the server; the tab opened again shows the local copy
		addMember("2099", "Zed Ma", "zed");
		// Reopened after the join on the server, the tab still counts 5 once background work
		// settles: it shows its local copy.
		main.finish();
		list = openContacts(5);
		BackgroundWork.settle();
		assertEquals("Contacts (5)", title());

		// pulling the list down asks the server
		touch(list, MotionEvent.ACTION_DOWN, 10);
		// Seven moves, y = 60, 110 … 360, then the release at 400; the pull makes the list ask the
		// server, and it reaches 6 members.
		for (int y = 60; y <= 400; y += 50) {
			touch(list, MotionEvent.ACTION_MOVE, y);
		}
		touch(list, MotionEvent.ACTION_UP, 400);
		waitForMembers(list, 6);
		assertEquals("Contacts (6)", title());
	}

	@Test
	public void letterBarJumpsToItsLetterAndHashToTheOthers() {
		// Twelve members, i = 10 to 21, all under "M", plus one whose pinyin starts with a digit:
		// 18 with the five stored members.
		for (int i = 10; i < 22; i++) {
			addMember("21" + i, "Member " + i, "member" + i);
		}
		addMember("2199", "007 Agent", "007");
		ListView list = openContacts(18);
		// the member whose name starts with no letter comes last, under "#"
		View last = list.getAdapter().getView(list.getAdapter().getCount() - 2, null, list);
		assertEquals("007 Agent", text(last, io.rong.imkit.R.id.user_name));
		assertEquals("#", text(last, R.id.alpha));

		// sections *, A, B, C, D, M, W, #
		AtoZSlidingView bar = (AtoZSlidingView) main.findViewById(R.id.contact_atoz);
		// Eight sections share the bar's height, so cell × (k + 0.5) is the middle of section k:
		// 5.5 is "M", 7.5 is "#", 0.5 is "*".
		float cell = bar.getHeight() / 8f;
		touch(bar, MotionEvent.ACTION_DOWN, cell * 5.5f);
		touch(bar, MotionEvent.ACTION_UP, cell * 5.5f);
		assertEquals("Member 10", name(list, list.getFirstVisiblePosition()));
		// Header count + 17 is the 18th member; the jump to "M" must leave it below the screen.
		assertTrue(list.getLastVisiblePosition() < list.getHeaderViewsCount() + 17);

		touch(bar, MotionEvent.ACTION_DOWN, cell * 7.5f);
		touch(bar, MotionEvent.ACTION_UP, cell * 7.5f);
		assertTrue(list.getLastVisiblePosition() >= list.getHeaderViewsCount() + 17);

		// "*" goes back above the members, to the search header
		touch(bar, MotionEvent.ACTION_DOWN, cell * 0.5f);
		touch(bar, MotionEvent.ACTION_UP, cell * 0.5f);
		assertTrue(list.getFirstVisiblePosition() < list.getHeaderViewsCount());
	}

	@Test
	public void hashReachesTheMemberWithoutPinyin() {
		// Twelve "W" members and one with empty pinyin, 18 in all with the five stored.
		for (int i = 10; i < 22; i++) {
			addMember("21" + i, "Wu " + i, "wu" + i);
		}
		addMember("2199", "Nameless", "");
		ListView list = openContacts(18);
		// the last section is "#", below the "W" members, and shows the member at the end
		AtoZSlidingView bar = (AtoZSlidingView) main.findViewById(R.id.contact_atoz);
		// The bar's last pixel row lands in its last section, "#", whatever the section count.
		touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight() - 1);
		touch(bar, MotionEvent.ACTION_UP, bar.getHeight() - 1);
		assertTrue(list.getLastVisiblePosition() >= list.getHeaderViewsCount() + 17);
	}

	private static String name(ListView list, int position) {
		return ((MContactPerson) list.getItemAtPosition(position)).getpName();
	}

	/** Taps the member at the index and waits for the profile it opens to show the card. */
	private static View openProfile(ListView list, int index) {
		// A child index equals the list position only while the list shows from its top.
		int position = list.getHeaderViewsCount() + index;
		list.performItemClick(list.getChildAt(position), position, position);
		final View profile = TestSession.follow(PersonActivity.class).getWindow().getDecorView();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return profile.findViewById(R.id.person_mobile) != null;
			}
		});
		return profile;
	}

	@Test
	public void memberOpensTheProfileAndSearchFindsByName() {
		addMember("2098", "Yan Wu", "yan");
		ListView list = openContacts(6);
		// Bob Li, second in pinyin order: card and basic info, call and SMS
		View profile = openProfile(list, 1);
		assertEquals("bob@harbor.example", text(profile, R.id.person_email));
		assertEquals("Sales manager", text(profile, R.id.person_pos));
		assertEquals("Bob Li", text(profile, io.rong.imkit.R.id.user_name));
		// The mobile row starts a CALL Intent and the message button a SENDTO Intent, both to the
		// member's mobile.
		profile.findViewById(R.id.person_mobile).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:13800000002", call.getDataString());
		profile.findViewById(R.id.card_send_msg).performClick();
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000002", sms.getDataString());
		// Yan Wu, last, has no email: only the ways given show
		profile = openProfile(list, 5);
		assertEquals(View.GONE, profile.findViewById(R.id.person_email).getVisibility());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.card_send_msg).getVisibility());

		main.findViewById(R.id.searchRL).performClick();
		ContactSearchActivity search = TestSession.follow(ContactSearchActivity.class);
		// Setting the text starts the search; "car" matches Carol Zhang only, and each result is a
		// KeyValue of person ID and name.
		final ListView results = (ListView) search.findViewById(R.id.contacts_lv);
		((EditText) search.findViewById(R.id.contacts_search_et)).setText("car");
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return results.getAdapter().getCount() == 1;
			}
		});
		@SuppressWarnings("unchecked")
		KeyValue<String, String> found = (KeyValue<String, String>) results.getAdapter().getItem(0);
		assertEquals("2003", found.key);
		assertEquals("Carol Zhang", found.value);
		((EditText) search.findViewById(R.id.contacts_search_et)).setText("nobody");
		// "nobody" matches no one, so the list empties and the empty text shows.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return results.getAdapter().getCount() == 0;
			}
		});
		assertEquals(View.VISIBLE, search.findViewById(R.id.contacts_empty_tv).getVisibility());
	}
}
