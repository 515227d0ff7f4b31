package com.cydetia.view.feed.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.mobile.esn.model.personInfo.MContactPerson;
import com.cydetia.view.feed.model.UploadFeedBean;
import com.cydetia.view.feed.view.ScopeSelectView;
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

import java.util.Collections;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import server.EsnServer;
import server.Store;

/** The scope picker, opened from the composer's title, returns persons (result 2) or groups (result 3). */
@RunWith(RobolectricTestRunner.class)
public class ScopeOptionActivityTest {

	private EsnServer server;
	private NewActivity composer;
	private Intent started;

	@Before
	public void setUp() throws Exception {
		// The server has to be up before the login, which goes through it.
		server = EsnServer.start(RuntimeEnvironment.getApplication());
		TestSession.login("alice", "alice123");
		// The picker lists groups of the kept community, and addGroups files its groups under this
		// same ID.
		DJCacheUtil.keepCommunityID("1001");
	}

	@After
	public void tearDown() {
		// Background work is let finish while the server it calls is still running.
		BackgroundWork.settle();
		server.stop();
	}

	private ScopeOptionActivity openPicker() {
		composer = ComposeSupport.drained(Robolectric.buildActivity(NewActivity.class).setup().get());
		((EditText) composer.findViewById(R.id.comment_et)).setText("Team lunch on Thursday");
		// A tap on the composer's title starts the picker for a result.
		composer.findViewById(R.id.topbar_center).performClick();
		// The request intent is kept so that publish can hand the answer back to this same
		// request.
		started = shadowOf(composer).getNextStartedActivityForResult().intent;
		assertEquals(ScopeOptionActivity.class.getName(), started.getComponent().getClassName());
		// The picker is built from the composer's own intent, so it sees the extras the composer
		// put there.
		return Robolectric.buildActivity(ScopeOptionActivity.class, started).setup().get();
	}

	/** Hands the picker's result to the composer and publishes; gives the feed sent. */
	private UploadFeedBean publish(ScopeOptionActivity picker) {
		assertTrue(picker.isFinishing());
		// The result is matched to the request through the intent that started the picker.
		shadowOf(composer).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		composer.findViewById(R.id.topbar_right).performClick();
		// Publishing starts a service, and the feed travels in its extra.
		return (UploadFeedBean) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
				.getSerializableExtra("uploadFeedBean");
	}

	@Test
	public void chosenPersonsComeBackAsResult2() {
		ScopeOptionActivity picker = openPicker();
		ScopeSelectView persons = (ScopeSelectView) picker.findViewById(R.id.personScopeSelectView);
		ComposeSupport.clickRow(persons, "Bob Li");
		ComposeSupport.clickRow(persons, "Carol Zhang");
		picker.findViewById(R.id.topRightTV).performClick();
		assertEquals(2, shadowOf(picker).getResultCode());

		UploadFeedBean sent = publish(picker);
		// TreeMap orders by key, so the expected string does not depend on the map's own order.
		assertEquals("{2002=Bob Li, 2003=Carol Zhang}", new TreeMap<String, String>(sent.persons).toString());
		// Only one of persons and groups is filled for a scope.
		assertEquals(null, sent.groups);
		// the chosen persons become a recent receiver set of the pickers
		ComposeSupport.awaitRecentSets(1);
	}

	@Test
	public void chosenGroupComesBackAsResult3() {
		ScopeOptionActivity picker = openPicker();
		category(picker, 2);
		// Alice is only in the design team; one tap picks it
		ComposeSupport.clickRow((ScopeSelectView) picker.findViewById(R.id.groupScopeSelectView), "Design team");
		// No confirm tap is made here: the row tap alone sets the result.
		assertEquals(3, shadowOf(picker).getResultCode());

		UploadFeedBean sent = publish(picker);
		assertEquals("{3001=Design team}", sent.groups.toString());
		assertEquals(null, sent.persons);
	}

