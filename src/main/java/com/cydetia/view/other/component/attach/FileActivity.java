/*
 * Shows one attachment passed in the intent and opens it in another app. The base activity's steps
 * fill the screen: loadLayout reads the attachment, findView and setListener set up the top bar
 * and the Open button, processLogic fills in the icon, name and size, and onClickEvent handles
 * Back and Open.
 */
package com.cydetia.view.other.component.attach;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydetia.mobile.android.tools.file.FileUtil;
import com.cydetia.mobile.esn.model.attachment.MAttachment;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.other.component.net.UrlUtil;
import com.cydetia.view.other.util.DJToastUtil;

/**
 * A file attachment (extra mAttachment): its icon, name and size. Open hands the file's download
 * address (in the extra communityID, with the extra accessToken) to an app that views it.
 */
public class FileActivity extends BaseTopActivity {

	private MAttachment mAttachment;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_file);
		mAttachment = (MAttachment) getIntent().getSerializableExtra("mAttachment");
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		topbarView.setTitle(R.string.title_file);
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
		findViewById(R.id.file_open).setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// Without an attachment the Open button is hidden, which also keeps the click handler from
		// reading a null attachment.
		if (mAttachment == null) {
			findViewById(R.id.file_open).setVisibility(View.GONE);
			return;
		}
		FileUtil.fileView(mContext, (ImageView) findViewById(R.id.file_icon), mAttachment.getFileSuffix(), "72");
		((TextView) findViewById(R.id.file_name)).setText(mAttachment.getFileName());
		// When the attachment gives no size, the size line is left as the layout has it.
		if (mAttachment.getFileSize() != null) {
			((TextView) findViewById(R.id.file_size)).setText(FileUtil.FormetFileSize(mAttachment.getFileSize()));
		}
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
			case R.id.topbar_left:
				finish();
				break;
			case R.id.file_open:
				// The file as uploaded (size 2, the full picture, for pictures).
				Uri uri = Uri.parse(UrlUtil.getPictureDownloadUrl(getIntent().getStringExtra("communityID"), mAttachment.getFileID(), 2))
						.buildUpon().appendQueryParameter("access_token", getIntent().getStringExtra("accessToken")).build();
				// When no installed app can show the URI, startActivity throws, and a toast
				// reports the failure instead of the screen crashing.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					DJToastUtil.showMessage(mContext, getString(R.string.tips_open_fail));
				}
				break;
		}
	}

	@Override
	public String getPageID() {
		return "File";
	}
}
