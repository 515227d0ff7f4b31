/*
 * Robolectric tests of the share sheet that ShareUtils opens, reached the way a user reaches it
 * and driven directly. The detail-page tests follow one path: the page's share button starts
 * ShareActivity for a result with REQUEST_SHARE, the sheet is built from that intent, and the
 * sheet's result code and intent are passed back to the page through receiveResult. The remaining
 * tests call ShareUtils with a given menu list or a patched app code, or call WXShare with its api
 * field replaced. Because WXShare.shareListener and ShareManager.bitmap are static and outlive a
 * test, tearDown resets both.
 */
package com.cydetia.view.share.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cydetia.android.base.util.JSONUtil;

import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.feed.ui.DetailActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.htcd.wxapi.WXEntryActivity;
import com.cydetia.view.other.component.webview.model.js.JSShowOptMenuParam;
import com.cydetia.view.other.component.webview.ui.WebActivity;
import com.cydetia.view.other.listener.StartActivityForResultDelegate;
import com.cydetia.view.other.util.PhoneUtil;
import com.cydetia.view.share.ShareManager;
import com.cydetia.view.share.model.ShareMessage;
import com.cydetia.view.share.platform.WXShare;
import com.cydetia.view.test.BackgroundWork;
import com.cydetia.view.test.TestSession;
import com.cydetia.view.test.Waits;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xwalk.core.XWalkView;

import java.util.Map;
import java.util.concurrent.Callable;

import server.EsnServer;
import server.FeedApi;
import server.PortalApi;

