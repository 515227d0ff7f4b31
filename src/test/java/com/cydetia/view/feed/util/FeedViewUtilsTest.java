/*
 * Drives the feed stream against a local EsnServer that is started for each test, with the session
 * logged in as alice. Each test opens the feed tab through FeedTestKit and finds a card by its
 * feed ID. It then taps one part of the card, builds the screen that tap started with
 * TestSession.follow, and checks the extras that screen was handed. Feeds 5001 and 5005 come from
 * the server's seeded store. The picture and trial-form tests first post their own feed and take
 * its ID from the head of FeedTestKit.feedIDs.
 */
package com.cydetia.view.feed.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.mobile.esn.model.attachment.MAttachment;
import com.cydetia.mobile.esn.model.feed.MLocation;
import com.cydetia.view.feed.FeedTestKit;
import com.cydetia.view.feed.ui.ComposeSupport;
import com.cydetia.view.feed.ui.MapViewActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.ui.MainActivity;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.attach.FileActivity;
import com.cydetia.view.other.component.attach.ImageActivity;
import com.cydetia.view.other.component.webview.ui.WebActivity;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.test.BackgroundWork;
import com.cydetia.view.test.TestSession;
import com.cydetia.view.test.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

import server.EsnServer;

/** The parts of a feed card in the stream: pictures, web / form cards, attachments and locations open their screens. */
@RunWith(RobolectricTestRunner.class)
public class FeedViewUtilsTest {

