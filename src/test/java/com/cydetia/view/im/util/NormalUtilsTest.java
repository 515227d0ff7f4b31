/*
 * Tests the two NormalUtils entry points with a plain Activity as host: doEnterActivity routes a
 * PresetMenu by open type and code, and doEnterActivityByAction acts on a parsed QR MAction. Each
 * routed intent is read back from Robolectric's started-activity queue. For that reason setUp
 * drains the queue after building the host, and the open helper pops one intent per call and
 * checks its class. Tests cover native codes, webview codes with their category extras, a hidden
 * menu, a signed-out person, and the QR actions for joining, an unknown code and password login.
 */
package com.cydetia.view.im.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.esn.model.command.MAction;
import com.cydetia.view.app.model.PresetMenu;
import com.cydetia.view.app.ui.SigninActivity;
import com.cydetia.view.contact.ui.CommunityCategoryActivity;
import com.cydetia.view.contact.ui.InviteActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.ui.SessionListActivity;
import com.cydetia.view.login.ui.LoginActivity;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.me.ui.MyFeedActivity;
import com.cydetia.view.me.ui.PersonFavActivity;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.qrcode.ui.QrcodeResultActivity;
import com.cydetia.view.other.component.webview.ui.WebActivity;
import com.cydetia.view.other.ui.CommonActivity;
import com.cydetia.view.setting.ui.SendingActivity;
import com.cydetia.view.setting.ui.SettingActivity;
import com.cydetia.view.test.BackgroundWork;
import com.cydetia.view.test.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.EsnServer;

/** The routers: a preset menu opens its screen by open type and code; a scanned QR action is acted on. */
@RunWith(RobolectricTestRunner.class)
public class NormalUtilsTest {

