package com.cydetia.mobile.android.framework.component.media;

import android.media.MediaPlayer;

/**
 * The app's single media player for voice and music clips; {@link #stop()} ends what it plays.
 */
public class DJPlayer {

	private static DJPlayer instance;

	private MediaPlayer mediaPlayer;

	private DJPlayer() {
	}

	/**
	 * Synchronized lazy creation gives one instance per process.
	 */
	public static synchronized DJPlayer player() {
		if (instance == null) {
			instance = new DJPlayer();
		}
		return instance;
	}

	/** Stops and releases the clip that is playing, if any. */
	public synchronized void stop() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				// it was not started
			}
			// Released even when stop threw, so the native player is always freed. Set to null so
			// a second stop does nothing.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
