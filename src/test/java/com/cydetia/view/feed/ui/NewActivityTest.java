package com.cydetia.view.feed.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.EditText;

import com.cydetia.mobile.esn.model.common.MPageObject;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.test.BackgroundWork;
import com.cydetia.view.test.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import server.EsnServer;
import server.UploadApi;

/** The composer publishes a feed with pictures through UploadService. */
@RunWith(RobolectricTestRunner.class)
public class NewActivityTest {

	private EsnServer server;

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(RuntimeEnvironment.getApplication());
		TestSession.login("alice", "alice123");
		DJCacheUtil.keepCommunityID("1001");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		BackgroundWork.settle();
		server.stop();
	}

	@Test
	public void feedWithTwoPicturesIsPublishedAndShowsInTheStream() throws Exception {
		NewActivity composer = ComposeSupport.drained(Robolectric.buildActivity(NewActivity.class).setup().get());
		((EditText) composer.findViewById(R.id.comment_et)).setText("Harbor at dawn");

		ComposeSupport.pictures(composer, 2);

		composer.findViewById(R.id.topbar_right).performClick();
		assertTrue(composer.isFinishing());
		assertEquals(0, ComposeSupport.runStartedService().getIntExtra("messageType", -1));
		ComposeSupport.awaitStatus("0", 3);

		ComposeSupport.Outcome<MPageObject<MFeed>> stream = new ComposeSupport.Outcome<MPageObject<MFeed>>();
		ServiceFactory.getFeedService(RuntimeEnvironment.getApplication()).findAllFeed("1001", 1, 20, stream);
		MFeed feed = stream.get().getContent().get(0);
		assertEquals("Harbor at dawn", feed.getContent());
		assertEquals(2, feed.getPics().size());
		for (int i = 0; i < 2; i++) {
			assertNotNull(UploadApi.of(server).file(feed.getPics().get(i).getFileID()));
		}
	}
}
