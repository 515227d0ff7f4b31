/*
 * Robolectric tests drive the settings screen of a logged-in member against a local server that is
 * started fresh for each test. Each test builds the screen, taps its rows, switches or buttons,
 * and checks what follows: the intents started, values kept in the app cache, files on disk,
 * toasts and dialogs. The helpers open, lastStarted and logout all read the application's queue of
 * started activities, so each clears it around its own click; otherwise an intent left by an
 * earlier step would be read instead.
 */
package com.cydetia.view.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.mobile.android.framework.component.imageloader.ImageLoader;
import com.cydetia.mobile.android.tools.file.FileUtil;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.util.ConnectRongUtils;
import com.cydetia.view.login.ui.IntroActivity;
import com.cydetia.view.login.ui.LoginActivity;
import com.cydetia.view.main.ui.MainActivity;
import com.cydetia.view.me.ui.BlackPersonsListActivity;
import com.cydetia.view.me.ui.PersonFragment;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.webview.ui.WebActivity;
import com.cydetia.view.test.BackgroundWork;
import com.cydetia.view.test.TestSession;
import com.cydetia.view.test.Waits;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.qiyukf.unicorn.api.pop.POPManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import server.EsnServer;
import server.LoginApi;

/** The settings screen of a logged-in member: its rows, switches, cache, version check and logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * Started in setUp and stopped in tearDown, so no state on the server carries from one test to
	 * the next.
	 */
	private EsnServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = EsnServer.start(context);
		// Login comes after the server is up, because the session it creates is what every test
		// here relies on.
		TestSession.login("alice", "alice123");
	}

	@After
	public void tearDown() {
		// Background work is settled before the server stops, so work still queued by the screen
		// runs against a live server and not within the next test.
		BackgroundWork.settle();
		server.stop();
	}

	@Test
	public void reachedFromTheMePageEachRowOpensItsScreen() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
		// The tab bar may fill in after setup returns, so the test polls until all four tabs exist
		// before clicking one.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tabs.getChildCount() == 4;
			}
		});
		// The fourth tab is clicked, then the top-bar right button of every attached
		// PersonFragment; that button leads to the settings screen followed below.
		tabs.getChildAt(3).performClick();
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof PersonFragment) {
				fragment.getView().findViewById(R.id.topbar_right).performClick();
			}
		}
		SettingActivity settings = TestSession.follow(SettingActivity.class);

		// Each open call clears the start queue, clicks one row, checks the class of the screen it
		// started, and builds that screen from the same intent so it has to open with those
		// extras.
		open(settings, R.id.alter_rl, securitySettingActivity.class);
		open(settings, R.id.bind_account_rl, BindAccountActivity.class);
		Intent address = open(settings, R.id.my_address_rl, WebActivity.class);
		// The address page URL carries the access token read from the cache at assert time, so it
		// matches only if the screen built the URL from the same stored token.
		assertEquals(21, address.getIntExtra("category", 0));
		assertEquals("http://localhost:18765/person/address?access_token=" + DJCacheUtil.readToken(),
				address.getStringExtra("web_url"));
		open(settings, R.id.my_black_list_rl, BlackPersonsListActivity.class);
		Intent feedback = open(settings, R.id.feedback_rl, WebActivity.class);
		assertEquals(6, feedback.getIntExtra("category", 0));
		assertEquals("http://localhost:18765/form/show/feedback", feedback.getStringExtra("web_url"));
		open(settings, R.id.about_rl, AboutActivity.class);
		Intent intro = open(settings, R.id.intro_rl, IntroActivity.class);
		// The intro screen receives an array of three image names in the extra "image".
		assertEquals(3, intro.getStringArrayExtra("image").length);
		open(settings, R.id.rl_language_switch, LanguageSwitchActivity.class);
	}

	@Test
	public void switchesFlipAndAreKept() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The ids array and the before array are parallel: sound, vibration and traffic saving
		// start on, secure input starts off.
		int[] ids = { R.id.sound_switch_iv, R.id.vibrate_switch_iv, R.id.flow_switch_iv, R.id.input_switch_iv };
		boolean[] before = { true, true, true, false };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(before[i], settings.findViewById(ids[i]).isSelected());
			settings.findViewById(ids[i]).performClick();
		}
		// The first three keys are prefixed with the person ID. Each readInt default is the
		// opposite of the expected value, so a key that was never written fails the assert instead
		// of passing by default.
		assertEquals(0, CacheAppData.readInt(context, "2001_SoundMode", 1));
		assertEquals(0, CacheAppData.readInt(context, "2001_VibrateMode", 1));
		assertEquals(0, CacheAppData.readInt(context, "2001_SaveTrafficMode", 1));
		assertEquals(1, CacheAppData.readInt(context, "securityInputMode", 0));

		// A freshly built screen has to read the kept values back, so every switch now shows the
		// opposite of its starting state.
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		for (int i = 0; i < ids.length; i++) {
			assertEquals(!before[i], settings.findViewById(ids[i]).isSelected());
		}
	}

	@Test
	public void clearCacheEmptiesTheFoldersAfterTheConfirm() throws IOException {
		// With external storage mounted, the cache, update and download folders resolve to
		// writable places for the files below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Three files of 2048, 100 and 100 bytes give the cache row a non-zero size to show before
		// the clear.
		File image = write(ImageLoader.getCacheDirectory(), 2048);
		File update = write(FileUtil.getUpdateFolder(), 100);
		File download = write(FileUtil.getDownloadFolder(), 100);
		final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		final TextView size = (TextView) settings.findViewById(R.id.cache_tv);
		// The size is computed off the main thread; the row counts as ready once its label is the
		// clear-cache title followed by "(".
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return size.getText().toString().startsWith(settings.getString(R.string.setting_clear_cache) + "(");
			}
		});

		settings.findViewById(R.id.cache_rl).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.prompt_cache_clear), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the confirm, the label falls back to the bare title; only then are the three files
		// checked as gone.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return size.getText().toString().equals(settings.getString(R.string.setting_clear_cache));
			}
		});
		assertFalse(image.exists());
		assertFalse(update.exists());
		assertFalse(download.exists());
	}

	@Test
	public void newVersionCheckAsksTheServer() {
		final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The server reports 1.0.0 first, which must give the up-to-date toast and no dialog at
		// all.
		LoginApi.of(server).newestVersion = "1.0.0";
		settings.findViewById(R.id.new_version_rl).performClick();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return settings.getString(R.string.fw_update_latest).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The second answer, 1.0.10, must open the update dialog instead of the toast.
		LoginApi.of(server).newestVersion = "1.0.10";
		settings.findViewById(R.id.new_version_rl).performClick();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		// Only the first line of the dialog message is compared with the found-version text, so
		// any lines after it are left unchecked.
		assertEquals(settings.getString(R.string.fw_update_found, "1.0.10"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().split("\n")[0]);
	}

	@Test
	public void logoutEndsTheSessionAndOpensLogin() {
		// A community name is kept before logout to check that it survives logout and is passed to
		// the login screen.
		DJCacheUtil.keep("communityName", "Harbor Works");
		// The IM connection is awaited until CONNECTED, so the later assert shows that logout
		// ended it rather than that it never connected.
		ConnectRongUtils.getTheIMToken(context);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus()
						== RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
			}
		});
		// A support user and an open service session make the session list non-empty, so its
		// emptiness after logout means logout cleared it.
		YSFUserInfo user = new YSFUserInfo();
		user.userId = "2001";
		Unicorn.setUserInfo(user);
		Unicorn.openServiceActivity(context, "Service", new ConsultSource(null, "Service", null));
		assertFalse(POPManager.getSessionList().isEmpty());
		// A cookie is set so that hasCookies after logout shows the cookie store was cleared.
		CookieManager.getInstance().setCookie("http://localhost:18765", "sid=1");

		logout();
		assertNull(DJCacheUtil.readToken());
		assertNull(DJCacheUtil.readPersonID());
		assertFalse(RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus()
				== RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
		assertTrue(POPManager.getSessionList().isEmpty());
		assertFalse(CookieManager.getInstance().hasCookies());
		LoginActivity login = TestSession.follow(LoginActivity.class);
		assertEquals("Harbor Works", login.getIntent().getStringExtra("communityName"));
	}

	@Test
	public void logoutOfAGuestEntryOpensMainAsGuest() {
		// Entry type 1 with a kept community ID makes logout return to the main screen as guest,
		// keeping community 1001 rather than opening login.
		CacheAppData.keepInt(context, "mobile.enter.type", 1);
		CacheAppData.keep(context, "enterCommunityID", "1001");
		logout();
		assertNull(DJCacheUtil.readToken());
		assertEquals("guest", DJCacheUtil.readPersonID());
		assertEquals("1001", DJCacheUtil.readCommunityID());
		// lastStarted both reads and clears the queue, so this is the intent from the logout path.
		assertEquals(MainActivity.class.getName(), lastStarted().getComponent().getClassName());
	}

	/** Taps logout on the settings screen and confirms. */
	private void logout() {
		// A fresh settings screen is built for each call, so logout does not depend on any screen
		// from an earlier step.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.logout_bt).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.prompt_exit_sure), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the confirm, such as finishing the
		// screen, before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.isFinishing());
	}

	/** Taps a row and checks the screen it starts; that screen is then opened with the intent. */
	private static Intent open(Activity settings, int row, Class<? extends Activity> screen) {
		// The queue is cleared first, so lastStarted returns the intent from this row's click and
		// not from a prior one.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		settings.findViewById(row).performClick();
		Intent intent = lastStarted();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Building the started screen with setup runs it through resume; a screen that cannot
		// handle the intent fails the test here.
		Robolectric.buildActivity(screen, intent).setup();
		return intent;
	}

	private static Intent lastStarted() {
		// the most recent start comes first
		Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The queue is emptied after the read so later reads see only new starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return last;
	}

	/**
	 * Creates the folder if needed and writes that many zero bytes to a file named after the
	 * count, e.g. 2048 gives "f2048"; two files of the same size in one folder would share a name.
	 */
	private static File write(File folder, int bytes) throws IOException {
		folder.mkdirs();
		File file = new File(folder, "f" + bytes);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[bytes]);
		out.close();
		return file;
	}
}
