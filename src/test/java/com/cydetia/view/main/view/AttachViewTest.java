/*
 * Drives CommentActivity, which hosts AttachView, end to end against an in-process EsnServer.
 * Pictures and a recording are attached, and the mention, topic and map pickers run as real
 * activities whose results are fed back by hand. The comment is then sent through the started
 * upload service. The picker and answer helpers share the started field: picker stores the Intent
 * it opened and answer returns the picker's result against it, so each answer must follow its own
 * picker. The other tests cover the picture and recording limits, refused voice clips, and
 * dropping mentions along with the text.
 */
package com.cydetia.view.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.feed.model.UploadCommentBean;
import com.cydetia.view.feed.ui.AtOptionActivity;
import com.cydetia.view.feed.ui.CommentActivity;
import com.cydetia.view.feed.ui.ComposeSupport;
import com.cydetia.view.feed.ui.MapSelectActivity;
import com.cydetia.view.feed.ui.RecordActivity;
import com.cydetia.view.feed.ui.TopicOptionActivity;
import com.cydetia.view.feed.view.ScopeSelectView;
import com.cydetia.view.htcd.R;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.model.FileBean;
import com.cydetia.view.other.util.Constants;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.EsnServer;
import server.UploadApi;

/** The attachments of AttachView, as the comment screen reads them back and sends them. */
@RunWith(RobolectricTestRunner.class)
public class AttachViewTest {

