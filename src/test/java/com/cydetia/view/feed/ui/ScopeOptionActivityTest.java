package com.cydetia.view.feed.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.TreeMap;

import server.EsnServer;

/** The scope picker, opened from the composer's title, returns persons (result 2) or groups (result 3). */
@RunWith(RobolectricTestRunner.class)
public class ScopeOptionActivityTest {

	private EsnServer server;
	private NewActivity composer;
	private Intent started;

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

	private ScopeOptionActivity openPicker() {
		composer = ComposeSupport.drained(Robolectric.buildActivity(NewActivity.class).setup().get());
		((EditText) composer.findViewById(R.id.comment_et)).setText("Team lunch on Thursday");
		composer.findViewById(R.id.topbar_center).performClick();
		started = shadowOf(composer).getNextStartedActivityForResult().intent;
		assertEquals(ScopeOptionActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(ScopeOptionActivity.class, started).setup().get();
	}

	/** Hands the picker's result to the composer and publishes; gives the feed sent. */
	private UploadFeedBean publish(ScopeOptionActivity picker) {
		assertTrue(picker.isFinishing());
		shadowOf(composer).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		composer.findViewById(R.id.topbar_right).performClick();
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
		assertEquals("{2002=Bob Li, 2003=Carol Zhang}", new TreeMap<String, String>(sent.persons).toString());
		assertEquals(null, sent.groups);
		// the chosen persons become a recent receiver set of the pickers
		ComposeSupport.awaitRecentSets(1);
	}

	@Test
	public void chosenGroupComesBackAsResult3() {
		ScopeOptionActivity picker = openPicker();
		// the title's drop-down: public, chosen persons, chosen groups
		picker.findViewById(R.id.topbar_center).performClick();
		ListView points = (ListView) picker.findViewById(R.id.new_point_list);
		points.performItemClick(points.getAdapter().getView(2, null, points), 2, 2);
		// Alice is only in the design team; one tap picks it
		ComposeSupport.clickRow((ScopeSelectView) picker.findViewById(R.id.groupScopeSelectView), "Design team");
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
		bar.layout(0, 0, 40, 500);
		touch(bar, 3);
		View row = list.getAdapter().getView(list.getSelectedItemPosition(), null, list);
		assertEquals("David Chen", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
		touch(bar, 0);
		assertEquals(1, list.getSelectedItemPosition());

		// typed text after the chips searches by name; a tap on a hit adds its chip
		persons.getSelected_et().append("car");
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		ComposeSupport.clickRow(persons, "Carol Zhang");
		assertEquals("[2002][2003]", persons.getSelected_et().getText().toString());
		assertEquals(2, persons.getSelectMap().size());
	}

	/** Touches the section with this index of the five on the A to Z bar. */
	private static void touch(View bar, int index) {
		long now = SystemClock.uptimeMillis();
		float y = bar.getHeight() * (index + 0.5f) / 5;
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
	}
}
