/*
 * Plays the bundled raw resource named "media" full screen in a VideoView, then hands over to the
 * intro pages. A build without that resource, or a failed playback, moves on to the pages at once.
 */
package com.cydetia.view.login.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.cydetia.mobile.android.framework.activity.BaseActivity;
import com.cydetia.view.other.util.ResourceUtils;

/**
 * The intro video (raw resource "media"), followed by the intro pages; without the video the
 * pages come at once.
 */
public class IntroVideoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 0 is both the fallback and the "not found" value, so a build without the video skips
		// straight to the pages.
		int mediaId = ResourceUtils.getResourceID(this, "media", "raw", 0);
		if (mediaId == 0) {
			next();
			return;
		}
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		// The android.resource URI addresses the raw resource by package name and numeric id.
		videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + mediaId));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				next();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				next();
				// Returning true marks the error as handled, so the VideoView shows no error
				// dialog of its own before the pages open.
				return true;
			}
		});
		videoView.start();
	}

	private void next() {
		startActivity(IntroActivity.guideIntent(this));
		// Finishing here means Back from the intro pages does not return to the video.
		finish();
	}
}
