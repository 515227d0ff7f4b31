package com.cydetia.view.feed.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.mobile.android.tools.file.FileUtil;
import com.cydetia.view.htcd.R;
import com.cydetia.view.other.util.Constants;
import com.cydetia.view.other.util.SoundMeter;

import java.io.File;

/**
 * Records the microphone as AMR into an upload sound file ("REC_<time>.amr", the form the composer
 * and UploadService read a recording in) until Stop is tapped. A recording returns
 * Constants.RECORD_FINISH and "recordPath"; anything else returns RESULT_CANCELED.
 */
public class RecordActivity extends Activity {

	private final SoundMeter meter = new SoundMeter();

	private File recordFile;
	private boolean kept;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		String name = "REC_" + System.currentTimeMillis() + ".amr";
		// The meter gets only the name. The length check and the delete below rely on it writing
		// the file that findUploadSound gives for that name.
		recordFile = FileUtil.findUploadSound(name);
		meter.start(name);
		// This is set before any way out exists, so back, or any exit without Stop, returns
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		findViewById(R.id.record_stop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				meter.stop();
				// A missing file has length 0 too. Either way nothing was recorded, and no path is
				// returned.
				if (recordFile.length() > 0) {
					kept = true;
					setResult(Constants.RECORD_FINISH, new Intent().putExtra("recordPath", recordFile.getAbsolutePath()));
				} else {
					ToastUtil.showMessage(RecordActivity.this, getResources().getString(R.string.attach_record_failed));
				}
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// This is also reached after Stop, so on that path meter.stop runs a second time.
		meter.stop();
		if (!kept) {
			// left without Stop, or nothing recorded: the file is dropped
			recordFile.delete();
		}
		super.onDestroy();
	}
}
