/*
 * Robolectric tests of joining a community from the community list, run against an EsnServer
 * started for each test. openList opens the list and waits for its five rows, row() scrolls a
 * community's row into view by its ID, join() taps the row's button and waits for a dialog or a
 * started activity, and confirm() presses a dialog's positive button. Each outcome is checked
 * through the row's label, the activity started next, the community ID kept by DJCacheUtil and,
 * under the store's lock, the server's member lists.
 */
package com.cydetia.view.contact.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.view.htcd.R;
import com.cydetia.view.login.ui.LoginActivity;
import com.cydetia.view.main.ui.MainActivity;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.webview.ui.WebActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import server.EsnServer;

/** Joining a community from the community list: joined, full, form first, under review, not logged in. */
@RunWith(RobolectricTestRunner.class)
public class CommunityCategoryActivityTest {

	private EsnServer server;
	/**
	 * Set by openList; helpers and tests read strings and started Intents from it.
	 */
	private CommunityCategoryActivity activity;

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		BackgroundWork.settle();
		server.stop();
	}

	/** Opens the community list as the main screen's community switch does and waits for its rows. */
	private ListView openList() {
		activity = Robolectric.buildActivity(CommunityCategoryActivity.class,
				new Intent().putExtra("noLogin", 3)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.contacts_lv);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Five rows in the adapter and children laid out, since row() reads child views.
				return list.getAdapter().getCount() == 5 && list.getChildCount() > 0;
			}
		});
		// Intents started while the list opened are dropped, so started() later sees only what a
		// join starts.
		drainStarted();
		return list;
	}

	private void drainStarted() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** The row of the community (in the server's order: 1001 Harbor Works, 1002 .. 1005), scrolled into view. */
	private static View row(ListView list, String communityID) {
		// The position follows from the ID: "1004" gives 3; this holds only while the server lists
		// the five communities in ID order.
		int position = Integer.parseInt(communityID) - 1001;
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		// Children count from the first visible row: position 3 with row 2 first visible is child
		// 1.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String state(View row) {
		return ((TextView) row.findViewById(R.id.community_state_tv)).getText().toString();
	}

	/** Taps the row's join button and waits for the server's answer to come back. */
	private void join(final View row) {
		row.findViewById(R.id.community_state_ll).performClick();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Every join outcome here ends in a dialog or a started activity, so waiting for
				// either covers them all.
				return ShadowAlertDialog.getLatestAlertDialog() != null
						|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
	}

	private static void confirm() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String started() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void joiningAnOpenCommunityMakesItCurrentAndOpensTheMainScreen() {
		TestSession.login("bob", "bob123");
		ListView list = openList();
		View row = row(list, "1002");
		assertEquals(activity.getString(R.string.btn_join), state(row));
		join(row);
		assertEquals(activity.getString(R.string.btn_joined), state(row));
		assertEquals(MainActivity.class.getName(), started());
		assertEquals("1002", DJCacheUtil.readCommunityID());
		assertTrue(DJCacheUtil.readBoolean(activity, "hasCommunity", false));
		synchronized (server.store) {
			assertTrue(server.store.communities.get("1002").members.contains("2002"));
		}
	}

	@Test
	public void reviewFullAndFormOutcomes() {
		TestSession.login("carol", "carol123");
		ListView list = openList();
		// 1001 is made current first, so each later outcome can be seen changing it.
		DJCacheUtil.keepCommunityID("1001");

		// under review: the row says so, the prompt's button enters the community
		View review = row(list, "1005");
		join(review);
		assertEquals(activity.getString(R.string.processing_reviewing), state(review));
		// A row under review loses its click listener, so it can't be joined again.
		assertFalse(review.findViewById(R.id.community_state_ll).hasOnClickListeners());
		// drawn again, after a scroll, it still says so
		assertEquals(activity.getString(R.string.processing_reviewing), state(list.getAdapter().getView(4, null, list)));
		assertEquals(null, started());
		confirm();
		assertEquals(MainActivity.class.getName(), started());
		assertEquals("1005", DJCacheUtil.readCommunityID());
		synchronized (server.store) {
			assertFalse(server.store.communities.get("1005").members.contains("2003"));
		}

		// full: a prompt, then the community becomes current
		ShadowAlertDialog.reset();
		join(row(list, "1003"));
		assertEquals(null, started());
		confirm();
		assertEquals(MainActivity.class.getName(), started());
		assertEquals("1003", DJCacheUtil.readCommunityID());

		// a form first: the form opens (it can't be skipped), the community stays where it was
		ShadowAlertDialog.reset();
		join(row(list, "1004"));
		// The form is started from the activity for a result, so it is read from the activity's
		// own queue.
		Intent form = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(22, form.getIntExtra("category", 0));
		assertFalse(form.getBooleanExtra("canSkip", true));
		// Still 1003 from the full community above.
		assertEquals("1003", DJCacheUtil.readCommunityID());
		assertEquals(1001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void aRowReusedWhileTheJoinRunsKeepsItsOwnCommunity() {
		TestSession.login("bob", "bob123");
		ListView list = openList();
		View row = row(list, "1002");
		// The row's view is rebound to position 3 before the answer comes; after it, the reused
		// view must still show 1004's join button and a fresh position 1 must show 1002 as joined.
		row.findViewById(R.id.community_state_ll).performClick();
		// scrolled before the answer: the row now shows 1004
		list.getAdapter().getView(3, row, list);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		assertEquals(activity.getString(R.string.btn_join), state(row));
		assertTrue(row.findViewById(R.id.community_state_ll).hasOnClickListeners());
		assertEquals(activity.getString(R.string.btn_joined), state(list.getAdapter().getView(1, null, list)));
	}

	@Test
	public void joiningWithoutATokenGoesToLogin() {
		ListView list = openList();
		View row = row(list, "1002");
		// Without a login the tap goes straight to the log-in screen, carrying the community ID
		// and needAdd, and the row keeps its join label.
		row.findViewById(R.id.community_state_ll).performClick();
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("1002", login.getStringExtra("communityID"));
		assertTrue(login.getBooleanExtra("needAdd", false));
		assertEquals(activity.getString(R.string.btn_join), state(row));
	}
}