	/**
	 * Replaced in every setUp and stopped in tearDown; the read check in the first test also asks
	 * it which actors marked a feed read.
	 */
	private EsnServer server;

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(RuntimeEnvironment.getApplication());
		// Logs in only once the server is up; the read check below expects alice's person ID,
		// 2001, at the head of the read actors.
		TestSession.login("alice", "alice123");
	}

	@After
	public void tearDown() {
		// Settling comes before the stop so queued background tasks can run out while the server
		// still answers them.
		BackgroundWork.settle();
		server.stop();
	}

	@Test
	public void webAttachmentAndLocationPartsOpenTheirScreens() {
		// Opens the main screen on its feed tab; each card is a row of feed_lv.
		MainActivity main = FeedTestKit.openFeedTab();
		ListView list = (ListView) main.findViewById(R.id.feed_lv);

		// david's survey: a form card
		View form = ((ViewGroup) FeedTestKit.card(list, "5001").findViewById(R.id.form_ll)).getChildAt(0);
		// The first child of form_ll is the form card, and it must be visible before tapping it
		// proves anything.
		assertEquals(View.VISIBLE, form.getVisibility());
		form.performClick();
		// Gives the WebActivity the tap started, built so that its intent extras can be read.
		WebActivity web = TestSession.follow(WebActivity.class);
		// The form's relative URL is passed as web_url, with category 11 and the tapped feed's ID
		// as sourceID.
		assertEquals("/form/show?formID=canteen", web.getIntent().getStringExtra("web_url"));
		assertEquals(11, web.getIntent().getIntExtra("category", 0));
		assertEquals("5001", web.getIntent().getStringExtra("sourceID"));

		// alice's welcome: one file and one place
		View card = FeedTestKit.card(list, "5005");
		View file = ((ViewGroup) card.findViewById(R.id.attachment_ll)).getChildAt(0);
		assertEquals("Meetup agenda.pdf", ((TextView) file.findViewById(R.id.attach_name)).getText().toString());
		// The second attachment child exists but is GONE, so a card with a single file shows just
		// one row.
		assertEquals(View.GONE, ((ViewGroup) card.findViewById(R.id.attachment_ll)).getChildAt(1).getVisibility());
		file.performClick();
		FileActivity opened = TestSession.follow(FileActivity.class);
		// The whole MAttachment travels as a serializable extra, and the community ID 1001 goes
		// along as an extra of its own.
		MAttachment attachment = (MAttachment) opened.getIntent().getSerializableExtra("mAttachment");
		assertEquals("seed-file-7002", attachment.getFileID());
		assertEquals("pdf", attachment.getFileSuffix());
		assertEquals("1001", opened.getIntent().getStringExtra("communityID"));
		assertEquals("Meetup agenda.pdf", ((TextView) opened.findViewById(R.id.file_name)).getText().toString());

		View place = ((ViewGroup) card.findViewById(R.id.location_ll)).getChildAt(0);
		assertEquals("Harbor Works HQ", ((TextView) place.findViewById(R.id.loc_name)).getText().toString());
		// The read-only location layout is the one shown on a stream card.
		assertEquals(View.VISIBLE, place.findViewById(R.id.unEditLocation_ll).getVisibility());
		place.performClick();
		MapViewActivity map = TestSession.follow(MapViewActivity.class);
		// The MLocation itself is the extra, and the map screen shows its address in map_address.
		assertEquals("88 Harbor Road", ((MLocation) map.getIntent().getSerializableExtra("location")).getAddr());
		assertEquals("88 Harbor Road", ((TextView) map.findViewById(R.id.map_address)).getText().toString());
		// No further activity was queued after the map, so the place tap opened exactly one
		// screen.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
		// the taps marked the welcome read: the server's answer is kept with the feed
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				// Polls because the read mark arrives after the taps, not with them; it looks up
				// the kept feed 5005 of community 1001 each time.
				return ServiceFactory.getFeedService(RuntimeEnvironment.getApplication()).find("5005", "1001").getRead().isOperated();
			}
		});
		// The trailing comma keeps a longer ID such as 20010 from passing as alice.
		assertTrue(FeedTestKit.actors(server, "5005", "read").startsWith("2001,"));
	}

	@Test
	public void tappedPictureOpensTheViewerOnIt() throws Exception {
		// Reports external storage as mounted for the rest of this test, before any picture is
		// posted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Keeps 1001 as the current community before anything is posted.
		DJCacheUtil.keepCommunityID("1001");
		// Posts a feed with this text and two pictures, so the viewer below can show 2/2.
		ComposeSupport.postFeed("Harbor at dawn", 2);

		ListView list = (ListView) FeedTestKit.openFeedTab().findViewById(R.id.feed_lv);
		// The newest feed heads the list, so the first of the comma-separated IDs is the one just
		// posted.
		String feedID = FeedTestKit.feedIDs(list).split(",")[0];
		((ViewGroup) FeedTestKit.card(list, feedID).findViewById(R.id.pics_ll)).getChildAt(1).performClick();
		// The tap above was on child 1 of pics_ll, the second picture.
		ImageActivity viewer = TestSession.follow(ImageActivity.class);
		assertEquals(1, viewer.getIntent().getIntExtra("position", -1));
		List<?> pics = (List<?>) viewer.getIntent().getSerializableExtra("pics");
		// The picture at the tapped index must be the feed's own second picture, compared by file
		// ID.
		assertEquals(FeedTestKit.feed(feedID).getPics().get(1).getFileID(), ((MAttachment) pics.get(1)).getFileID());
		// The counter is one-based: position 1 out of two pictures reads 2/2.
		assertEquals("2/2", ((TextView) viewer.findViewById(R.id.image_num)).getText().toString());
	}

	@Test
	public void formRowReusedAfterATrialDrawsTheSurveyIconAtItsOwnSize() throws Exception {
		// User 2005 posts a trial feed with one web entry of type 2 that points at a form, and it
		// becomes the newest card.
		FeedTestKit.callAs(server, "2005", "/feed/insert?communityID=1001&feed=" + URLEncoder.encode(
				"{\"content\":\"Try the quiz\",\"webs\":[{\"type\":2,\"url\":\"/form/show?formID=quiz\"}]}", "UTF-8"));
		ListView list = (ListView) FeedTestKit.openFeedTab().findViewById(R.id.feed_lv);
		String trialID = FeedTestKit.feedIDs(list).split(",")[0];
		// The survey's icon text size is the reference; the trial card's icon must be drawn
		// larger.
		float survey = formIcon(FeedTestKit.card(list, "5001")).getTextSize();
		View row = FeedTestKit.card(list, trialID);
		assertTrue(formIcon(row).getTextSize() > survey);
		// the trial's row, with its large icon, now shows david's survey
		row = list.getAdapter().getView(FeedTestKit.position(list, "5001"), row, list);
		// getView above was handed the trial's row as its convertView for survey 5001, so the icon
		// size must be set again rather than kept from the trial; the delta of 0 asks for exact
		// equality.
		assertEquals(survey, formIcon(row).getTextSize(), 0);
	}

	/**
	 * Reaches the form_image text view inside the first form card of a feed row.
	 */
	private static TextView formIcon(View card) {
		return (TextView) ((ViewGroup) card.findViewById(R.id.form_ll)).getChildAt(0).findViewById(R.id.form_image);
	}
}
