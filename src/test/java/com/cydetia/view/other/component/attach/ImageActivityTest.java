/*
 * Robolectric tests of the full-screen picture viewer, each run against a local test server that
 * is started before the test and stopped after it. upload sends picture files through the app's
 * own upload service, waits for the success callback and turns the returned file IDs into the
 * attachments the viewer intent carries. waitShown polls the pager until a page's photo view holds
 * a bitmap of a given width. openMenu and choose drive the viewer's "open" button and the menu
 * activity, and the menu's result is handed back to the viewer by hand. drainStarted clears the
 * recorded starts before each step, so the assertions that follow see only what that step started.
 */
package com.cydetia.view.other.component.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.android.tools.file.FileUtil;
import com.cydetia.mobile.esn.model.attachment.MAttachment;
import com.cydetia.view.app.ui.SigninActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.callback.IFileUploadCallback;
import com.cydetia.view.main.model.UploadFileList;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.attach.provider.FileUploadService;
import com.cydetia.view.other.component.net.UrlUtil;
import com.cydetia.view.other.context.GlobalApplication;
import com.cydetia.view.other.model.FileBean;
import com.cydetia.view.other.widget.MViewPager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.EsnServer;

/** The full-screen picture viewer and its menu, on pictures kept by the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageActivityTest {

	private EsnServer server;
	/**
	 * Set by each test before any helper runs; waitShown, openMenu, drainStarted and choose all
	 * read it.
	 */
	private ImageActivity viewer;

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Background work is settled before the server stops, so work the test started still has
		// the server while it finishes.
		BackgroundWork.settle();
		server.stop();
	}

	/** Uploads the pictures as the app does and returns them as a feed's attachments. */
	private static ArrayList<MAttachment> upload(File... pictures) {
		// Each picture becomes a bean holding only its absolute path; the fileID read back at
		// index i below is the one the upload left on it.
		final UploadFileList<FileBean> files = new UploadFileList<FileBean>();
		for (File picture : pictures) {
			FileBean bean = new FileBean();
			bean.filePath = picture.getAbsolutePath();
			files.add(bean);
		}
		// A one-element array, because the anonymous callback can only capture a final local;
		// onSuccess flips it.
		final boolean[] done = new boolean[1];
		// Only onSuccess sets done, so an upload error, no-network or locale callback leaves the
		// wait below never seeing success.
		new FileUploadService(RuntimeEnvironment.getApplication()).uploadFile(DJCacheUtil.readPersonID(), "1001", 3, files,
				new IFileUploadCallback() {
					@Override
					public void onSuccess(UploadFileList<FileBean> list, boolean last) {
						done[0] = true;
					}

					@Override
					public void onUploadError(UploadFileList<FileBean> list, Object error, boolean last) {
					}

					@Override
					public void onNoNetwork(UploadFileList<FileBean> list, String msg, boolean last) {
					}

					@Override
					public void onLocaleError(UploadFileList<FileBean> list, String msg, boolean last) {
					}
				});
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done[0];
			}
		});
		ArrayList<MAttachment> pics = new ArrayList<MAttachment>();
		// Pictures and beans line up index by index, so the attachment for harbor.png becomes
		// {"fileID":"<its ID>","fileName":"harbor.png"}.
		for (int i = 0; i < pictures.length; i++) {
			pics.add(JSONUtil.parseJSON("{\"fileID\":\"" + files.get(i).fileID + "\",\"fileName\":\"" + pictures[i].getName() + "\"}",
					MAttachment.class));
		}
		return pics;
	}

	/** Waits until page n shows its downloaded picture (of this width). */
	private void waitShown(final int page, final int width) {
		// A page is found by a child view whose ID equals the page index, and the width tells the
		// pictures apart (120 for the plain one, 300 for the code pictures in these tests); the
		// condition stays false until that page exists and its bitmap has loaded.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				MViewPager pager = (MViewPager) viewer.findViewById(R.id.mViewPager);
				for (int i = 0; i < pager.getChildCount(); i++) {
					if (pager.getChildAt(i).getId() == page) {
						Drawable d = ((ImageView) pager.getChildAt(i).findViewById(R.id.photoview)).getDrawable();
						return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width;
					}
				}
				return false;
			}
		});
	}

	/** "Open" on the shown page: the picture is scanned for a code, then the menu comes; returns it. */
	private ImageMenuActivity openMenu() {
		// Drained first so the start awaited below is the one caused by this click.
		drainStarted();
		viewer.findViewById(R.id.button_open).performClick();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peek leaves the start in place, so the get on the next line still finds it.
				return shadowOf(viewer).peekNextStartedActivityForResult() != null;
			}
		});
		ShadowActivity.IntentForResult menu = shadowOf(viewer).getNextStartedActivityForResult();
		assertEquals(ImageActivity.REQUEST_IMAGE_VIEW, menu.requestCode);
		// The menu is built from the recorded intent; the viewer's request is only recorded, not
		// launched.
		return Robolectric.buildActivity(ImageMenuActivity.class, menu.intent).setup().get();
	}

	private void drainStarted() {
		// The empty loops just consume entries, and both lists are drained because each start is
		// recorded in both.
		while (shadowOf(viewer).getNextStartedActivityForResult() != null) {
			// each start is kept in both lists
		}
		while (shadowOf(viewer).getNextStartedActivity() != null) {
			// each start is kept in both lists
		}
	}

	/** The menu's choice comes back to the viewer. */
	private void choose(ImageMenuActivity menu, int option) {
		// Drained so the starts checked after the choice come from the choice alone.
		drainStarted();
		menu.findViewById(option).performClick();
		// A choice must finish the menu, leaving its result code and intent to pass on.
		assertTrue(menu.isFinishing());
		// The result reaches the viewer through receiveResult, and idling the main looper then
		// runs the work the viewer posts in response.
		shadowOf(viewer).receiveResult(new Intent(viewer, ImageMenuActivity.class), shadowOf(menu).getResultCode(),
				shadowOf(menu).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void viewerPagesSavesOpensAndActsOnQrCode() throws Exception {
		// Saving needs external storage reported as mounted, or the copy in the open folder below
		// would not be found.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSession.login("alice", "alice123");
		DJCacheUtil.keepCommunityID("1001");
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pictures");
		// Page 0 is a plain picture; page 1 encodes a menu address for community 1001 and menu
		// 100112, which leads to the sign-in screen at the end.
		ArrayList<MAttachment> pics = upload(QrPicture.plain(new File(dir, "harbor.png")),
				QrPicture.write(new File(dir, "signin.png"), "http://localhost:18765/qr/menu?cID=1001&mID=100112"));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class);
		intent.putExtra("pics", pics);
		intent.putExtra("position", 0);
		// Starting at position 0 makes the counter read "1/2".
		viewer = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
		// forget the log-in asked for when the app comes to the front (WhetherEveryTimeLogin)
		drainStarted();
		TextView number = (TextView) viewer.findViewById(R.id.image_num);
		assertEquals("1/2", number.getText().toString());
		waitShown(0, 120);

		// save: a copy in the open folder, announced to the media scanner
		viewer.findViewById(R.id.button_save).performClick();
		File saved = FileUtil.findOpenFile("harbor.png");
		assertTrue(saved.exists());
		assertEquals(viewer.getString(R.string.tips_saved),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.fw_toast_text)).getText().toString());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Intents have no value equality, so the scan request and the last broadcast are compared
		// through their toUri(0) strings.
		assertEquals(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(saved)).toUri(0), sent.get(sent.size() - 1).toUri(0));

		// a plain picture: no QR option; "open with" hands the file to a viewer app
		ImageMenuActivity menu = openMenu();
		assertEquals(View.GONE, menu.findViewById(R.id.option_2).getVisibility());
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
		ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.View");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/*");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, filter);
		choose(menu, R.id.option_1);

		// The view intent points at the saved copy in the open folder, with the type taken from
		// the png mapping.
		Intent view = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(saved), view.getData());
		assertEquals("image/png", view.getType());

		// the next page holds the code of the sign-in menu: recognising it opens that menu
		((MViewPager) viewer.findViewById(R.id.mViewPager)).setCurrentItem(1);
		assertEquals("2/2", number.getText().toString());
		waitShown(1, 300);
		menu = openMenu();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.option_2).getVisibility());
		choose(menu, R.id.option_2);
		// Recognising the code and starting the sign-in screen happen after the menu result, so
		// the test polls for the start.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(viewer).peekNextStartedActivity() != null;
			}
		});
		Intent signin = shadowOf(viewer).getNextStartedActivity();
		assertEquals(SigninActivity.class.getName(), signin.getComponent().getClassName());
		assertNotNull(signin.getSerializableExtra("presetMenu"));
	}

	@Test
	public void addressModeMenuGetsTheShownFileAndClosingReleasesTheViewer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSession.login("alice", "alice123");
		DJCacheUtil.keepCommunityID("1001");
		// A single picture whose code reads "quay 7".
		MAttachment uploaded = upload(QrPicture.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "quay.png"), "quay 7")).get(0);
		// in address mode the file ID is the picture's address
		ArrayList<MAttachment> pics = new ArrayList<MAttachment>();
		pics.add(JSONUtil.parseJSON("{\"fileID\":\"" + UrlUtil.getImageUrl("1001", uploaded, 2) + "\",\"fileName\":\"quay.png\"}",
				MAttachment.class));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class);
		intent.putExtra("pics", pics);
		intent.putExtra("isUrl", true);
		// The controller is kept so the viewer's lifecycle can be driven to destroy at the end.
		ActivityController<ImageActivity> opened = Robolectric.buildActivity(ImageActivity.class, intent).setup();
		viewer = opened.get();
		waitShown(0, 300);

		// the downloaded picture itself is read for its code and handed to "open with", as nothing is copied in this mode
		ImageMenuActivity menu = openMenu();
		// The text decoded from the picture reaches the menu as the "url" extra, and "filepath"
		// names a file that exists.
		assertEquals("quay 7", menu.getIntent().getStringExtra("url"));
		assertTrue(new File(menu.getIntent().getStringExtra("filepath")).exists());

		// Once the viewer is destroyed, the application must no longer hold a scan listener.
		opened.pause().stop().destroy();
		assertNull(((GlobalApplication) RuntimeEnvironment.getApplication()).getScanListener());
	}
}
