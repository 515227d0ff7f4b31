package com.cydetia.view.feed.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.mobile.android.tools.file.FileUtil;
import com.cydetia.view.htcd.R;
import com.cydetia.view.other.util.Constants;

import java.io.File;

/**
 * Records a video with the device's camera app into an upload file. A recorded video returns
 * Constants.RECORD_FINISH and "recordPath"; anything else returns RESULT_CANCELED.
 */
public class RecordActivity extends Activity {

	private static final int REQUEST_VIDEO = 1;

	private File recordFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			recordFile = (File) savedInstanceState.getSerializable("recordFile");
			return;
		}
		recordFile = FileUtil.findUploadSound("VID_" + System.currentTimeMillis() + ".mp4");
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(recordFile));
		if (intent.resolveActivity(getPackageManager()) == null) {
			ToastUtil.showMessage(this, getResources().getString(R.string.attach_record_failed));
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		startActivityForResult(intent, REQUEST_VIDEO);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("recordFile", recordFile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && recordFile != null && recordFile.length() > 0) {
			Intent result = new Intent();
			result.putExtra("recordPath", recordFile.getAbsolutePath());
			setResult(Constants.RECORD_FINISH, result);
		} else {
			if (recordFile != null) {
				recordFile.delete();
			}
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
