/*
 * Runs the image viewer under Robolectric with a real 4x4 PNG written to the app cache. That file
 * is passed both as the message's image URI and as the "photo" extra. setUp builds the activity
 * fully before each test, so every test clicks a button on a live screen. The save test reads back
 * the copy in the open folder byte for byte, then checks the toast and the last media-scanner
 * broadcast. The open tests either register a viewer activity that accepts image file URIs or
 * leave none, and check the started intent or the failure toast.
 */
package com.cydetia.view.im.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.cydetia.mobile.android.tools.file.FilePathUtil;
import com.cydetia.view.htcd.R;

import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The chat image viewer: save copies the picture into the open folder, open hands the copy to a viewer app. */
@RunWith(RobolectricTestRunner.class)
public class ImageMessageShowActivityTest {

	private Application app;
	private ImageMessageShowActivity viewer;
	/**
	 * Where the copy is expected: it keeps the source name and adds a .jpg suffix even though the
	 * bytes are PNG, because the tests compare bytes, not format.
	 */
	private File copy;
	/**
	 * The exact bytes written in setUp; both the save and open tests require the copy to equal
	 * them, so a re-encoded bitmap would fail.
	 */
	private byte[] picture;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Marked mounted before the activity is built, so any storage-state check made while
		// saving sees external storage as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picture = new File(app.getCacheDir(), "img4711");
		FileOutputStream out = new FileOutputStream(picture);
		// A 4x4 ARGB bitmap compressed to PNG at quality 100 gives a small but real image file
		// whose bytes are fixed for the test.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		this.picture = Files.readAllBytes(picture.toPath());
		Message message = new Message();
		message.setConversationType(ConversationType.PRIVATE);
		message.setTargetId("esn_2002");
		// The message content points at the same local file as the photo extra below.
		message.setContent(new ImageMessage(null, Uri.fromFile(picture), null));
		// the extras that a tap on the image in the chat passes
		Intent intent = new Intent(app, ImageMessageShowActivity.class);
		intent.putExtra("message", message);
		intent.putExtra("photo", Uri.fromFile(picture));
		// setup() takes the activity through create, start, resume and visible, so the buttons
		// exist and are attached before any test clicks them.
		viewer = Robolectric.buildActivity(ImageMessageShowActivity.class, intent).setup().get();
		copy = new File(FilePathUtil.getOpenFolder(), "img4711.jpg");
	}

	private static String toastText() {
		// The screen's toasts carry their text in a custom layout, so the text view is read
		// directly; with no toast shown this throws a NullPointerException.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.fw_toast_text)).getText().toString();
	}

	@Test
	public void saveCopiesIntoTheOpenFolder() throws Exception {
		viewer.findViewById(R.id.button_save).performClick();
		assertArrayEquals(picture, Files.readAllBytes(copy.toPath()));
		assertEquals(app.getString(R.string.image_message_save_to_sdcard), toastText());
		// Takes only the last broadcast, so broadcasts sent earlier, such as during the activity's
		// start, don't matter; the scan request must be the final one.
		Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
		assertEquals(Uri.fromFile(copy), scan.getData());
	}

	@Test
	public void openHandsTheCopyToAViewer() throws Exception {
		// A fake gallery whose filter matches ACTION_VIEW on file URIs with any image type;
		// without it nothing resolves, which is the case the third test checks.
		ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.ViewActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("file");
		filter.addDataType("image/*");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, filter);
		// Robolectric's MimeTypeMap starts empty, so jpg is mapped here; that mapping is what
		// gives the started intent its image/jpeg type.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");

		viewer.findViewById(R.id.button_open).performClick();
		// Pops the first started intent; if the click started nothing it is null and getAction
		// fails.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(copy), open.getData());
		assertEquals("image/jpeg", open.getType());
		// Opening also leaves the copy in the open folder, with the same bytes as the source.
		assertArrayEquals(picture, Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void openWithoutAViewerToasts() {
		// No activity handles image views in this test, so the open attempt fails and the screen
		// toasts instead of starting anything.
		viewer.findViewById(R.id.button_open).performClick();
		assertEquals(app.getString(R.string.image_message_open_failed), toastText());
	}
}
