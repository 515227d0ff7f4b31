package com.cydetia.view.feed.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.view.feed.service.UploadService;
import com.cydetia.view.feed.view.ScopeSelectView;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.component.multimage.ui.ImageFolerActivity;
import com.cydetia.view.test.Waits;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Shared steps of the compose and upload tests: pictures, the upload queue table, the started UploadService. */
public class ComposeSupport {

	/** A small solid PNG in the app's cache folder. */
	public static File picture(String name, int color) throws IOException {
		// An 8 by 8 picture keeps each file small.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The gallery button opens the picker, which returns count new pictures; gives the count it was told were there. */
	public static int pictures(Activity host, int count) throws IOException {
		host.findViewById(R.id.new_pic_ll).performClick();
		Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(ImageFolerActivity.class.getName(), started.getComponent().getClassName());
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// nanoTime keeps names from clashing with earlier files; adding i gives each picture
			// its own color.
			paths.add(picture("p" + System.nanoTime() + ".png", 0xFF203040 + i).getAbsolutePath());
		}
		shadowOf(host).receiveResult(started, Activity.RESULT_OK, new Intent().putStringArrayListExtra("image_paths", paths));
		// Read from the picker's start Intent, before the result; -1 when the extra is absent.
		return started.getIntExtra("haveSelectedCount", -1);
	}

	/** Posts a feed with the text and count album pictures through the composer and UploadService; gives the service's intent once it is sent. */
	public static Intent postFeed(String text, int count) throws IOException {
		NewActivity composer = drained(Robolectric.buildActivity(NewActivity.class).setup().get());
		((EditText) composer.findViewById(R.id.comment_et)).setText(text);
		pictures(composer, count);
		return publish(composer);
	}

	/** Sends the composed feed and runs the UploadService the composer started; gives its intent once the feed is sent. */
	public static Intent publish(NewActivity composer) {
		composer.findViewById(R.id.topbar_right).performClick();
		assertTrue(composer.isFinishing());
		Intent sent = runStartedService();
		// Feeds queue as messageType "0"; 3 is the sent status.
		awaitStatus("0", 3);
		return sent;
	}

	/** The Activity, with the screens it started dropped (the first screen opens the log-in-each-time screen too). */
	public static <T extends Activity> T drained(T activity) {
		// The empty body is intended: each call removes one started-for-result Activity.
		while (shadowOf(activity).getNextStartedActivityForResult() != null) {
		}
		return activity;
	}

	/** The first column of the first row that the query finds in the app's database, or null. */
	public static String first(String database, String sql, String... args) {
		File path = RuntimeEnvironment.getApplication().getDatabasePath(database);
		// Null until the app has created the database; opening it read-only does not create it, so
		// polling can start early.
		if (!path.exists()) {
			return null;
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			// Both are closed on every call, and each poll reopens the database, so it sees the
			// app's latest writes.
			c.close();
			db.close();
		}
	}

	/** The status of the newest upload queue row of the type (0 when there is none). */
	public static int status(String messageType) {
		// Newest row first, and first() reads only that one.
		String status = first("upload.db", "SELECT messageStatus FROM upload WHERE messageType = ? ORDER BY _id DESC", messageType);
		// No row counts as 0, so awaiting status 0 returns at once.
		return status == null ? 0 : Integer.parseInt(status);
	}

	/** Waits until the newest row of the type has the status. */
	public static void awaitStatus(final String messageType, final int status) {
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return status(messageType) == status;
			}
		});
	}

	/** Runs the UploadService that the app started last, as Android would; returns its intent. */
	public static Intent runStartedService() {
		// Removes the newest pending start; at least one service start must be pending, or the
		// next line throws NullPointerException.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UploadService.class.getName(), intent.getComponent().getClassName());
		// Runs onCreate and then onStartCommand with flags 0 and start ID 1, on the test's thread.
		Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
		return intent;
	}

	/** The last broadcast with the action (null when none). */
	public static Intent lastBroadcast(String action) {
		// Scans forward and keeps the last match, so the newest one wins.
		Intent last = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				last = i;
			}
		}
		return last;
	}

	/** Waits for the picker's list, then taps the row of the person or group with this name. */
	public static void clickRow(ScopeSelectView view, final String name) {
		final ListView list = (ListView) view.findViewById(R.id.contact_lv);
		// One-slot array so the found row can leave the callback.
		final View[] row = new View[1];
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListAdapter adapter = list.getAdapter();
				for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
					View v = adapter.getView(i, null, list);
					// Rows without a user_name label, such as headers, are skipped.
					TextView label = (TextView) v.findViewById(R.id.user_name);
					if (label != null && name.equals(label.getText().toString())) {
						row[0] = v;
						return true;
					}
				}
				return false;
			}
		});
		// The row is a fresh view from the adapter, so the click runs whatever listener the
		// adapter set on it.
		row[0].performClick();
	}

	/** Waits until the recent receiver sets, saved in the background, hold this many. */
	public static void awaitRecentSets(final int count) {
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ServiceFactory.getRecentContactService(RuntimeEnvironment.getApplication()).queryContactList()
						.size() == count;
			}
		});
	}

	/** A service callback that keeps the outcome; get() waits for it. */
	public static class Outcome<T> extends DataCallbackHandler<Void, Void, T> {
		/**
		 * Wrapped in an array so a null result still counts as arrived; non-null means onSuccess
		 * ran.
		 */
		private Object[] outcome;

		@Override
		public void onSuccess(T result) {
			outcome = new Object[] { result };
		}

		@Override
		public void onError(AppException e) {
			// Rethrown from the callback, so get() never sees the error and keeps waiting until
			// Waits gives up.
			throw e;
		}

		@SuppressWarnings("unchecked")
		public T get() {
			Waits.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return outcome != null;
				}
			});
			return (T) outcome[0];
		}
	}
}
