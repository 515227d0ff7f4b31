package com.cydetia.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydetia.view.login.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.EsnServer;

/**
 * The start command (mvn -q test -Dtest=Start): starts the server replacement, launches the
 * launcher as Android would, follows each Activity it starts, then prints the texts of the screen
 * it reaches and saves its picture to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	/** How long a screen may take to start the next one before it counts as reached. */
	private static final long QUIET_MS = 3000;

	@Test
	public void start() throws Exception {
		// The server is started before the first screen, since the launcher may call it right
		// away.
		EsnServer server = EsnServer.start(RuntimeEnvironment.getApplication());
		try {
			Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
			// At most ten hops, so screens that keep starting one another cannot loop forever.
			for (int hops = 0; hops < 10; hops++) {
				Intent next = nextStarted();
				// Stops at an Intent without a component, because no Activity class can be built
				// from it.
				if (next == null || next.getComponent() == null) {
					break;
				}
				// asSubclass throws if the named class is not an Activity.
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(type, next).setup().get();
			}
			System.out.println("Screen reached: " + activity.getClass().getName());
			View root = activity.getWindow().getDecorView();
			printTexts(root);
			save(root, new File("target/start.png"));
		} finally {
			server.stop();
		}
	}

	/** The next Activity started, waiting for background work; null when none comes. */
	private static Intent nextStarted() throws InterruptedException {
		long end = System.currentTimeMillis() + QUIET_MS;
		while (System.currentTimeMillis() < end) {
			// Runs main-thread work posted by background tasks, which is where the next start
			// usually comes from.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			// Polls about every 50 ms. A full QUIET_MS of 3000 ms without a start means the screen
			// has been reached.
			Thread.sleep(50);
		}
		return null;
	}

	private static void printTexts(View view) {
		// Invisible and gone views are skipped together with all of their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// An empty field prints its hint instead, as a user would see it.
			CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
			if (text != null && text.length() > 0) {
				System.out.println("  " + text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}

	/** Lays the view out at the screen's size and saves its drawing as a PNG. */
	private static void save(View root, File file) throws Exception {
		DisplayMetrics metrics = root.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// EXACTLY forces the full screen size. At w360dp-h640dp and xhdpi (2x) that is 720 by 1280
		// pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates the target folder if it is missing; the stream would fail without it.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("Picture: " + file.getPath());
	}
}
