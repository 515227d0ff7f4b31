/*
 * Checks the path from a stored level-up notice to the share composer, against an in-process
 * EsnServer. The server is given the notice and the main screen opens, which starts the overlay.
 * The overlay is then built from the captured Intent, and its share button starts NewActivity.
 * Each test starts the server, logs in as alice, and at the end lets background work settle before
 * the server stops.
 */
package com.cydetia.view.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cydetia.view.feed.ui.NewActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.model.FileBean;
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

import java.io.File;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import server.EsnServer;
import server.MainApi;

/** The level-up overlay that the main screen opens for a level-up notice, and its share card. */
@RunWith(RobolectricTestRunner.class)
public class PersonUpgradeActivityTest {

	private EsnServer server;

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(RuntimeEnvironment.getApplication());
		TestSession.login("alice", "alice123");
	}

	@After
	public void tearDown() {
		// Order matters here: background work settles while the server is still up.
		BackgroundWork.settle();
		server.stop();
	}

	/** Waits for the app to start an Activity of this class and returns its Intent. */
	private static Intent waitForStart(final Class<?> type) {
		final Intent[] found = new Intent[1];
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll drains the whole started-activity queue and keeps the last Intent
				// whose component class matches. Entries for other classes are dropped, so later
				// getNextStartedActivity calls no longer see them.
				for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
					if (type.getName().equals(i.getComponent().getClassName())) {
						found[0] = i;
					}
				}
				// Waits.until repeats this poll until it returns true. found is a one-element
				// array so the anonymous class can write to it.
				return found[0] != null;
			}
		});
		return found[0];
	}

	@Test
	public void showsTheNoticeOnceAndSharesItsCard() {
		Map<String, Object> notice = new LinkedHashMap<String, Object>();
		notice.put("notificationType", 1);
		notice.put("subNotificationType", 71);
		// The content is a JSON string, not a nested map; ranking 3 and diffScore 20 come back in
		// the two texts asserted below.
		notice.put("notificationContent", "{\"ranking\":3,\"diffScore\":20,\"level\":2,\"levelNickName\":\"Silver\"}");
		MainApi.of(server).addNotification("2001", "1001", 0, notice);

		MainActivityTest.openMain();
		Intent overlay = waitForStart(PersonUpgradeActivity.class);
		// another "notification" broadcast before the overlay has read the notice opens no second one
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("notification"));
		shadowOf(Looper.getMainLooper()).idle();
		// Null means the extra broadcast started nothing at all, so no second overlay.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		PersonUpgradeActivity upgrade = Robolectric.buildActivity(PersonUpgradeActivity.class, overlay).setup().get();
		assertEquals("Your rank is now No. 3", ((TextView) upgrade.findViewById(R.id.ranking)).getText().toString());
		assertEquals("20 points to the next level", ((TextView) upgrade.findViewById(R.id.diffScore)).getText().toString());
		// No cache entry exists yet under the key built from the two ids given to addNotification,
		// even though the overlay is showing.
		assertNull(DJCacheUtil.read("2001_1001_PersonUpgrade"));

		upgrade.findViewById(R.id.tranform).performClick();
		assertTrue(upgrade.isFinishing());
		Intent share = waitForStart(NewActivity.class);
		// The composer is checked for from = 9 and the person-upgrade text. It must also carry
		// exactly one file, of fileType 1, that was written with content, so an empty share card
		// fails the length check.
		assertEquals(9, share.getIntExtra("from", 0));
		assertEquals(upgrade.getString(R.string.text_person_upgrade), share.getStringExtra("feedContent"));
		@SuppressWarnings("unchecked")
		List<FileBean> files = (List<FileBean>) share.getSerializableExtra("fileList");
		assertEquals(1, files.size());
		assertEquals(1, files.get(0).fileType);
		assertTrue(new File(files.get(0).filePath).length() > 0);
	}
}