/** The share sheet of the feed detail page and the shares it starts, as the user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

	private EsnServer server;

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(RuntimeEnvironment.getApplication());
		// Login comes after the server starts; person 2001 is logged in, which decides ownership
		// in the delete and tip-off tests.
		TestSession.login("alice", "alice123");
	}

	@After
	public void tearDown() {
		BackgroundWork.settle();
		// Static share state is cleared here, so a listener or bitmap left by one test cannot
		// affect another.
		WXShare.shareListener = null;
		ShareManager.bitmap = null;
		server.stop();
	}

	@Test
	public void shareButtonOpensSheetAndActionGoesToDetailPage() {
		// A feed by 2002, who is not the logged-in member, makes the sheet offer tip-off rather
		// than delete.
		DetailActivity detail = openDetail(feedBy("2002"));
		// A one-element array lets openSheet hand back the request it captured along with the
		// sheet it returns.
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		ShareActivity sheet = openSheet(detail, started);

		// the detail page allows forward, refresh and recommend; tip-off for another's feed; no delete
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.ll_forward).getVisibility());
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.ll_refresh).getVisibility());
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.ll_recommend).getVisibility());
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.ll_tipoff).getVisibility());
		assertEquals(View.GONE, sheet.findViewById(R.id.ll_delete).getVisibility());
		assertEquals(View.GONE, sheet.findViewById(R.id.ll_browser).getVisibility());
		// The platform strip holds two entries for the detail page.
		assertEquals(2, ((ViewGroup) sheet.findViewById(R.id.platform_ll)).getChildCount());

		sheet.findViewById(R.id.ll_tipoff).performClick();
		// Tip-off finishes the sheet with RESULT_TIPOFF as its result code.
		assertTrue(sheet.isFinishing());
		assertEquals(ShareUtils.RESULT_TIPOFF, shadowOf(sheet).getResultCode());

		// the answer reaches the detail page: a tip-off opens the report form for this feed
		shadowOf(detail).receiveResult(started[0].intent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
		Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), report.getComponent().getClassName());
		// The tip-off report form opens as a web screen of category 14.
		assertEquals(14, report.getIntExtra("category", 0));
	}

	@Test
	public void ownFeedOffersDeleteInsteadOfTipoff() {
		// The logged-in member, 2001, is the author here, so delete replaces tip-off.
		ShareActivity sheet = openSheet(openDetail(feedBy("2001")), new ShadowActivity.IntentForResult[1]);
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.ll_delete).getVisibility());
		assertEquals(View.GONE, sheet.findViewById(R.id.ll_tipoff).getVisibility());
		sheet.findViewById(R.id.ll_delete).performClick();
		assertEquals(ShareUtils.RESULT_DELETE, shadowOf(sheet).getResultCode());
	}

	@Test
	public void uninstalledPlatformKeepsSheetOpenAndCancelReportsNothing() {
		DetailActivity detail = openDetail(feedBy("2002"));
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		ShareActivity sheet = openSheet(detail, started);

		((ViewGroup) sheet.findViewById(R.id.platform_ll)).getChildAt(0).performClick();
		assertFalse(sheet.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(sheet.getString(R.string.share_uninstalled)));

		sheet.findViewById(R.id.share_cancel).performClick();
		assertTrue(sheet.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(sheet).getResultCode());
		// The queue is cleared first, so a null read afterward means the cancel result started
		// nothing.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		shadowOf(detail).receiveResult(started[0].intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void pickedPlatformSharesFeedAndWeChatSuccessIsRecorded() {
		MFeed feed = feedBy("2002");
		String feedID = feed.getFeedID();
		DetailActivity detail = openDetail(feed);
		// the detail page declares its share parameters to the app (cydetiaAppParamJson)
		WebView web = (WebView) ((XWalkView) detail.findViewById(R.id.webView)).getChildAt(0);
		XWalkView.JavascriptBridge injs = (XWalkView.JavascriptBridge) shadowOf(web).getJavascriptInterface("injs");
		injs.xwalkInvoke("getWebParam", "[\"{\\\"pageID\\\":\\\"feed-" + feedID + "\\\",\\\"pageType\\\":\\\"feed\\\",\\\"preview\\\":false}\"]");

		// the sheet's platform answer: WeChat is not installed, so the share fails
		detail.findViewById(R.id.topbar_right).performClick();
		// The sheet is not built here; result code 1 with a WeChat-session platform extra is what
		// the page receives when a platform is picked.
		ShadowActivity.IntentForResult sheetIntent = shadowOf(detail).getNextStartedActivityForResult();
		Intent picked = new Intent().putExtra("platform", ShareManager.PLATFORM_WX_SESSION);
		shadowOf(detail).receiveResult(sheetIntent.intent, 1, picked);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// With WeChat not installed, the attempt ends with the share-failed toast.
		assertEquals(detail.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());

		// WeChat reports a success to WXEntryActivity
		ShadowLog.clear();
		// A response of type 2 with ERR_OK delivered to the entry screen produces the success
		// toast and the "event Share Wechat" log line.
		Robolectric.buildActivity(WXEntryActivity.class, respIntent(2, BaseResp.ErrCode.ERR_OK)).setup();
		assertEquals(detail.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
		assertTrue(logged("event Share Wechat"));
		// the forward is recorded on the server for this page and platform, by alice
		final PortalApi portal = PortalApi.of(server);
		// The forward is posted in the background, so the test waits for the server's list to fill
		// before reading its first entry.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !portal.forwards().isEmpty();
			}
		});
		Map<String, Object> forward = portal.forwards().get(0);
		assertEquals("feed-" + feedID, forward.get("pageID"));
		assertEquals("feed", forward.get("pageType"));
		assertEquals("Wechat", forward.get("forwardType"));
		assertEquals("2001", forward.get("personID"));
	}

	@Test
	public void weChatMomentsGetsThePageWithTitleDescriptionAndThumbnail() {
		final SendMessageToWX.Req[] sent = new SendMessageToWX.Req[1];
		// The second argument true selects the moments scene, which the assert on WXSceneTimeline
		// checks.
		WXShare moments = new WXShare(RuntimeEnvironment.getApplication(), true);
		// WeChat present: the stand-in has none, so this API takes the request in its place
		ReflectionHelpers.setField(moments, "api", new IWXAPI() {
			public boolean isWXAppInstalled() {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				sent[0] = (SendMessageToWX.Req) req;
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}
		});
		// A 400 by 300 bitmap in ShareManager is the source of the thumbnail, which must come out
		// as non-empty thumbData.
		ShareManager.bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		ShareMessage message = new ShareMessage();
		message.setUrl("http://localhost:18765/rich?feedID=9");
		message.setTitle("Our second office opens");
		message.setDescription("From June");
		moments.share(message, null);

		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent[0].scene);
		assertEquals("http://localhost:18765/rich?feedID=9", ((WXWebpageObject) sent[0].message.mediaObject).webpageUrl);
		assertEquals("Our second office opens", sent[0].message.title);
		assertEquals("From June", sent[0].message.description);
		assertTrue(sent[0].message.thumbData.length > 0);
	}

	/** The sheet that ShareUtils opens for a page with this menu list. */
	private static ShareActivity sheet(ShareUtils utils, String optList) {
		// The delegate records the intent instead of starting anything, so showShare has to call
		// it before returning or started[0] is null. The list is wrapped as {"optList": list} and
		// parsed into the menu parameter.
		final Intent[] started = new Intent[1];
		utils.showShare(new StartActivityForResultDelegate() {
			@Override
			public void startActivityForResult(Intent intent, int requestCode) {
				started[0] = intent;
			}
		}, JSONUtil.parseJSON("{\"optList\":" + optList + "}", JSShowOptMenuParam.class));
		return Robolectric.buildActivity(ShareActivity.class, started[0]).setup().get();
	}

	@Test
	public void pageMenuListDecidesPlatformsAndActions() {
		ShareUtils utils = new ShareUtils(RuntimeEnvironment.getApplication());
		utils.isSupportForward = true;
		utils.isSupportRecommend = true;
		// Forward and recommend are supported, but the list names only the timeline platform and
		// refresh, so only refresh shows among the actions.
		ShareActivity sheet = sheet(utils, "[\"menuItem:share:timeline\",\"menuItem:refresh\"]");

		ViewGroup platforms = (ViewGroup) sheet.findViewById(R.id.platform_ll);
		assertEquals(1, platforms.getChildCount());
		assertEquals(sheet.getString(R.string.share_wx_timeline),
				((TextView) platforms.getChildAt(0).findViewById(R.id.adapter_shareitem_tv)).getText().toString());
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.ll_refresh).getVisibility());
		assertEquals(View.GONE, sheet.findViewById(R.id.ll_forward).getVisibility());
		assertEquals(View.GONE, sheet.findViewById(R.id.ll_recommend).getVisibility());
		assertEquals(View.GONE, sheet.findViewById(R.id.ll_tipoff).getVisibility());
	}

	@Test
	public void pageWithoutOperationsKeepsDeleteAndLosesTheRowOnce() {
		String shareOnly = "[\"menuItem:share:timeline\"]";
		ShareUtils utils = new ShareUtils(RuntimeEnvironment.getApplication());
		// As the author, the sheet keeps the operations row and delete even though the list offers
		// no operations.
		utils.isMe = true;
		ShareActivity sheet = sheet(utils, shareOnly);
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.operate_more).getVisibility());
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.ll_delete).getVisibility());

		// without an operation the sheet keeps the platform strip and cancel (100dp + 55dp)
		int kept = PhoneUtil.dip2px(sheet, 210) - PhoneUtil.dip2px(sheet, 55);
		utils = new ShareUtils(RuntimeEnvironment.getApplication());
		sheet = sheet(utils, shareOnly);
		assertEquals(View.GONE, sheet.findViewById(R.id.operate_more).getVisibility());
		assertEquals(kept, sheet.findViewById(R.id.inside).getLayoutParams().height);
		// With tip-off also off, the height must stay the same, so the row is taken away only
		// once.
		utils.isSupportTipoff = false;
		assertEquals(kept, sheet(utils, shareOnly).findViewById(R.id.inside).getLayoutParams().height);
	}

	@Test
	public void sharedLinkLosesTokenOnlyForAppCode128() {
		String link = "http://localhost:18765/rich?feedID=9&access_token=t0k&companyID=1001";
		// Under app code 100 the link is shared unchanged. Under 128, "&access_token=t0k" is
		// removed together with its leading ampersand, and the parameters on either side stay as
		// they were.
		assertEquals(link, sharedUrl("100", link));
		assertEquals("http://localhost:18765/rich?feedID=9&companyID=1001", sharedUrl("128", link));
	}

	/** The URL of a message after ShareUtils has shared it on WeChat in a build of that app code. */
	private static String sharedUrl(final String appCode, String url) {
		Context app = RuntimeEnvironment.getApplication();
		final Resources base = app.getResources();
		Context build = new ContextWrapper(app) {
			// Only the app_code string is replaced; every other resource read goes to the
			// application's own resources.
			private final Resources patched = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
				@Override
				public String getString(int id) {
					return id == R.string.app_code ? appCode : super.getString(id);
				}
			};

			@Override
			public Resources getResources() {
				return patched;
			}
		};
		final ShareMessage message = new ShareMessage();
		message.setUrl(url);
		ShareUtils utils = new ShareUtils(build);
		// When ShareUtils asks for the message, the listener replies at once with the message, so
		// the share has run by the time onActivityResult returns.
		utils.setShareListenr(new ShareUtils.IShare() {
			@Override
			public void shareOperate(int rsCode) {
			}

			@Override
			public void getShareMessage(ShareUtils shareUtils, int platform) {
				shareUtils.shareMessage(null, message);
			}

			@Override
			public void getShareMessageForWeb(ShareUtils shareUtils, int platform, JSShowOptMenuParam menuParam) {
			}
		});
		// This is the same result a platform pick in the sheet delivers; the share changes the
		// message's URL in place, so getUrl afterward shows the shared link.
		utils.onActivityResult(ShareUtils.REQUEST_SHARE, 1, new Intent().putExtra("platform", ShareManager.PLATFORM_WX_SESSION));
		return message.getUrl();
	}

	/** The intent by which WeChat hands a share response (command 2) to the app's entry screen. */
	private static Intent respIntent(final int type, int errCode) {
		// Only getType is overridden; toBundle writes the type and the error code into the extras
		// that the entry screen reads.
		BaseResp resp = new BaseResp() {
			@Override
			public int getType() {
				return type;
			}
		};
		resp.errCode = errCode;
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras);
	}

	private static boolean logged(String text) {
		// Scans every captured log entry for the text as a substring, skipping entries with a null
		// message.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg != null && item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** The feed list's newest feed by that author, as the app parses it. */
	private MFeed feedBy(String authorID) {
		// Each feed from community 1001 is turned into JSON and parsed back into MFeed, so the
		// test works on the same model the app gets; the first match in the server's order is
		// returned.
		for (Map<String, Object> feed : FeedApi.of(server).feeds("1001")) {
			MFeed parsed = JSONUtil.parseJSON(JSONUtil.toJSON(feed), MFeed.class);
			if (authorID.equals(parsed.getAuthor().getAuthID())) {
				return parsed;
			}
		}
		throw new AssertionError("no feed by " + authorID);
	}

	/** The detail page of a feed as a tap on its card in the feed list opens it (extra mFeed). */
	private DetailActivity openDetail(MFeed feed) {
		// The feed goes in the "mFeed" extra, the one the detail page reads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("mFeed", feed);
		return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
	}

	/** Taps the detail page's share button and opens the sheet it starts. */
	private static ShareActivity openSheet(DetailActivity detail, ShadowActivity.IntentForResult[] started) {
		detail.findViewById(R.id.topbar_right).performClick();
		started[0] = shadowOf(detail).getNextStartedActivityForResult();
		// The request code has to be REQUEST_SHARE, since that is the code the page's result
		// handling expects.
		assertEquals(ShareUtils.REQUEST_SHARE, started[0].requestCode);
		return Robolectric.buildActivity(ShareActivity.class, started[0].intent).setup().get();
	}
}