	@Test
	public void searchByNameAndTheAtoZBar() {
		// an earlier message went to David: a recent receiver set heads the list
		MContactPerson david = new MContactPerson();
		david.setpID("2004");
		david.setpName("David Chen");
		ServiceFactory.getRecentContactService(RuntimeEnvironment.getApplication()).saveContactList(Collections.singletonList(david));
		ScopeSelectView persons = (ScopeSelectView) openPicker().findViewById(R.id.personScopeSelectView);
		ComposeSupport.clickRow(persons, "Bob Li");
		ListView list = (ListView) persons.findViewById(R.id.contact_lv);

		// sections: the recent sets, B, C, D, W (Alice herself is left out)
		View bar = persons.findViewById(R.id.contact_atoz);
		// An unlaid view has height 0, and every touch would then land at y 0. The layout gives
		// the bar 500 pixels for touch() to split.
		bar.layout(0, 0, 40, 500);
		// Index 3 of the five sections is D. The selection moves to the first row under it.
		touch(bar, 3);
		View row = list.getAdapter().getView(list.getSelectedItemPosition(), null, list);
		assertEquals("David Chen", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
		touch(bar, 0);
		assertEquals(1, list.getSelectedItemPosition());

		// typed text after the chips searches by name; a tap on a hit adds its chip
		persons.getSelected_et().append("car");
		// The count excludes header and footer views. Exactly one name matches the typed text.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		ComposeSupport.clickRow(persons, "Carol Zhang");
		// Each chip shows its person's ID in brackets.
		assertEquals("[2002][2003]", persons.getSelected_et().getText().toString());
		assertEquals(2, persons.getSelectMap().size());
	}

	@Test
	public void groupsGoOnPageByPageAfterASwitchOrAFailure() throws Exception {
		// Alice is in 45 groups: three pages
		addGroups();
		ScopeOptionActivity picker = openPicker();
		category(picker, 2);
		ListView groups = (ListView) picker.findViewById(R.id.groupScopeSelectView).findViewById(R.id.contact_lv);
		// The first page holds 20 groups.
		assertEquals(20, more(groups, 0));
		// a failed next page stops loading and is asked for again
		server.stop();
		// The toast count is taken first. A growing count then shows that the failure was
		// reported.
		final int toasts = ShadowToast.shownToastCount();
		footer(groups).performClick();
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > toasts;
			}
		});
		// The footer back at its normal hint means loading stopped and the page can be asked for
		// again.
		assertEquals(picker.getString(R.string.xlistview_footer_hint_normal), footer(groups).getText().toString());
		// A restarted server needs the login and the 44 extra groups set up again.
		server = EsnServer.start(RuntimeEnvironment.getApplication());
		TestSession.login("alice", "alice123");
		addGroups();
		footer(groups).performClick();
		// 40 rows after the second page of 20.
		assertEquals(40, more(groups, 20));
		// persons and back: the loaded pages stay and the next one is the third
		category(picker, 1);
		category(picker, 2);
		footer(groups).performClick();
		// 1 seeded group plus the 44 added makes 45, so the third page adds 5.
		assertEquals(45, more(groups, 40));
	}

	@Test
	public void groupsFoundOnALaterLoadHideTheBlankView() {
		// This takes the signed-in user's ID out of the group's members, so the first load finds
		// no groups.
		server.store.groups.get("3001").members.remove("2001");
		ScopeOptionActivity picker = openPicker();
		category(picker, 2);
		final View blank = picker.findViewById(R.id.blankView);
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				return blank.getVisibility() == View.VISIBLE;
			}
		});
		// Alice joins the design team; groups chosen again load it
		server.store.groups.get("3001").members.add("2001");
		// Leaving groups and choosing them again reloads the list.
		category(picker, 1);
		category(picker, 2);
		assertEquals(1, more((ListView) picker.findViewById(R.id.groupScopeSelectView).findViewById(R.id.contact_lv), 0));
		assertEquals(View.GONE, blank.getVisibility());
	}

	/** The title's drop-down entry: 0 public, 1 chosen persons, 2 chosen groups. */
	private static void category(ScopeOptionActivity picker, int position) {
		picker.findViewById(R.id.topbar_center).performClick();
		ListView points = (ListView) picker.findViewById(R.id.new_point_list);
		// performItemClick needs the row's view. The position is passed again as the row ID.
		points.performItemClick(points.getAdapter().getView(position, null, points), position, position);
	}

	/** Puts Alice in 44 more groups of the community. */
	private void addGroups() {
		for (int i = 0; i < 44; i++) {
			Store.Group g = new Store.Group();
			g.gID = String.valueOf(3100 + i);
			g.gName = "Group " + i;
			g.cID = "1001";
			g.desc = g.gName;
			g.members.add("2001");
			server.store.groups.put(g.gID, g);
		}
	}

	/** The load-more line under the list. */
	private static TextView footer(ListView list) {
		// The footer is the adapter's last item, and its first child holds the hint text.
		return (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
	}

	/** Waits until the list holds other than this many rows; gives the new count. */
	private static int more(final ListView list, final int from) {
		// This waits for any change rather than a target count. The caller asserts the count it
		// got.
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) != from;
			}
		});
		return rows(list);
	}

	private static int rows(ListView list) {
		// Before the first load there is no adapter, which counts as 0 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Touches the section with this index of the five on the A to Z bar. */
	private static void touch(View bar, int index) {
		long now = SystemClock.uptimeMillis();
		// The y is the centre of the section. With height 500, index 0 gives 50 and index 3 gives
		// 350.
		float y = bar.getHeight() * (index + 0.5f) / 5;
		// A down and an up at the same time and place make one tap.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
	}
}
