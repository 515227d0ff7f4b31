package com.cydetia.view.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.activity.BaseActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.login.view.IntroView;
import com.cydetia.view.other.cache.DJCacheUtil;

/**
 * The intro pages (IntroView) with the backgrounds and images named by the extras "background" and
 * "image". At their end a user who is not logged in goes on to the log-in; otherwise the screen
 * just closes (a replay from the settings).
 */
public class IntroActivity extends BaseActivity {

	/** The intent of the intro pages with the pictures of arrays intro_background and intro_logo. */
	public static Intent guideIntent(Context context) {
		// The pictures travel as extras, so a caller can start the pages with other arrays.
		Intent intent = new Intent(context, IntroActivity.class);
		intent.putExtra("background", context.getResources().getStringArray(R.array.intro_background));
		intent.putExtra("image", context.getResources().getStringArray(R.array.intro_logo));
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntroView introView = new IntroView(this);
		setContentView(introView);
		introView.setBackGroundAndImage(getIntent().getStringArrayExtra("background"),
				getIntent().getStringArrayExtra("image"));
		introView.setOnClickFinishListener(new IntroView.OnFinishListener() {
			@Override
			public void onFinish(IntroView view) {
				leave(IntroActivity.this);
			}
		});
	}

	/** Ends the intro: on to the log-in when nobody is logged in. */
	static void leave(Activity activity) {
		// An empty token means nobody is logged in. With a token, closing goes back to the screen
		// beneath.
		if (StringUtil.isEmpty(DJCacheUtil.readToken())) {
			activity.startActivity(new Intent(activity, LoginActivity.class));
		}
		// Finished in both cases, so Back never returns to the intro.
		activity.finish();
	}
}
