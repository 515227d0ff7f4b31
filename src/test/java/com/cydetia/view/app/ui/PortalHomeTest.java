package com.cydetia.view.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.view.contact.ui.GroupActivity;
import com.cydetia.view.contact.ui.GroupSearchActivity;
import com.cydetia.view.contact.ui.MCommunityActivity;
import com.cydetia.view.feed.ui.DetailActivity;
import com.cydetia.view.feed.ui.NewActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.ui.MainActivity;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.qrcode.ui.QrcodeResultActivity;
import com.cydetia.view.other.component.qrcode.ui.QrcodeScanActivity;
import com.cydetia.view.other.component.webview.manager.def.DJJavascriptImplOriginal;
import com.cydetia.view.other.component.webview.ui.WebActivity;
import com.cydetia.view.other.ui.CommonActivity;
import com.cydetia.view.test.BackgroundWork;
import com.cydetia.view.test.QrPicture;
import com.cydetia.view.test.TestSession;
import com.cydetia.view.test.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import server.EsnServer;
import server.Store;

/** The portal home tab inside MainActivity: its page, refresh and unread counts, the dj bridge and the top bar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalHomeTest.RecordingWebView.class)
public class PortalHomeTest {

	/** Keeps every URL a web view is given, so that no answer is missed. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * URLs are added from whatever thread loads them and read by the waiting checks, hence the
		 * copy-on-write list. It is static, so setUp clears it for each test.
		 */
		static final List<String> urls = new CopyOnWriteArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			// super runs first, so the shadow's own record of the load is kept as usual.
			super.loadUrl(url);
			urls.add(url);
		}
	}

	private EsnServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(RuntimeEnvironment.getApplication());
		// URLs left over from an earlier test would otherwise satisfy waitForScript at once.
		RecordingWebView.urls.clear();
	}

	@After
	public void tearDown() {
		// Order matters: background work is settled while the server is still up.
		BackgroundWork.settle();
		server.stop();
	}

	/** Logs alice in and opens the main screen; returns its home tab once the portal page is shown. */
	private AppPrevFragment openHome() {
		TestSession.login("alice", "alice123");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final AppPrevFragment[] home = new AppPrevFragment[1];
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
				if (f instanceof AppPrevFragment) {
					home[0] = (AppPrevFragment) f;
					// The tab counts as shown only once the page was handed to the web view, not
					// as soon as the fragment exists.
					return web(home[0]).getLastLoadDataWithBaseURL() != null;
				}
				return false;
			}
		});
		// Starts made while opening would otherwise be taken for the one a test expects next.
		drainStarted();
		return home[0];
	}

	private static ShadowWebView web(AppPrevFragment home) {
		return shadowOf(home.appView);
	}

	private static DJJavascriptImplOriginal bridge(AppPrevFragment home) {
		return (DJJavascriptImplOriginal) web(home).getJavascriptInterface("dj");
	}

	/** Waits for the web view to be given a javascript: URL starting with the prefix; returns the last such. */
	private static String waitForScript(final String prefix) {
		final String[] found = new String[1];
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Does not stop at the first match, so a later answer under the same prefix
				// replaces an earlier one.
				for (String url : RecordingWebView.urls) {
					if (url.startsWith(prefix)) {
						found[0] = url;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** The page finished loading, as the web view tells its client. */
	private static void pageFinished(AppPrevFragment home) {
		// No page really runs under Robolectric, so the client's callback is called here with the
		// page's base URL.
		web(home).getWebViewClient().onPageFinished(home.appView, web(home).getLastLoadDataWithBaseURL().baseUrl);
	}

	/** The page's answer under a callback id. */
	private static String answer(AppPrevFragment home, String callbackId) {
		// The quote and comma after the id keep the prefix exact: the answer for "g" never matches
		// one for "gc".
		return waitForScript("javascript:web.callback(\"" + callbackId + "\",");
	}

	/** Forgets what was started before (each start is kept in both lists). */
	private void drainStarted() {
		// Both queues must be emptied, or a leftover start would turn up in a later started() or
		// in a for-result check.
		while (shadowOf(main).getNextStartedActivityForResult() != null) {
			// the log-in asked for when the app comes to the front (WhetherEveryTimeLogin), ...
		}
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// ... and the rest
		}
	}

	/** The user pulls the page down. */
	private static void pull(AppPrevFragment home) {
		long t = SystemClock.uptimeMillis();
		View layout = home.pullToRefreshLayout;
		// One gesture sharing down time t: down at y 5, then moves to 60 and 500 in 20 ms steps,
		// then up. That is a 495 px drag.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 60, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 50, 500, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, 500, 0));
	}

	/** The next Activity started (after the main looper ran), or null. */
	private static Intent started() {
		// Idling first lets starts posted to the main looper happen before the queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The next Activity started, which must be of this class. */
	private static Intent started(Class<?> expected) {
		Intent intent = started();
		assertNotNull("nothing started instead of " + expected.getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The next Activity started, once one has started from another thread; it must be of this class. */
	private static Intent startedSoon(Class<?> expected) {
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peek leaves the start in place, so started() can still check its class and take
				// it.
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		return started(expected);
	}

	private static void visible(int visibility, View... views) {
		for (View v : views) {
			assertEquals(visibility, v.getVisibility());
		}
	}

	// ---- 1. the portal page

	@Test
	public void homeTabShowsPortalPageWithProgressAndErrorRetry() throws Exception {
		AppPrevFragment home = openHome();

		// the community's page, kept as a local file and shown with its folder as base
		ShadowWebView.LoadDataWithBaseURL page = web(home).getLastLoadDataWithBaseURL();
		File file = new File(page.baseUrl.substring("file://".length()), "2001_1001portal.html");
		assertTrue(file.exists() && page.data.contains("<title>Harbor Works</title>"));
		assertTrue(new File(file.getParentFile(), "portal.js").exists());
		// its script and pictures are files beside it; its script reads no other file nor origin
		WebSettings settings = home.appView.getSettings();
		assertTrue(settings.getAllowFileAccess());
		assertFalse(settings.getAllowFileAccessFromFileURLs() || settings.getAllowUniversalAccessFromFileURLs());
		assertEquals("Harbor Works", home.community_name2.getText().toString());
		// the progress layer stays until the page has finished
		visible(View.VISIBLE, home.notifyView);
		visible(View.INVISIBLE, home.notifyErrorView);
		pageFinished(home);
		visible(View.INVISIBLE, home.notifyView);

		// the server is gone: a retry shows the progress, then the error view
		server.stop();
		View retry = home.notifyErrorView.findViewById(R.id.button_try_again);
		retry.performClick();
		// Checked straight after the click: the progress shows before the failed fetch returns.
		visible(View.VISIBLE, home.notifyView, home.notifyProgressView);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return home.notifyErrorView.getVisibility() == View.VISIBLE;
			}
		});
		visible(View.INVISIBLE, home.notifyProgressView);
		// the retry dropped the kept page, so that it is fetched whole
		assertFalse(file.exists());

		// back again: the retry loads the page anew
		server = EsnServer.start(RuntimeEnvironment.getApplication());
		retry.performClick();
		visible(View.INVISIBLE, home.notifyErrorView);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Compared by identity, because any new load gives a new record even when the data
				// is the same.
				return web(home).getLastLoadDataWithBaseURL() != page;
			}
		});
		assertTrue(file.exists());
	}

	@Test
	public void leavingTheCommunityShowsVisitorAlertAndRestarts() {
		AppPrevFragment home = openHome();
		synchronized (server.store) {
			// Taking alice (2001) out of community 1001 means the next fetch finds her no longer a
			// member.
			server.store.communities.get("1001").members.remove("2001");
		}
		home.notifyErrorView.findViewById(R.id.button_try_again).performClick();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.visitor_out_prompt), shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button must leave status 1 in the cache before main starts again.
		assertEquals(1, DJCacheUtil.readStatusInt(main));
		started(MainActivity.class);
	}

	// ---- 2. refresh and unread counts

	@Test
	public void unreadCountsReachTabsAndPageAndPullRefreshes() {
		AppPrevFragment home = openHome();
		pageFinished(home);
		String script = waitForScript("javascript:web.writeNew(");
		// The page is told the unread count per topic once it has finished loading.
		assertTrue(script, script.contains("{\"tagID\":\"100111\",\"count\":1}"));
		// alice has not opened three of the community's five feeds: the Feeds tab shows 3
		TextView feedsCount = (TextView) ((android.view.ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(1)
				.findViewById(R.id.tab_count);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "3".equals(feedsCount.getText().toString());
			}
		});
		visible(View.VISIBLE, feedsCount);

		// a pull down reloads the open tab, then the page's data
		RecordingWebView.urls.clear();
		pull(home);
		// get(0) checks that the tab reload is the very first URL after the pull, before the data
		// refresh.
		assertEquals("javascript:web.reloadTabByIndex()", RecordingWebView.urls.get(0));
		waitForScript("javascript:web.refreshData();");
		// Once the refresh is done, the dragged web view must be back in its place.
		assertTrue(home.appView.getTranslationY() == 0);

		// the community's page changed on the server: the next refresh shows the new version in place
		server.store.communities.get("1001").cName = "Harbor Works Ltd";
		pull(home);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return web(home).getLastLoadDataWithBaseURL().data.contains("<title>Harbor Works Ltd</title>");
			}
		});
	}

	@Test
	public void refreshWhoseNewPageIsLostShowsTheErrorView() throws Exception {
		final AppPrevFragment home = openHome();
		pageFinished(home);
		// The first page's background writes must be finished before the file is watched for the
		// new version.
		BackgroundWork.settle();
		File file = new File(web(home).getLastLoadDataWithBaseURL().baseUrl.substring("file://".length()), "2001_1001portal.html");
		server.store.communities.get("1001").cName = "Harbor Works Ltd";
		pull(home);
		// the new version is written, then gone before the screen reads it
		long end = System.currentTimeMillis() + 10000;
		while (!new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("Harbor Works Ltd") && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// The delete must succeed; false would mean the file was never written or was already
		// gone.
		assertTrue(file.delete());
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return home.notifyErrorView.getVisibility() == View.VISIBLE;
			}
		});
		visible(View.INVISIBLE, home.notifyProgressView);
	}

	// ---- 3. the dj bridge

	@Test
	public void bridgeAnswersThePageWithServerData() {
		AppPrevFragment home = openHome();
		DJJavascriptImplOriginal dj = bridge(home);
		// checkFun tells the page which calls the bridge offers.
		assertTrue(dj.checkFun("requestJoinGroup"));
		assertFalse(dj.checkFun("addComment"));

		// isCache false makes the bridge ask the server. The answer fills the cache that the next
		// call reads.
		dj.requestPortalGroup("{\"callbackId\":\"g\",\"isCache\":false,\"page\":1,\"count\":4}");
		String groups = answer(home, "g");
		assertTrue(groups, groups.startsWith("javascript:web.callback(\"g\",true,") && groups.contains("\"groupName\":\"Design team\""));
		// the page asks the cache first on its next start: the kept list, cut to count
		dj.requestPortalGroup("{\"callbackId\":\"gc\",\"isCache\":true,\"count\":1}");
		String cached = answer(home, "gc");
		// A count of 1 keeps only the first kept group, 3001, so 3002 must be cut off.
		assertTrue(cached, cached.contains("3001") && !cached.contains("3002"));

		dj.requestFeed("{\"callbackId\":\"f\",\"isCache\":false,\"tagID\":\"100111\",\"tagName\":\"News\",\"page\":1,\"count\":10}");
		assertTrue(answer(home, "f").contains("\"feedID\":\"5005\""));
		dj.requestPortalFeed("{\"callbackId\":\"pf\",\"isCache\":false,\"tagID\":\"100111\",\"tagName\":\"News\",\"count\":3}");
		assertTrue(answer(home, "pf").contains("\"feedID\":\"5005\",\"title\":\"Welcome to Harbor Works!"));
		dj.requestPortalList("{\"callbackId\":\"l\",\"isCache\":false,\"tagID\":\"100111\",\"page\":1,\"count\":5}");
		assertTrue(answer(home, "l").contains("\"id\":\"5005\""));
		dj.requestPortalProduct("{\"callbackId\":\"p\",\"isCache\":false,\"tagID\":\"\",\"page\":1,\"count\":6}");
		assertTrue(answer(home, "p").contains("\"productName\":\"Safety helmet\""));
		dj.getPic("{\"callbackId\":\"pic\",\"picID\":\"3001\",\"type\":\"2\",\"size\":\"1\"}");
		// Pictures are answered as local file URLs, not server URLs.
		assertTrue(answer(home, "pic").contains("\"picID\":\"3001\",\"url\":\"file://"));
		// an unknown topic is refused
		dj.requestFeed("{\"callbackId\":\"x\",\"isCache\":false,\"tagID\":\"999\",\"page\":1,\"count\":10}");
		assertTrue(answer(home, "x").startsWith("javascript:web.callback(\"x\",false,"));

		// all groups: alice is in 3001 only; joining 3002 (joins at once) puts her in on the server
		dj.requestAllGroup("{\"callbackId\":\"a\",\"isCache\":false,\"page\":1,\"count\":10}");
		assertTrue(answer(home, "a").contains("\"joinType\":25,\"userStatus\":1009}"));
		dj.requestJoinGroup("{\"callbackId\":\"j\",\"groupID\":\"3002\",\"groupType\":\"group\",\"joinType\":25}");
		String joined = answer(home, "j");
		assertTrue(joined, joined.contains("\"userStatus\":1009") && joined.contains("\"groupID\":\"3002\""));
		// The join must reach the server's store, not only the page's answer.
		assertTrue(server.store.groups.get("3002").members.contains("2001"));
	}

	@Test
	public void bridgeOpensScreensAndShowsPageErrors() throws InterruptedException {
		AppPrevFragment home = openHome();
		final DJJavascriptImplOriginal dj = bridge(home);

		// a group's space, asked on the bridge's own thread as the page asks; joining it there answers the page
		Thread page = new Thread(new Runnable() {
			@Override
			public void run() {
				dj.showGroup("{\"callbackId\":\"sg\",\"groupID\":\"3002\",\"groupName\":\"Sales team\"}");
			}
		});
		page.start();
		// join comes before idle, so the post to the main looper exists by the time the looper
		// runs.
		page.join();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult group = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(GroupActivity.class.getName(), group.intent.getComponent().getClassName());
		assertEquals("3002", group.intent.getStringExtra("groupID"));
		final GroupActivity space = Robolectric.buildActivity(GroupActivity.class, group.intent).setup().get();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return space.findViewById(R.id.topbar_right).isEnabled();
			}
		});
		space.findViewById(R.id.topbar_right).performClick();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(space).getResultCode() == GroupActivity.RESULT_GROUP_JOINED;
			}
		});
		// Robolectric does not pass results between activities by itself, so the result is handed
		// to main here. The page's answer only follows from it.
		shadowOf(main).receiveResult(group.intent, shadowOf(space).getResultCode(), null);
		assertTrue(answer(home, "sg").startsWith("javascript:web.callback(\"sg\",true,"));
		drainStarted();

		dj.showGroupSearch();
		started(GroupSearchActivity.class);
		dj.showGroupList();
		assertEquals("sm.menu.group", started(CommonActivity.class).getStringExtra("code"));
		dj.showProduct("{\"productID\":\"5002\"}");
		assertTrue(started(WebActivity.class).getStringExtra("web_url")
				.endsWith("/product/detail?productId=5002&companyID=1001&access_token=" + DJCacheUtil.readToken()));
		dj.showFeedDetail("{\"feedID\":\"5005\"}");
		Intent detail = started(DetailActivity.class);
		assertEquals("5005", detail.getStringExtra("feedID"));
		assertNotNull(detail.getSerializableExtra("mFeed"));

		// the page shows a topic tab first, then its writer opens the composer on that topic
		dj.requestFeed("{\"callbackId\":\"f\",\"isCache\":false,\"tagID\":\"100111\",\"tagName\":\"News\",\"page\":1,\"count\":10}");
		answer(home, "f");
		dj.createFeed("{\"tagID\":\"100111\"}");
		// The composer is started from another thread, so the test waits for it rather than
		// reading at once.
		startedSoon(NewActivity.class);

		// a script error of the page: toast now, the error view a second later
		dj.showPortalError("{\"error\":\"web is undefined\",\"code\":\"12\",\"file\":\"portal.js\"}");
		assertEquals("web is undefined; 12; portal.js", ShadowToast.getTextOfLatestToast());
		// Moving the clock one second runs the delayed error view; a plain idle would leave it
		// pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		visible(View.VISIBLE, home.notifyView, home.notifyErrorView);
	}

	@Test
	public void bridgeCallsBeforeAnyTopicTabOrForUnknownTopics() throws Exception {
		AppPrevFragment home = openHome();
		DJJavascriptImplOriginal dj = bridge(home);
		drainStarted();

		// the writer opens the composer before the page has shown a topic tab
		dj.createFeed("{\"tagID\":\"100111\"}");
		startedSoon(NewActivity.class);

		// the detail of a topic that the app does not know
		dj.showPortalDetail("{\"tagID\":\"999\",\"object\":{\"feedID\":\"5005\"}}");
		// For a topic the app does not know, only the toast appears.
		assertEquals(main.getString(R.string.new_ac_content_display_no), ShadowToast.getTextOfLatestToast());
		assertNull(started());

		// a custom main page, first without the cache flag; then from the cache, as the page asks
		dj.getCustomMainPage("{\"callbackId\":\"m\",\"communityID\":\"1001\",\"mobileMainPageID\":\"77\"}");
		String first = answer(home, "m");
		assertTrue(first, first.startsWith("javascript:web.callback(\"m\",true,") && first.contains("1001_77portal.html"));
		// A custom page's file name joins user 2001, community 1001 and page 77.
		File page = new File(web(home).getLastLoadDataWithBaseURL().baseUrl.substring("file://".length()), "2001_1001_77portal.html");
		server.store.communities.get("1001").cName = "Harbor Works Ltd";
		// With loadCache true the kept file must stay as it was, even though the server's name has
		// changed.
		dj.getCustomMainPage("{\"callbackId\":\"mc\",\"communityID\":\"1001\",\"loadCache\":true,\"mobileMainPageID\":\"77\"}");
		answer(home, "mc");
		assertTrue(new String(Files.readAllBytes(page.toPath()), "UTF-8").contains("<title>Harbor Works</title>"));
	}

	// ---- 4. the top bar

	@Test
	public void menuSwitchesCommunityAndRestartsMain() {
		// A second community with alice as a member. It is added before log-in, so the list shows
		// two rows.
		Store.Community pier = new Store.Community();
		pier.cID = "1002";
		pier.cName = "Pier Crew";
		pier.members.add("2001");
		server.store.communities.put(pier.cID, pier);
		AppPrevFragment home = openHome();

		home.button_menu.performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MCommunityActivity.class.getName(), intent.getComponent().getClassName());
		MCommunityActivity list = Robolectric.buildActivity(MCommunityActivity.class, intent).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.contacts_lv);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getAdapter().getCount() == 2;
			}
		});
		// Row 1 is the added community 1002. The view the adapter builds is clicked, as a tap
		// would do.
		rows.getAdapter().getView(1, null, rows).performClick();
		assertEquals("1002", DJCacheUtil.readCommunityID());
		assertTrue(list.isFinishing());
		// The list's result is handed to main by hand; main then starts again for the new
		// community.
		shadowOf(main).receiveResult(intent, shadowOf(list).getResultCode(), null);
		started(MainActivity.class);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void searchOpensAndScannerActsOnTheCodeOutsideTheExperienceState() throws Exception {
		AppPrevFragment home = openHome();
		assertEquals(View.VISIBLE, home.ll_search.getVisibility());
		home.ll_search.performClick();
		started(GlobalSearchActivity.class);
		// In the formal experience state, the scanner refuses with a toast and starts nothing.
		Configuration.setMISEXP(main, Configuration.ExpState.ExpStateFormal);
		home.scan.performClick();
		TextView hint = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.fw_toast_text);
		assertEquals(main.getString(R.string.prompt_nologin), hint.getText().toString());
		assertNull(started());
		// Puts the state back so the scanner opens for the rest of the test.
		Configuration.setMISEXP(main, Configuration.ExpState.ExpStateNo);

		drainStarted();
		home.scan.performClick();
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(QrcodeScanActivity.class.getName(), scan.getComponent().getClassName());
		QrcodeScanActivity scanner = Robolectric.buildActivity(QrcodeScanActivity.class, scan).setup().get();
		File dir = RuntimeEnvironment.getApplication().getCacheDir();

		// a sign-in code is not for the portal
		pick(scanner, QrPicture.write(new File(dir, "login.png"), "http://localhost:18765/qr/login?username=bob&password=bob123"));
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.getString(R.string.no_support_qrcode).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The scanner stays open after a code it does not support.
		assertFalse(scanner.isFinishing());

		// a group's code: the scanner hands it on to the join screen, which joins alice
		pick(scanner, QrPicture.write(new File(dir, "group.png"), "http://localhost:18765/qr/group?cID=1001&gID=3002"));
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return scanner.isFinishing();
			}
		});
		Intent result = shadowOf(scanner).getNextStartedActivityForResult().intent;
		assertEquals(QrcodeResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("3002", result.getStringExtra("joinGroupID"));
		QrcodeResultActivity join = Robolectric.buildActivity(QrcodeResultActivity.class, result).setup().get();
		join.findViewById(R.id.button_join).performClick();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return join.isFinishing();
			}
		});
		assertTrue(server.store.groups.get("3002").members.contains("2001"));
	}

	/** The user picks a picture in the scanner. */
	private static void pick(QrcodeScanActivity scanner, File picture) {
		scanner.findViewById(R.id.scan_pick).performClick();
		Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returns the picked file's URI as the system picker would.
		shadowOf(scanner).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}
}
