/*
 * Robolectric tests for DetailActivity, the feed detail: the rich page it loads, its two bottom
 * bars, praise and favourite against the server, the business-page membership gate, and each
 * share-sheet action. Each test starts a local EsnServer as alice in community 1001. open builds
 * the activity and keeps its controller, so a test can destroy it and check the "feed" broadcast
 * sent on leaving. choose drives the share sheet by hand and hands its result back to the detail;
 * forward builds on choose with the forward dialog and the scope picker. web reaches the system
 * WebView inside the XWalkView, whose loaded URLs and evaluated scripts the tests read.
 */
package com.cydetia.view.feed.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.esn.im.util.IMUserUtil;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.feed.FeedTestKit;
import com.cydetia.view.feed.service.UploadService;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.model.FeedMessageContent;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.webview.ui.WebActivity;
import com.cydetia.view.share.ui.ShareActivity;
import com.cydetia.view.share.ui.ShareUtils;
import com.cydetia.view.test.BackgroundWork;
import com.cydetia.view.test.TestSession;
import com.cydetia.view.test.Waits;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import server.EsnServer;
import server.Store;

/** The feed detail: the rich page, its bottom bar, praise, favourite, the business-page gate and the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class PushDetailFragmentTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private EsnServer server;
	/**
	 * Set by open and forward; tests call pause, stop and destroy on it to make the detail send
	 * its leaving broadcast.
	 */
	private ActivityController<DetailActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(app);
		TestSession.login("alice", "alice123");
		// the community that the main screen keeps before any feed is opened
		DJCacheUtil.keepCommunityID("1001");
	}

	@After
	public void tearDown() {
		BackgroundWork.settle();
		server.stop();
	}

	@Test
	public void detailLoadsTheRichPageWithCommentFavouriteAndPraise() {
		DetailActivity detail = open(FeedTestKit.feed("5005"), null);
		// The loaded URL is the rich detail URL for the feed and community with "&inApp=true"
		// appended.
		assertEquals(Configuration.getRichFeedDetailUrl(app, "5005", "1001") + "&inApp=true", shadowOf(web(detail)).getLastLoadedUrl());
		// the page shows once it has loaded (the load again, now with the page callbacks)
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.webView).getVisibility());
		// Callbacks are enabled first, then the same URL is loaded again and the looper idled so
		// the load finishes on the main thread.
		shadowOf(web(detail)).performSuccessfulPageLoadClientCallbacks();
		web(detail).loadUrl(shadowOf(web(detail)).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.webView).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.webProgressView).getVisibility());
		// Feed 5005 shows the first bottom bar, the one with the comment entry; the second bar
		// stays gone.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bottom).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.bottom2).getVisibility());

		detail.findViewById(R.id.bottom_comment_text).performClick();
		Intent comment = shadowOf(detail).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		// The comment screen opens with CATEGORY 0 and the same feed in "mFeed".
		assertEquals(0, comment.getIntExtra("CATEGORY", -1));
		assertEquals("5005", ((MFeed) comment.getSerializableExtra("mFeed")).getFeedID());
	}

	@Test
	public void byFeedIDTheFeedIsFetchedAndCommentsOffLeaveFavouriteAndPraise() {
		// Only the ID is given, so the detail fetches the feed itself; the URL is already built
		// from the ID before that fetch returns.
		final DetailActivity detail = FeedTestKit.openDetail(new Intent().putExtra("feedID", "5002")).get();
		assertEquals(Configuration.getRichFeedDetailUrl(app, "5002", "1001") + "&inApp=true", shadowOf(web(detail)).getLastLoadedUrl());
		// The second bar, without a comment entry, shows only once the fetched feed is known.
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.bottom2).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, detail.findViewById(R.id.bottom).getVisibility());
		// alice praised the push: the praise icon of the second bar is lit
		assertEquals(color(R.color.color_fc667f), ((TextView) detail.findViewById(R.id.bottom_praise_icon2)).getCurrentTextColor());
	}

	@Test
	public void praiseCountsAtOnceTheServerRecordsItAndUnpraiseTakesItBack() {
		final DetailActivity detail = open(FeedTestKit.feed("5005"), null);
		final TextView praise = (TextView) detail.findViewById(R.id.bottom_praise_icon);
		praise.performClick();
		// The colour changes at once, before the server has answered.
		assertEquals(color(R.color.color_fc667f), praise.getCurrentTextColor());
		// Waits until the page is told to add one praise; by then the server has recorded it.
		awaitScript(detail, "web.feedPraise(1);");
		// Newest praiser first: alice (2001) ahead of the two earlier ones.
		assertEquals("2001,2003,2002", FeedTestKit.actors(server, "5005", "praise"));

		praise.performClick();
		assertEquals(color(R.color.color_666666), praise.getCurrentTextColor());
		awaitScript(detail, "web.feedPraise(-1);");
		// Unpraise removes alice and leaves the earlier two in order.
		assertEquals("2003,2002", FeedTestKit.actors(server, "5005", "praise"));

		praise.performClick();
		awaitScript(detail, "web.feedPraise(1);");
		// leaving the page tells the lists: the feed with its new count, the user first
		controller.pause().stop().destroy();
		MFeed told = lastFeedBroadcast("feed_praise");
		// 3 is the two earlier praisers plus alice's third tap.
		assertEquals(3, told.getPraise().getCount());
		assertTrue(told.getPraise().isOperated());
		assertEquals("2001", told.getPraise().getPersonList().get(0).getPersonID());
	}

	@Test
	public void praiseRefusedByTheServerIsRolledBackWithAToast() throws Exception {
		// The feed is fetched before the delete, so the detail opens a copy the server no longer
		// has.
		MFeed feed = FeedTestKit.feed("5005");
		// the author deletes it meanwhile
		FeedTestKit.callAs(server, "2001", "/feed/delete?feedID=5005&communityID=1001");
		final DetailActivity detail = open(feed, null);
		final TextView praise = (TextView) detail.findViewById(R.id.bottom_praise_icon);
		praise.performClick();
		// The praise colour is applied at once, before the refusal arrives.
		assertEquals(color(R.color.color_fc667f), praise.getCurrentTextColor());
		final String failed = app.getString(R.string.push_detail_praise_failed);
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				return failed.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After the failure toast the icon returns to the unpraised colour.
		assertEquals(color(R.color.color_666666), praise.getCurrentTextColor());
		MFeed told = lastFeedBroadcast("feed_praise");
		// The broadcast carries the rolled-back state: count 2, not praised, 2003 first as before.
		assertEquals(2, told.getPraise().getCount());
		assertFalse(told.getPraise().isOperated());
		assertEquals("2003", told.getPraise().getPersonList().get(0).getPersonID());
	}

	@Test
	public void favouriteAndUnfavouriteTakeTheServersCount() throws Exception {
		MFeed blog = FeedTestKit.feed("5003");
		// Alice's copy holds 1 favourite; bob's favourite on the next line makes the server's 2.
		assertEquals(1, favourites(blog));
		// bob favourites it after alice's list was loaded
		FeedTestKit.callAs(server, "2002", "/favorite/add?objID=5003&objType=1&communityID=1001");
		final DetailActivity detail = open(blog, null);
		final TextView fav = (TextView) detail.findViewById(R.id.bottom_fav_icon);
		fav.performClick();
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				// The favourite colour is only applied once the server has answered.
				return fav.getCurrentTextColor() == color(R.color.color_ff8833);
			}
		});
		MFeed kept = ServiceFactory.getFeedService(app).find("5003", "1001");
		assertEquals(Integer.valueOf(1), kept.getCollStatus());
		// The kept count is the server's 3 (two plus alice), not alice's 1 plus one.
		assertEquals(3, favourites(kept));

		fav.performClick();
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				return fav.getCurrentTextColor() == color(R.color.color_666666);
			}
		});
		kept = ServiceFactory.getFeedService(app).find("5003", "1001");
		assertEquals(Integer.valueOf(0), kept.getCollStatus());
		// Unfavouriting leaves 2 on both the kept copy and the server.
		assertEquals(2, favourites(kept));
		assertEquals(2, ((Number) FeedTestKit.serverFeed(server, "5003").get("collectionNum")).intValue());
	}

	@Test
	public void businessPageMemberActsOnceItsStatusIsKnown() {
		// A business-page company ID is passed, and the page URL carries it as companyID.
		final DetailActivity detail = open(FeedTestKit.feed("5005"), "1001");
		assertTrue(shadowOf(web(detail)).getLastLoadedUrl().contains("companyID=1001"));
		detail.findViewById(R.id.bottom_praise_icon).performClick();
		// A tap before the membership status is known only shows the wait toast.
		assertEquals(app.getString(R.string.tips_network_waite), ShadowToast.getTextOfLatestToast());
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				// The status is cached under "sub_main_status"; "0" here lets the next tap act.
				return "0".equals(DJCacheUtil.read("sub_main_status"));
			}
		});
		// The early tap changed nothing on the server.
		assertEquals("2003,2002", FeedTestKit.actors(server, "5005", "praise"));

		detail.findViewById(R.id.bottom_praise_icon).performClick();
		awaitScript(detail, "web.feedPraise(1);");
		assertEquals("2001,2003,2002", FeedTestKit.actors(server, "5005", "praise"));
	}

	@Test
	public void businessPageNonMemberGetsTheJoinDialogAndAPendingOneTheAuditNote() {
		// Community 1009 lists only member 2002, so alice is not one of its members.
		Store.Community shop = new Store.Community();
		shop.cID = "1009";
		shop.members.add("2002");
		server.store.communities.put(shop.cID, shop);
		DetailActivity detail = open(FeedTestKit.feed("5003"), "1009");
		// The favourite tap starts the status lookup, which is cached as "1".
		detail.findViewById(R.id.bottom_fav_icon).performClick();
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(DJCacheUtil.read("sub_main_status"));
			}
		});
		// With status "1" a praise tap shows the join prompt instead of praising.
		detail.findViewById(R.id.bottom_praise_icon).performClick();
		AlertDialog join = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.visitor_join_prompt), shadowOf(join).getMessage().toString());
		assertEquals(app.getString(R.string.btn_join), join.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		// a join request sent from that dialog is kept as under review ("2")
		DJCacheUtil.keep("sub_main_status", "2");
		// With status "2" the comment tap shows the audit note and starts no screen.
		detail.findViewById(R.id.bottom_comment_text).performClick();
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.qrcode_by_audit), shadowOf(note).getMessage().toString());
		assertEquals(app.getString(R.string.processing_join_auditing), shadowOf(note).getTitle().toString());
		assertNull(shadowOf(detail).getNextStartedActivity());
		// After idling, the server's favourite count and praise list are as before: none of the
		// taps acted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, ((Number) FeedTestKit.serverFeed(server, "5003").get("collectionNum")).intValue());
		assertEquals("2005,2004,2003,2001", FeedTestKit.actors(server, "5003", "praise"));
	}

	@Test
	public void tipoffOpensTheReportPageForTheFeed() {
		DetailActivity detail = open(FeedTestKit.feed("5002"), null);
		// The tipoff item opens a WebActivity with category 14 whose URL names the feed and
		// message type 1.
		choose(detail, R.id.ll_tipoff);
		WebActivity report = TestSession.follow(WebActivity.class);
		assertEquals(14, report.getIntent().getIntExtra("category", 0));
		WebView page = (WebView) ((ViewGroup) report.findViewById(R.id.web_view)).getChildAt(0);
		assertEquals(Configuration.getWebUrl(app, R.string.url_gototipoff) + "?tipoffedMsgID=5002&tipoffedMsgType=1",
				shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void deleteRemovesTheOwnFeedAndTellsTheLists() {
		DetailActivity detail = open(FeedTestKit.feed("5005"), null);
		choose(detail, R.id.ll_delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.prompt_push_detail), shadowOf(confirm).getMessage().toString());
		// Confirming deletes on the server, then the detail finishes.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final Activity shown = detail;
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				return shown.isFinishing();
			}
		});
		assertNull(FeedTestKit.serverFeed(server, "5005"));
		// Destroying the detail is what sends the feed_delete broadcast, naming the deleted feed.
		controller.pause().stop().destroy();
		assertEquals("5005", lastFeedBroadcast("feed_delete").getFeedID());
	}

	@Test
	public void deleteIsRefusedInTheExperienceState() {
		// In this experience state delete shows no dialog, the detail stays open and the server
		// keeps the feed.
		Configuration.setMISEXP(app, Configuration.ExpState.ExpStateFormal);
		DetailActivity detail = open(FeedTestKit.feed("5005"), null);
		choose(detail, R.id.ll_delete);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(detail.isFinishing());
		assertNotNull(FeedTestKit.serverFeed(server, "5005"));
	}

	@Test
	public void forwardIntoAPrivateChatSendsTheFeedCard() {
		// Dialog item 1 leads to the person picker; result code 2 answers with persons keyed by
		// ID.
		DetailActivity detail = forward("5002", 1, 2, "{\"2002\":{\"pID\":\"2002\",\"pName\":\"Bob\"}}");
		String target = IMUserUtil.convertPIDToIMUserID("2002");
		List<Message> sent = RongIM.getInstance().getRongIMClient().getMessages(Conversation.ConversationType.PRIVATE, target);
		assertFalse(sent.isEmpty());
		// The last message of the private conversation is the feed card: extra is the feed ID,
		// title its rich title.
		FeedMessageContent card = (FeedMessageContent) sent.get(sent.size() - 1).getContent();
		assertEquals("5002", card.getExtra());
		assertEquals("<b>Our second office opens</b>", card.getTitle());
		// After sending, the detail opens the private conversation with bob's IM user ID.
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertTrue(chat.getDataString().contains("conversation/private"));
		assertTrue(chat.getDataString().contains("targetId=" + target));
	}

	@Test
	public void forwardOfAFeedWithoutRichTextIntoAGroupSendsItsAuthorAndText() {
		// Dialog item 2 and result code 3 choose group 3002.
		forward("5005", 2, 3, "{\"3002\":{\"gID\":\"3002\",\"gName\":\"Sales team\"}}");
		List<Message> sent = RongIM.getInstance().getRongIMClient().getMessages(Conversation.ConversationType.GROUP, "3002");
		FeedMessageContent card = (FeedMessageContent) sent.get(sent.size() - 1).getContent();
		// Without a rich title, the card takes the author's name as title and the feed text as
		// content.
		assertEquals("Alice Wang", card.getTitle());
		assertTrue(card.getContent().startsWith("Welcome to Harbor Works!"));
	}

	@Test
	public void refreshReloadsThePageTheWebViewIsOn() {
		DetailActivity detail = open(FeedTestKit.feed("5002"), null);
		String comments = Configuration.getRichFeedDetailUrl(app, "5002", "1001") + "#comments";
		// The history entry stands for the page having moved to #comments; refresh reloads that
		// URL, not the one first opened.
		shadowOf(web(detail)).pushEntryToHistory(comments);
		choose(detail, R.id.ll_refresh);
		assertEquals(comments, shadowOf(web(detail)).getLastLoadedUrl());
	}

	@Test
	public void instructionOpensTheComposerInInstructionMode() {
		DetailActivity detail = open(FeedTestKit.feed("5002"), null);
		choose(detail, R.id.ll_instructions);
		Intent composer = shadowOf(detail).getNextStartedActivity();
		assertEquals(NewActivity.class.getName(), composer.getComponent().getClassName());
		// The composer opens in instruction mode with the feed to instruct on.
		assertTrue(composer.getBooleanExtra("isInstructions", false));
		assertEquals("5002", ((MFeed) composer.getSerializableExtra("mFeed")).getFeedID());
	}

	@Test
	public void recommendGoesToTheUploadService() {
		DetailActivity detail = open(FeedTestKit.feed("5002"), null);
		choose(detail, R.id.ll_recommend);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.message_recommend), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent task = shadowOf(detail).getNextStartedService();
		assertEquals(UploadService.class.getName(), task.getComponent().getClassName());
		// Recommend starts UploadService with messageType 3 and the feed.
		assertEquals(3, task.getIntExtra("messageType", -1));
		assertEquals("5002", ((MFeed) task.getSerializableExtra("mFeed")).getFeedID());
	}

	// ---- helpers

	private DetailActivity open(MFeed feed, String subMainPageCompanyID) {
		// Null subMainPageCompanyID opens a plain detail, with no business-page gate.
		controller = FeedTestKit.openDetail(new Intent().putExtra("mFeed", feed).putExtra("subMainPageCompanyID", subMainPageCompanyID));
		return controller.get();
	}

	/** Waits until the detail page is told to run the script. */
	private static void awaitScript(final DetailActivity detail, final String script) {
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				// Matches only the last script the WebView evaluated, so an earlier script cannot
				// satisfy the wait.
				return script.equals(shadowOf(web(detail)).getLastEvaluatedJavascript());
			}
		});
	}

	/** The system web view inside the detail's XWalkView. */
	private static WebView web(DetailActivity detail) {
		// The XWalkView's first child is the system WebView the shadows inspect.
		return (WebView) ((ViewGroup) detail.findViewById(R.id.webView)).getChildAt(0);
	}

	/** The favourite count the feed holds (collectionNum, which the app only sets). */
	private static int favourites(MFeed feed) {
		// Serialises the feed with JSONUtil and reads collectionNum from the JSON.
		return new JsonParser().parse(JSONUtil.toJSON(feed)).getAsJsonObject().get("collectionNum").getAsInt();
	}

	private int color(int res) {
		// Resolved to a colour value so it can be compared with getCurrentTextColor.
		return app.getResources().getColor(res);
	}

	/** The feed of the last "feed" broadcast, which must name the type. */
	private static MFeed lastFeedBroadcast(String type) {
		Intent told = FeedTestKit.lastBroadcast("feed");
		// With no broadcast at all, told is null and the test fails here.
		assertTrue(((List<?>) told.getSerializableExtra("type")).contains(type));
		return (MFeed) told.getSerializableExtra("feed");
	}

	/**
	 * Forwards the feed from its detail: the sheet's forward item, the dialog's choice, then the
	 * picker's answer (code 2 persons, 3 groups, as ScopeOptionActivity answers).
	 */
	private DetailActivity forward(String feedID, int choice, int resultCode, String chosen) {
		DetailActivity detail = open(FeedTestKit.feed(feedID), null);
		choose(detail, R.id.ll_forward);
		// Item 1 is the person choice and item 2 the group choice, as the forward tests pass them.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		// The choice must open ScopeOptionActivity; its answer is handed straight back with the
		// given code.
		assertEquals(ScopeOptionActivity.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(detail).receiveResult(pick.intent, resultCode, new Intent().putExtra("result", chosen));
		return detail;
	}

	/** Opens the share sheet from the top bar, taps the item and hands its answer back to the detail. */
	private static void choose(DetailActivity detail, int item) {
		detail.findViewById(R.id.topbar_right).performClick();
		// The top bar's right button opens the share sheet for a result under REQUEST_SHARE.
		ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(ShareUtils.REQUEST_SHARE, request.requestCode);
		FeedTestKit.drainStarted();
		// The sheet is built by hand from the request intent, because Robolectric records started
		// activities without running them.
		ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, request.intent).setup().get();
		assertTrue(sheet.findViewById(item).isShown());
		sheet.findViewById(item).performClick();
		// Tapping an item finishes the sheet with its result set.
		assertTrue(sheet.isFinishing());
		// The sheet's result code and intent go back to the detail as its activity result.
		shadowOf(detail).receiveResult(request.intent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
	}
}
