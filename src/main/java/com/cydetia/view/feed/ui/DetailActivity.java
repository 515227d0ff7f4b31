package com.cydetia.view.feed.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.app.model.PresetMenu;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.listener.StartActivityForResultDelegate;
import com.cydetia.view.share.ui.ShareUtils;

/**
 * Hosts the feed detail page (PushDetailFragment), which reads the extra mFeed or feedID. The
 * business page's ID (extra subMainPageCompanyID, or that of the extra presetMenu) goes to the
 * fragment as its argument. The top bar's more button opens the share sheet, whose choices go to
 * the fragment as ShareUtils.IShare.
 */
public class DetailActivity extends BaseTopActivity implements StartActivityForResultDelegate {

	private ShareUtils shareUtils;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_detail);
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		topbarView.setTitle(R.string.title_feed_detail);
		topbarView.setRightIC(R.string.icon_operation_more);
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
		topbarView.setRightClickListener(this);
	}

	@Override
	protected void processLogic() {
		Intent intent = getIntent();
		String subMainPageCompanyID = intent.getStringExtra("subMainPageCompanyID");
		PresetMenu presetMenu = (PresetMenu) intent.getSerializableExtra("presetMenu");
		// An explicit subMainPageCompanyID wins; the preset menu's ID only fills an empty one.
		// With neither, the fragment gets null.
		if (StringUtil.isEmpty(subMainPageCompanyID) && presetMenu != null) {
			subMainPageCompanyID = presetMenu.getSubMainPageCompanyID();
		}

		PushDetailFragment fragment = new PushDetailFragment();
		Bundle args = new Bundle();
		args.putString("subMainPageCompanyID", subMainPageCompanyID);
		fragment.setArguments(args);
		// Each run of processLogic adds a new fragment under PushDetailFragment.TAG.
		getSupportFragmentManager().beginTransaction().add(R.id.detail_content, fragment, PushDetailFragment.TAG).commit();

		shareUtils = new ShareUtils(this);
		// The fragment receives the share sheet's choices, so it must implement ShareUtils.IShare.
		shareUtils.setShareListenr(fragment);
		shareUtils.isSupportForward = true;
		shareUtils.isSuppertRefresh = true;
		shareUtils.isSupportRecommend = true;
		shareUtils.isSupportInstructions = true;
		MFeed feed = (MFeed) intent.getSerializableExtra("mFeed");
		// isMe is true only when the mFeed extra's author ID equals the cached person ID. When the
		// page was opened with only feedID, it is false.
		shareUtils.isMe = feed != null && feed.getAuthor() != null && feed.getAuthor().getAuthID() != null
				&& feed.getAuthor().getAuthID().equals(DJCacheUtil.readPersonID());
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
			case R.id.topbar_left:
				finish();
				break;
			case R.id.topbar_right:
				shareUtils.showShare(this, null);
				break;
		}
	}

	/**
	 * Null until processLogic has run.
	 */
	public ShareUtils getShareUtils() {
		return shareUtils;
	}

	/** The fragment's own requests go back to it; the share sheet's answer goes to ShareUtils. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		shareUtils.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public String getPageID() {
		return null;
	}
}
