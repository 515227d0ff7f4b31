/*
 * Checks the status that VisitorCommunityUtil stores under sub_main_status, for three communities,
 * logged in as bob against an in-process EsnServer. A join request is sent first and awaited. Each
 * community id is then passed through checkPresetMenuAccessControl, and the cached value is read
 * back once it appears.
 */
package com.cydetia.view.main.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.esn.model.community.MCommunityInfo;
import com.cydetia.view.app.model.PresetMenu;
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

/** A business-page menu keeps the person's status there: member, under review, or not a member. */
@RunWith(RobolectricTestRunner.class)
public class VisitorCommunityUtilTest {

	private EsnServer server;

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(RuntimeEnvironment.getApplication());
		TestSession.login("bob", "bob123");
	}

	@After
	public void tearDown() {
		BackgroundWork.settle();
		server.stop();
	}

	private static String statusIn(Activity activity, String subID) {
		PresetMenu menu = new PresetMenu();
		menu.setSubMainPageCompanyID(subID);
		// The check must return true for every id, whatever the status; the status itself lands in
		// the cache later.
		assertTrue(VisitorCommunityUtil.checkPresetMenuAccessControl(activity, menu));
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The cache is polled because the status is written after the call has returned.
				return DJCacheUtil.read("sub_main_status") != null;
			}
		});
		return DJCacheUtil.read("sub_main_status");
	}

	@Test
	public void subStatusIsMemberReviewOrNone() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final boolean[] asked = new boolean[1];
		// the Review Board takes requests for approval
		ServiceFactory.getCommunityService(activity).joinCommunity("2002", "1005", new DataCallbackHandler<Void, Void, MCommunityInfo>() {
			@Override
			public void onSuccess(MCommunityInfo info) {
				asked[0] = true;
			}
		});
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return asked[0];
			}
		});
		// 1005 is the community just asked to join, so "2" is the under-review value; 1001 and
		// 1002 give the two other values.
		assertEquals("0", statusIn(activity, "1001"));
		assertEquals("2", statusIn(activity, "1005"));
		assertEquals("1", statusIn(activity, "1002"));
	}
}