	private EsnServer server;
	private Application app;
	/**
	 * A plain Activity as caller, so intents started for a result and the result it is finished
	 * with can be read from its shadow.
	 */
	private Activity host;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = EsnServer.start(app);
		TestSession.login("alice", "alice123");
		DJCacheUtil.keepCommunityID("1001");
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Pops every intent already queued, so each later getNextStartedActivity returns only what
		// the router started.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// what the host's start opened
		}
	}

	@After
	public void tearDown() {
		BackgroundWork.settle();
		server.stop();
	}

	/**
	 * The id and name are derived from the code; for example, code sm.menu.my.feeds gives the name
	 * "Menu sm.menu.my.feeds", which some screens receive as their title.
	 */
	private static PresetMenu menu(String openType, String code, String content) {
		PresetMenu menu = new PresetMenu();
		menu.setmID("m-" + code);
		menu.setmName("Menu " + code);
		menu.setOpenType(openType);
		menu.setCode(code);
		menu.setContent(content);
		return menu;
	}

	/** Opens the menu from the host and returns what it started, checking the screen. */
	private Intent open(PresetMenu menu, Class<?> screen) {
		// The code is used as the assertion message, so a failure names the menu; if the router
		// started nothing, getComponent throws a NullPointerException.
		NormalUtils.doEnterActivity(host, menu);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(menu.getCode(), screen.getName(), started.getComponent().getClassName());
		return started;
	}

	/**
	 * The category extra defaults to -1 when it is absent, so a missing extra fails against any
	 * expected category.
	 */
	private Intent web(String code, String content, int category) {
		Intent started = open(menu("webview", code, content), WebActivity.class);
		assertEquals(code, category, started.getIntExtra("category", -1));
		return started;
	}

	@Test
	public void nativeMenusOpenTheirScreens() {
		// Dialling uses ACTION_DIAL with a tel: URI built from the content and has no component,
		// so it is checked by hand rather than through open.
		NormalUtils.doEnterActivity(host, menu("native", "phone", "13800000002"));
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000002", dial.getDataString());

		open(menu("native", "sm.menu.signon", null), SigninActivity.class);
		assertEquals("sm.menu.group", open(menu("native", "sm.menu.group", null), CommonActivity.class).getStringExtra("code"));
		assertEquals("Menu sm.menu.my.feeds",
				open(menu("native", "sm.menu.my.feeds", null), MyFeedActivity.class).getStringExtra("show_title"));
		open(menu("native", "sm.menu.my.feed.send.queue", null), SendingActivity.class);
		open(menu("native", "sm.menu.my.feed.favorites", null), PersonFavActivity.class);
		open(menu("native", "sm.menu.invitation", null), InviteActivity.class);
		Intent info = open(menu("native", "sm.menu.personal.info", null), WebActivity.class);
		// Personal info opens a web page with category 21 and the detail URL that Configuration
		// builds for person 2001.
		assertEquals(21, info.getIntExtra("category", -1));
		assertEquals(Configuration.getPersonDetailUrl(app, "2001"), info.getStringExtra("web_url"));
		assertEquals("Menu customer.menu.service",
				open(menu("native", "customer.menu.service", null), SessionListActivity.class).getStringExtra("title"));
		// The community directory gets a noLogin extra of 5; the default of 0 would show that the
		// extra was missing.
		assertEquals(5, open(menu("native", "sm.menu.allCommunity", null), CommunityCategoryActivity.class)
				.getIntExtra("noLogin", 0));
		open(menu("native", "sm.menu.mobile.setting", null), SettingActivity.class);
		// A custom main page with a URL opens CommonActivity marked from portal, and the unknown
		// code x.unknown falls back to CommonActivity carrying its code.
		assertEquals("portal", open(menu("native", "sm.menu.customMainPage", "http://localhost:18765/home"),
				CommonActivity.class).getStringExtra("from"));
		assertEquals("x.unknown", open(menu("native", "x.unknown", null), CommonActivity.class).getStringExtra("code"));

		// Without content the custom main page only toasts, and nothing is started.
		NormalUtils.doEnterActivity(host, menu("native", "sm.menu.customMainPage", null));
		assertEquals(app.getString(R.string.no_customer_exist), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void webviewAndPendingMenusOpenTheirPages() {
		String base = app.getString(R.string.server_url);
		// The Portal URL is passed on unchanged, with category 10.
		assertEquals(base + "/m/p.action", web("Portal", base + "/m/p.action", 10).getStringExtra("web_url"));
		web("serviceForm", base + "/form", 15);
		web("web", Configuration.getFormShowUrl(app) + "?formID=1", 12);
		web("statistical_analysis", base + "/stats", 10);
		// The shopping URL already has a query, so shopType=0 is joined with &: /shop?a=1 becomes
		// /shop?a=1&shopType=0.
		assertEquals(base + "/shop?a=1&shopType=0", web("store.menu.shopping", base + "/shop?a=1", 21).getStringExtra("web_url"));
		// The works-show page is opened with no category extra at all.
		assertFalse(open(menu("webview", "worksshow.menu.worksShow", base + "/works"), WebActivity.class).hasExtra("category"));
		web("sm.menu.my.orderdeal", base + "/orders", 21);
		web("store.menu.shoplist", base + "/shops", 15);
		web("sm.menu.invitation", base + "/invitation", 23);
		web("sm.menu.notes.show", base + "/notes", 21);
		// An unknown webview code still opens its page, with category 10.
		web("x.unknown", base + "/page", 10);
		// A web menu pointing at the push-message page goes to MyFeedActivity with type 13 instead
		// of a web view.
		assertEquals("13", open(menu("webview", "web", "http://staff.cydetia.com/myPushMessage"), MyFeedActivity.class)
				.getStringExtra("type"));
		assertEquals("portal", open(menu("pending", "todo.list", null), CommonActivity.class).getStringExtra("from"));
	}

	@Test
	public void hiddenMenuToastsAndSignedOutPersonIsSentToLogIn() {
		PresetMenu hidden = menu("native", "sm.menu.my.feeds", null);
		// Status 0 hides the menu: it only toasts and starts nothing.
		hidden.setStatus(0);
		NormalUtils.doEnterActivity(host, hidden);
		assertEquals(app.getString(R.string.new_ac_content_display_no), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		// Clearing the current cache signs the person out; after that, a member-only menu starts
		// LoginActivity instead of its screen.
		DJCacheUtil.clear(DJCacheUtil.ClearType.ClearTypeCurrent);
		open(menu("native", "sm.menu.my.feeds", null), LoginActivity.class);
		// the community directory needs no member
		open(menu("native", "sm.menu.allCommunity", null), CommunityCategoryActivity.class);
	}

	private static MAction action(String code, String content) {
		// The content is JSON-encoded as a string, so the action carries the inner JSON text as
		// its content value.
		return JSONUtil.parseJSON("{\"code\":\"" + code + "\",\"content\":" + JSONUtil.toJSON(content) + "}", MAction.class);
	}

	@Test
	public void qrActionsAreActedOn() {
		// Joining a community starts QrcodeResultActivity through the application queue, with the
		// community id and the whole action as extras.
		NormalUtils.doEnterActivityByAction(host, action("action.uc.join.community", "{\"cID\":\"1002\"}"));
		Intent community = shadowOf(app).getNextStartedActivity();
		assertEquals(QrcodeResultActivity.class.getName(), community.getComponent().getClassName());
		assertEquals("1002", community.getStringExtra("joinCommunityID"));
		assertEquals("action.uc.join.community", ((MAction) community.getSerializableExtra("action")).getCode());

		NormalUtils.doEnterActivityByAction(host, action("action.uc.join.group", "{\"cID\":\"1001\",\"gID\":\"3002\"}"));
		// Joining a group is started for a result from the host with request code 0, so it is read
		// from the host's shadow instead.
		ShadowActivity.IntentForResult group = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(0, group.requestCode);
		assertEquals(QrcodeResultActivity.class.getName(), group.intent.getComponent().getClassName());
		assertEquals("1001", group.intent.getStringExtra("joinCommunityID"));
		assertEquals("3002", group.intent.getStringExtra("joinGroupID"));

		NormalUtils.doEnterActivityByAction(host, action("action.uc.unknown", "{}"));
		// An unknown action code only toasts, and the host stays open.
		assertEquals("不支持的二维码", ShadowToast.getTextOfLatestToast());
		assertFalse(host.isFinishing());

		// Password login finishes the host with result code 2002, returning the username and
		// password as result extras.
		NormalUtils.doEnterActivityByAction(host, action("action.uc.login.by.password",
				"{\"username\":\"bob\",\"password\":\"bob123\"}"));
		assertTrue(host.isFinishing());
		assertEquals(2002, shadowOf(host).getResultCode());
		assertEquals("bob", shadowOf(host).getResultIntent().getStringExtra("username"));
		assertEquals("bob123", shadowOf(host).getResultIntent().getStringExtra("password"));
	}
}