	private EsnServer server;
	/**
	 * Intent of the last picker opened by picker(); answer() needs it to route the result back to
	 * the host.
	 */
	private Intent started;

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(RuntimeEnvironment.getApplication());
		TestSession.login("alice", "alice123");
		// Community 1001 and mounted external storage are set before any screen is built.
		DJCacheUtil.keepCommunityID("1001");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		BackgroundWork.settle();
		server.stop();
	}

	/** The comment screen on a feed, or on a queued comment with these attachments. */
	private static CommentActivity comment(FileBean queued) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
		// The feed is parsed from JSON with only its id and infoType; feed 5004 is the one whose
		// comments are read from the server later.
		intent.putExtra("mFeed", JSONUtil.parseJSON("{\"feedID\":\"5004\",\"infoType\":\"1\"}", MFeed.class));
		if (queued != null) {
			UploadCommentBean bean = new UploadCommentBean();
			bean.fileList = new ArrayList<FileBean>();
			bean.fileList.add(queued);
			// A queued file switches the screen to the queue category, reopening an earlier
			// comment with that attachment list.
			intent.putExtra("CATEGORY", CommentActivity.COMMENT_QUEUE);
			intent.putExtra("uploadCommentBean", bean);
		}
		return ComposeSupport.drained(Robolectric.buildActivity(CommentActivity.class, intent).setup().get());
	}

	/** Taps the control and checks the screen it opened for a result. */
	private static Intent open(Activity host, int control, Class<?> expected) {
		host.findViewById(control).performClick();
		// Pickers must be started for a result; otherwise this queue is empty and the call fails
		// on null.
		Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(expected.getName(), started.getComponent().getClassName());
		return started;
	}

	/** Taps the control and runs the picker screen it opened. */
	private <T extends Activity> T picker(Activity host, int control, Class<T> type) {
		started = open(host, control, type);
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** The user is done with the picker: its result goes back to the host. */
	private void answer(Activity host, Activity picker) {
		picker.findViewById(R.id.topRightTV).performClick();
		assertTrue(picker.isFinishing());
		// Robolectric does not deliver the result by itself, so the picker's code and data are
		// passed to the host against the Intent that started it.
		shadowOf(host).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Records through RecordActivity; the microphone gives nothing here, so the test puts the sound in its file. */
	private static void record(Activity host) throws Exception {
		Intent started = open(host, R.id.new_record_ll, RecordActivity.class);
		RecordActivity recorder = Robolectric.buildActivity(RecordActivity.class, started).setup().get();
		// The recorder's private recordFile field is read reflectively and given an AMR header
		// line, so stopping finds a non-empty file.
		FileOutputStream out = new FileOutputStream(ReflectionHelpers.<File>getField(recorder, "recordFile"));
		out.write("#!AMR\n".getBytes("US-ASCII"));
		out.close();
		recorder.findViewById(R.id.record_stop).performClick();
		assertEquals(Constants.RECORD_FINISH, shadowOf(recorder).getResultCode());
		// The result goes back with RECORD_FINISH, the code the recorder was just checked to set.
		shadowOf(host).receiveResult(started, Constants.RECORD_FINISH, shadowOf(recorder).getResultIntent());
	}

	@Test
	public void attachmentsReachTheCommentThatIsSent() throws Exception {
		CommentActivity host = comment(null);
		EditText text = (EditText) host.findViewById(R.id.comment_et);
		text.setText("Count me in");
		// The cursor is placed at the end so the mention and topic the pickers insert follow the
		// typed text, as in the message asserted below.
		text.setSelection(text.length());
		ComposeSupport.pictures(host, 2);
		record(host);
		// each thumbnail keeps its 72dp square, though AttachView inflates it with no parent
		shadowOf(Looper.getMainLooper()).idle();
		View thumb = ((ViewGroup) host.findViewById(R.id.new_attach_container)).getChildAt(0);
		// 72dp converted to pixels; at density 1.0 the side is 72, giving "72x72".
		int side = Math.round(72 * host.getResources().getDisplayMetrics().density);
		assertEquals(side + "x" + side, thumb.getWidth() + "x" + thumb.getHeight());

		AtOptionActivity at = picker(host, R.id.button_at, AtOptionActivity.class);
		ComposeSupport.clickRow((ScopeSelectView) at.findViewById(R.id.at_select_view), "Bob Li");
		answer(host, at);
		// Waits for one recent-set write from the mention picker before the next picker opens.
		ComposeSupport.awaitRecentSets(1);

		TopicOptionActivity topic = picker(host, R.id.button_topic, TopicOptionActivity.class);
		((EditText) topic.findViewById(R.id.topic_et)).setText("Spring meetup");
		answer(host, topic);

		LocationManager locations = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
		// With the permission granted and a last known GPS fix, the map picker starts from 31.23,
		// 121.47; the latitude comes back as the string "31.23".
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		MapSelectActivity map = picker(host, R.id.button_nav, MapSelectActivity.class);
		((EditText) map.findViewById(R.id.map_name)).setText("Harbor Works HQ");
		answer(host, map);

		// This tap is what makes messageHiding 1 below; topbar_right then sends.
		host.findViewById(R.id.ispublishCK).performClick();
		host.findViewById(R.id.topbar_right).performClick();
		UploadCommentBean sent = (UploadCommentBean) ComposeSupport.runStartedService().getSerializableExtra("uploadCommentBean");
		assertEquals(3, sent.fileList.size());
		// Two pictures of type 1 and a recording of type 2 sum to 4, whatever their order in the
		// list.
		assertEquals(1 + 1 + 2, sent.fileList.get(0).fileType + sent.fileList.get(1).fileType + sent.fileList.get(2).fileType);
		assertEquals("{2002=Bob Li}", sent.atPersons.toString());
		// The topic loses its space: "Spring meetup" is sent as #Springmeetup#.
		assertEquals("Count me in @Bob Li #Springmeetup#", sent.comment.getMessage());
		assertEquals("Harbor Works HQ", sent.comment.getLbs().get(0).getName());
		assertEquals("31.23", sent.comment.getLbs().get(0).getLat());
		assertEquals(Integer.valueOf(1), sent.comment.getMessageHiding());

		// the recording reaches the server under its name, as UploadService names an AMR recording
		ComposeSupport.awaitStatus("1", 3);
		List<?> files = (List<?>) UploadApi.of(server).comments("5004").get(0).get("cdnAtts");
		// The third attachment's fileName must be REC_, then digits, then .mp3; on failure the
		// message shows that whole entry.
		assertTrue(String.valueOf(files.get(2)), ((Map<?, ?>) files.get(2)).get("fileName").toString().matches("REC_\\d+\\.mp3"));
	}

	@Test
	public void atMostNinePicturesAndOneRecording() throws Exception {
		CommentActivity host = comment(null);
		// The asserted value is what pictures returns: 0 with nothing attached, 8 once eight
		// pictures and the recording are there.
		assertEquals(0, ComposeSupport.pictures(host, 8));
		record(host);
		// the recording doesn't count: the picker may add one more picture
		assertEquals(8, ComposeSupport.pictures(host, 1));

		host.findViewById(R.id.new_pic_ll).performClick();
		// At nine pictures, tapping add opens nothing and shows the over-limit toast. A second
		// recording is refused the same way, and the list stays at ten.
		assertNull(shadowOf(host).getNextStartedActivityForResult());
		assertEquals(host.getString(R.string.tips_overtop_pic_count2), ShadowToast.getTextOfLatestToast());
		host.findViewById(R.id.new_record_ll).performClick();
		assertNull(shadowOf(host).getNextStartedActivityForResult());
		assertEquals(10, ((AttachView) host.findViewById(R.id.view_attach)).getAttachList().size());
	}

	@Test
	public void voiceClipIsRefusedWhenTooShortOrWhenOneIsThere() throws Exception {
		CommentActivity host = comment(null);
		// DOWN must be consumed; the UP that follows at once is too short, so nothing is attached
		// and the short-clip hint shows.
		assertTrue(press(host, MotionEvent.ACTION_DOWN));
		press(host, MotionEvent.ACTION_UP);
		assertTrue(((AttachView) host.findViewById(R.id.view_attach)).getAttachList().isEmpty());
		assertEquals(host.getString(R.string.attach_voice_short), hint());

		// a queued comment brings its voice clip back and takes no second one
		FileBean voice = new FileBean();
		// The clip's path only has to name an existing file; fileType 3 is the voice-clip type the
		// queued comment brings back.
		voice.filePath = ComposeSupport.picture("clip.amr", 0xFF000000).getAbsolutePath();
		voice.fileType = 3;
		host = comment(voice);
		// With a clip already attached, DOWN is not consumed and the one-clip hint shows instead.
		assertFalse(press(host, MotionEvent.ACTION_DOWN));
		assertEquals(host.getString(R.string.attach_voice_one), hint());
		assertEquals(1, ((AttachView) host.findViewById(R.id.view_attach)).getAttachList().size());
	}

	@Test
	public void clearingTheTextDropsItsMentions() throws Exception {
		CommentActivity host = comment(null);
		AtOptionActivity at = picker(host, R.id.button_at, AtOptionActivity.class);
		ComposeSupport.clickRow((ScopeSelectView) at.findViewById(R.id.at_select_view), "Bob Li");
		answer(host, at);
		ComposeSupport.awaitRecentSets(1);
		ComposeSupport.pictures(host, 1);

		// the user deletes the whole text, mention and all, and sends the picture alone
		((EditText) host.findViewById(R.id.comment_et)).setText("");
		host.findViewById(R.id.topbar_right).performClick();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// atPersons must be null, not an empty map, once the text that held the mention is gone.
		assertNull(((UploadCommentBean) service.getSerializableExtra("uploadCommentBean")).atPersons);
	}

	/** Presses or releases the hold-to-talk button (away from the cancel zone in the middle). */
	private static boolean press(Activity host, int action) {
		long now = SystemClock.uptimeMillis();
		// The touch lands at (1,1), the top-left corner, with meta state 0; each event gets a down
		// time equal to its own event time.
		return host.findViewById(R.id.new_voice_ll).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	/** The hint of the recording popup. */
	private static String hint() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The hint block must be showing before its text is read; that text tells which refusal it
		// was.
		assertTrue(popup.getContentView().findViewById(R.id.voice_rcd_hint_tooshort).isShown());
		return ((TextView) popup.getContentView().findViewById(R.id.voice_rcd_hint_tooshort_exp)).getText().toString();
	}
}
