package com.cydetia.view.other.util;

import android.media.MediaRecorder;

import com.cydetia.mobile.android.tools.file.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone as AMR into an upload sound file and reports the loudness meanwhile.
 */
public class SoundMeter {

	/** getMaxAmplitude() divided by this gives the level the recording screen shows (0 to about 12). */
	private static final double AMPLITUDE_STEP = 2700.0;

	private MediaRecorder mRecorder;

	/** Starts recording into the upload sound file of this name; nothing when already recording. */
	public void start(String name) {
		// Only one recorder at a time. Call stop before starting a new file.
		if (mRecorder != null) {
			return;
		}
		File file = FileUtil.findUploadSound(name);
		MediaRecorder recorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, format, encoder, file, prepare, start. Any
			// other order throws IllegalStateException.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			// Set only after start succeeds, so after any failure stop and getAmplitude see null
			// and do nothing.
			mRecorder = recorder;
		} catch (IOException e) {
			// release frees the native recorder and the microphone even when prepare failed.
			recorder.release();
		} catch (RuntimeException e) {
			// no microphone or no permission
			recorder.release();
		}
	}

	/** Stops and ends the recording; the file then holds it. */
	public void stop() {
		if (mRecorder == null) {
			return;
		}
		try {
			// stop throws when no valid audio was received. release below must still run, so the
			// exception is caught.
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stopped before any sound was taken: the file stays empty
		}
		mRecorder.release();
		mRecorder = null;
	}

	/** The loudness since the last call, as a level from 0; 0 when not recording. */
	public double getAmplitude() {
		if (mRecorder == null) {
			return 0;
		}
		try {
			// getMaxAmplitude gives the peak since the last call, 0 to 32767, so 32767 / 2700 ≈
			// 12.1. The first call returns 0.
			return mRecorder.getMaxAmplitude() / AMPLITUDE_STEP;
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
