package com.cydetia.view.login.ui;

import android.content.Intent;
import android.os.Bundle;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.mobile.android.framework.activity.BaseActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.ui.MainActivity;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.util.ResourceUtils;

/**
 * The launcher. A new install is led through the intro (when intro_switch is on) and then to the
 * log-in; a user with a stored token goes to the main screen; anyone else to the log-in.
 */
public class SplashActivity extends BaseActivity {

	/** Set once the intro has been shown on this install. */
	private static final String KEY_INTRO_SHOWN = "introShown";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent next;
		// The intro is shown once per install. The flag is set before it shows, so an interrupted
		// intro does not come back.
		if (Configuration.isSupport(this, R.string.intro_switch) && !CacheAppData.readBoolean(this, KEY_INTRO_SHOWN, false)) {
			CacheAppData.keepBoolean(this, KEY_INTRO_SHOWN, true);
			// the same choice as the intro row of the settings: the video first when there is one
			if (ResourceUtils.getResourceID(this, "media", "raw", 0) != 0
					&& Configuration.getIntroSort(this).equals("VideoThanGuide")) {
				next = new Intent(this, IntroVideoActivity.class);
			} else {
				next = IntroActivity.guideIntent(this);
			}
		} else if (StringUtil.isNotEmpty(DJCacheUtil.readToken())) {
			next = new Intent(this, MainActivity.class);
		} else {
			next = new Intent(this, LoginActivity.class);
		}
		startActivity(next);
		// Finished, so Back never lands on the launcher.
		finish();
	}
}
