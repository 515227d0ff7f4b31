/*
 * Tests the customer-service list. Starting a QiYu chat for a shop records a POP session and also
 * adds the shop to a kept-shops JSON list in the app cache. The Service session list builds its
 * rows from both. setUp clears all POP sessions, re-creates the SyQiYuManager instance and only
 * then signs in. tearDown clears the sessions again before stopping the server, so sessions left
 * by one test don't reach the next. The tests cover ordering, deletion by long press, the default
 * service row with contact id -1, the empty view, stale sessions and the image loader adapter.
 */
package com.cydetia.view.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.util.SyQiYuManager;
import com.cydetia.view.pay.model.MProduct4Qy;
import com.cydetia.view.test.BackgroundWork;
import com.cydetia.view.test.TestSession;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiyukf.unicorn.api.pop.POPManager;
import com.qiyukf.unicorn.api.pop.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.EsnServer;

/** Customer service: a shop's chat opened through QiYu is kept in the person's list, which the session list shows. */
@RunWith(RobolectricTestRunner.class)
public class SessionListFragmentTest {

	private EsnServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = EsnServer.start(app);
		clearSessions();
		// QiYu is set up at the start of this app, before anyone signs in
		SyQiYuManager.mSyQiYuManager = null;
		SyQiYuManager.init(app);
		TestSession.login("alice", "alice123");
	}

	@After
	public void tearDown() {
		BackgroundWork.settle();
		clearSessions();
		server.stop();
	}

	private static void clearSessions() {
		// Deletes each session POPManager lists, by its contact id.
		for (Session session : POPManager.getSessionList()) {
			POPManager.deleteSession(session.getContactId(), true);
		}
	}

	/**
	 * Built by parsing JSON, so the fields are filled the same way parsed product data fills them;
	 * merchant id and name are inserted unescaped and must not contain quotes.
	 */
	private static MProduct4Qy shop(String merchantId, String name) {
		return JSONUtil.parseJSON("{\"qyMerchantId\":\"" + merchantId + "\",\"shopName\":\"" + name
				+ "\",\"sessionTitle\":\"Order help\",\"productUrl\":\"/p/1\",\"productPrice\":\"12\"}", MProduct4Qy.class);
	}

	private static List<String> contactIds(List<Session> sessions) {
		List<String> ids = new ArrayList<String>();
		for (Session session : sessions) {
			ids.add(session.getContactId());
		}
		return ids;
	}

	/**
	 * Starts the list screen and returns the QiYu session list view from the activity that the
	 * start launched.
	 */
	private ListView openList() {
		SessionListActivity.start(app, "Service");
		return (ListView) TestSession.follow(SessionListActivity.class).findViewById(R.id.ysf_session_list_view);
	}

	/**
	 * Binds a fresh row for the position and reads its tv_name text.
	 */
	private static String name(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_name)).getText().toString();
	}

	@Test
	public void openedShopsAreKeptAndListedNewestFirstAndLongPressDeletes() {
		SyQiYuManager.mSyQiYuManager.startCustomServiceChat(shop("shop-1", "Harbor Store"));
		SyQiYuManager.mSyQiYuManager.startCustomServiceChat(shop("shop-2", "Harbor Cafe"));
		// The kept list is in call order, oldest first (shop-1 then shop-2), while the screen
		// below shows newest first.
		List<MProduct4Qy> kept = JSONUtil.parseJSON(CacheAppData.read(app, "mMProduct4QyListJson2001"),
				new TypeToken<List<MProduct4Qy>>() {}.getType());
		assertEquals(2, kept.size());
		assertEquals("shop-1", kept.get(0).getQyMerchantId());
		assertEquals("shop-2", kept.get(1).getQyMerchantId());

		ListView list = openList();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Harbor Cafe", name(list, 0));
		assertEquals("Harbor Store", name(list, 1));

		// A long press on row 0, the newest shop, opens a confirm dialog; the listener works with
		// a null view here.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the confirm click before the sessions and the adapter are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		// Only the older shop's session is left, and the adapter drops the deleted row too.
		assertEquals("[shop-1]", contactIds(POPManager.getSessionList()).toString());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Harbor Store", name(list, 0));
	}

	@Test
	public void defaultServiceRowStaysAndOpensTheService() {
		MProduct4Qy desk = new MProduct4Qy();
		desk.setShopName("Service desk");
		// Passing true starts the default service chat, whose POP contact id is -1, as the checks
		// below show.
		SyQiYuManager.mSyQiYuManager.startCustomServiceChat(desk, true);
		// After the -1 session is deleted, the list still shows the service row from the kept
		// list, and clicking that row creates the -1 session again.
		POPManager.deleteSession("-1", false);

		ListView list = openList();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Service desk", name(list, 0));
		list.performItemClick(null, 0, 0);
		assertEquals("[-1]", contactIds(POPManager.getSessionList()).toString());
	}

	@Test
	public void aNewSessionShowsTheListInPlaceOfTheEmptyView() {
		ListView list = openList();
		// With no sessions the ListView is gone in favour of the empty view; the same list becomes
		// visible as soon as a chat starts, without reopening the screen.
		assertEquals(View.GONE, list.getVisibility());
		SyQiYuManager.mSyQiYuManager.startCustomServiceChat(shop("shop-1", "Harbor Store"));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("Harbor Store", name(list, 0));
	}

	@Test
	public void aStaleSessionLeavesTheServiceRow() {
		SyQiYuManager.mSyQiYuManager.startCustomServiceChat(shop("shop-1", "Harbor Store"));
		// shop-1 is no longer among the kept shops, only the service is
		CacheAppData.keep(app, "mMProduct4QyListJson2001", "[{\"shopName\":\"Service desk\"}]");
		ListView list = openList();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("-1", ((Session) list.getAdapter().getItem(0)).getContactId());
	}

	@Test
	public void openingTheServiceKeepsTheShopsInTheList() {
		MProduct4Qy desk = new MProduct4Qy();
		desk.setShopName("Service desk");
		SyQiYuManager.mSyQiYuManager.startCustomServiceChat(desk, true);
		SyQiYuManager.mSyQiYuManager.startCustomServiceChat(shop("shop-1", "Harbor Store"));
		// Starting the service chat a second time neither duplicates it nor drops the shop: the
		// kept list stays at two entries, service first.
		SyQiYuManager.mSyQiYuManager.startCustomServiceChat(desk, true);
		List<MProduct4Qy> kept = JSONUtil.parseJSON(CacheAppData.read(app, "mMProduct4QyListJson2001"),
				new TypeToken<List<MProduct4Qy>>() {}.getType());
		assertEquals(2, kept.size());
		assertEquals("Service desk", kept.get(0).getShopName());
		assertEquals("shop-1", kept.get(1).getQyMerchantId());
	}

	@Test
	public void chatImageAlreadyInTheMemoryCacheLoads() {
		String uri = "http://localhost/logo.png";
		// Seeds Universal Image Loader's memory cache under the uri plus _8x8, the key for an 8x8
		// request, so loadImageSync can return without loading over the network.
		ImageLoader.getInstance().getMemoryCache().put(uri + "_8x8", Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565));
		// UILImageLoader is an inner class, so it is created through the manager instance.
		assertNotNull(SyQiYuManager.mSyQiYuManager.new UILImageLoader().loadImageSync(uri, 8, 8));
	}
}
