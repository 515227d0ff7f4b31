/*
 * Opens MainActivity under Robolectric as alice against an in-process EsnServer, then switches to
 * the fourth tab to check the Me page. It covers the person card, the menu rows from the server's
 * page layout, the page's top bar, and changing the avatar from album pick through crop to upload.
 * Rows are found by asking the list adapter for every view between headers and footers. Started
 * activities are drained from both the activity and application queues, so later assertions see
 * only what a tap starts.
 */
package com.cydetia.view.me.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.mobile.esn.im.util.IMUserUtil;
import com.cydetia.view.feed.model.UploadBean;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.util.SyQiYuManager;
import com.cydetia.view.main.ui.MainActivity;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.net.UrlUtil;
import com.cydetia.view.other.db.UploadDao;
import com.cydetia.view.setting.ui.SettingActivity;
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
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;
import server.ContactApi;
import server.EsnServer;
import server.UploadApi;

/** The Me tab: the card and the menus of the server's page layout, the top bar, and changing the avatar. */
@RunWith(RobolectricTestRunner.class)
public class PersonFragmentTest {

	private EsnServer server;
	/**
	 * Main screen from the latest openMe call; drainStarted and the tests read its shadow.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(RuntimeEnvironment.getApplication());
		TestSession.login("alice", "alice123");
	}

	@After
	public void tearDown() {
		BackgroundWork.settle();
		server.stop();
	}

	/** Opens the main screen and taps its Me tab; answers the page's list. */
	private ListView openMe() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final LinearLayout tabs = (LinearLayout) main.findViewById(R.id.main_tabs);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The tab bar fills in asynchronously; once it has four children, index 3 is the
				// Me tab tapped next.
				return tabs.getChildCount() == 4;
			}
		});
		tabs.getChildAt(3).performClick();
		return (ListView) main.findViewById(R.id.listView);
	}

	/** Waits for the menu rows of the layout and for the person info (the level) that fills in their counts. */
	private static void waitForMenus(final ListView list) {
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(list, "My feeds") != null && "Lv1".equals(text(list, R.id.person_level));
			}
		});
	}

	/** The menu row with the title, as the list draws it; null when there is none. */
	private static View row(ListView list, String title) {
		int headers = list.getHeaderViewsCount();
		// Adapter positions run headers first, so the loop starts after the headers and stops
		// before the footers. getView gets no convertView, so each row is built from the current
		// data.
		for (int i = headers; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows whose me_item_ll is hidden are skipped, so a title that sits only in a hidden
			// row counts as absent.
			if (row.findViewById(R.id.me_item_ll).getVisibility() == View.VISIBLE && title.equals(text(row, R.id.me_item_title))) {
				return row;
			}
		}
		return null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Opens the Me tab, waits for its menus and background work, and drops what that started. */
	private void openMeSettled() {
		waitForMenus(openMe());
		BackgroundWork.settle();
		drainStarted();
	}

	private void drainStarted() {
		// Empty loops: each call removes one entry, so they run until both the activity's
		// for-result queue and the application's start queue are empty.
		while (shadowOf(main).getNextStartedActivityForResult() != null) {
		}
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	@Test
	public void mePageShowsTheCardAndTheServerMenusWithTheSendQueueCount() {
		UploadBean failed = new UploadBean();
		failed.messageType = "0";
		failed.messageJson = "{\"feedID\":\"f1\",\"communityID\":\"1001\"}";
		// One failed upload row for 2001 is what makes the Send queue count read "1" below.
		new UploadDao(RuntimeEnvironment.getApplication()).insertToUpload("2001", failed, UploadDao.STATUS_FAILED);

		ListView list = openMe();
		waitForMenus(list);
		assertEquals("Alice Wang", text(main.getWindow().getDecorView(), R.id.person_name));
		assertEquals("Lv1", text(main.getWindow().getDecorView(), R.id.person_level));
		assertEquals("1", text(row(list, "Send queue"), R.id.me_item_count));
		assertNotNull(row(list, "My feeds"));
		assertNotNull(row(list, "Favorites"));
		assertNotNull(row(list, "Customer service"));
		// the toolbar row of the layout
		assertEquals("Address book", text(main.findViewById(R.id.ll_operate_views), R.id.operate_text));

		drainStarted();
		// The queues were drained just before, so the next started entry is the one this tap
		// starts.
		row(list, "My feeds").performClick();
		Intent feeds = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MyFeedActivity.class.getName(), feeds.getComponent().getClassName());
		assertEquals("My feeds", feeds.getStringExtra("show_title"));

		// the page's own top bar (fragment_me), not the host's
		((View) list.getParent()).findViewById(R.id.topbar_right).performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// opened again, the page shows the kept layout before the server answers
		main.finish();
		list = openMe();
		assertNotNull(row(list, "My feeds"));
	}

	@Test
	public void theServersStandardCardReplacesTheKeptLayoutsOtherCard() throws Exception {
		// kept from an earlier visit to community 1001, with the ALS card
		DJCacheUtil.keepCommunityID("1001");
		// The kept layout is written at the path Configuration gives, before the page opens, and
		// holds only the ALS card row.
		FileWriter kept = new FileWriter(Configuration.getPersonalSourceFilePath(RuntimeEnvironment.getApplication()));
		kept.write("{\"portalRowList\":[{\"portalRowType\":\"PERSONAL_SPACE_CARD_ALS\"}]}");
		kept.close();
		ListView list = openMe();
		// the person info fills the standard card of the server's layout
		waitForMenus(list);
		assertEquals("Alice Wang", text(main.getWindow().getDecorView(), R.id.person_name));
	}

	@Test
	public void changingTheAvatarUploadsAndRegistersItAndHandsItOn() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The avatar address and IM id are computed first, and the served avatar bytes are read
		// now so the change can be shown later.
		String avatarUrl = UrlUtil.getPersonAvatarUrl("2001", "1");
		String imUser = IMUserUtil.convertPIDToIMUserID("2001");
		// The right avatar is cleared and the IM cache given a different name, so the wait and the
		// assertions below pass only once the page hands the new avatar on.
		SyQiYuManager.mSyQiYuManager.setRightAvatar(null);
		RongIM.getInstance().refreshUserInfoCache(new UserInfo(imUser, "not yet handed on", null));
		byte[] before = read(avatarUrl);

		openMeSettled();

		// album, then the system's crop
		main.findViewById(R.id.person_userhead).performClick();
		// Item 1 of the chooser dialog is the album, which starts an ACTION_PICK for a result.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
		// A 600x400 PNG in the app's files dir is returned from the pick as a file Uri.
		ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png", picked);
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		// The crop asks for 204 pixels wide. A 204x204 PNG is written to the crop's output Uri and
		// RESULT_OK comes back with no data, so the page has to read that output file.
		assertEquals(204, crop.intent.getIntExtra("outputX", 0));
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		BufferedImage cropped = new BufferedImage(204, 204, BufferedImage.TYPE_INT_RGB);
		cropped.setRGB(100, 100, 0xCC3300);
		ImageIO.write(cropped, "png", new File(output.getPath()));
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);

		// Waits for SyQiYuManager's right avatar to be set, then settles background work before
		// server state is read.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SyQiYuManager.mSyQiYuManager.getUiCustomization().rightAvatar != null;
			}
		});
		BackgroundWork.settle();
		// registered on the server, which now serves the uploaded picture as the avatar
		String key = ContactApi.avatarKey(server, "2001");
		assertNotNull(key);
		byte[] after = read(avatarUrl);
		// The served avatar equals the uploaded file stored under the registered key, and differs
		// from the bytes read before the change.
		assertArrayEquals(UploadApi.of(server).file(key).data, after);
		assertFalse(Arrays.equals(before, after));
		// shown here, and handed to QiYu and RongCloud
		ImageView head = (ImageView) main.findViewById(R.id.person_userhead);
		// Width 204 shows the page displays the cropped bitmap, not the 600-wide pick.
		assertEquals(204, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
		assertEquals(avatarUrl, SyQiYuManager.mSyQiYuManager.getUiCustomization().rightAvatar);
		// The name in the IM cache has been replaced by the person's real name.
		assertEquals("Alice Wang", RongIM.getInstance().getUserInfo(imUser).getName());
	}

	@Test
	public void theAvatarCannotBeChangedInTheExperienceState() {
		// The ExpStateFormal state is set before the page opens; in it the avatar tap shows no
		// chooser, starts nothing, and only shows a toast.
		Configuration.setMISEXP(RuntimeEnvironment.getApplication(), Configuration.ExpState.ExpStateFormal);
		openMeSettled();
		// Clears any dialog left from opening the page, so a null below proves the tap itself
		// showed none.
		ShadowAlertDialog.reset();

		main.findViewById(R.id.person_userhead).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		View hint = ShadowToast.getLatestToast().getView();
		assertEquals(main.getString(R.string.prompt_nologin), text(hint, R.id.fw_toast_text));
	}

	@Test
	public void anAlbumPickedByItsContentAddressIsCroppedAndItsCursorClosed() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openMeSettled();

		main.findViewById(R.id.person_userhead).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		// the gallery answers with a content address, whose row holds the file's path
		Uri picked = Uri.parse("content://org.example.gallery/images/7");
		final boolean[] closed = new boolean[1];
		shadowOf(main.getContentResolver()).setCursor(picked, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndex(String column) {
				// Only the DATA column is known to this cursor; any other column reads -1.
				return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
			}

			@Override
			public String getString(int column) {
				return "/sdcard/DCIM/picked.jpg";
			}

			@Override
			public void close() {
				closed[0] = true;
			}
		});
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// The crop must start on a file Uri of the path from the cursor, and the cursor must
		// already be closed by then.
		assertEquals(Uri.fromFile(new File("/sdcard/DCIM/picked.jpg")), shadowOf(main).getNextStartedActivityForResult().intent.getData());
		assertTrue(closed[0]);
	}

	private static byte[] read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Stops once read returns 0 or -1; with a non-empty buffer a blocking stream returns 0
			// only at end of stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// Closed in finally, so a failing read still releases the connection.
			in.close();
		}
	}
}
