/*
 * Builds an invitation from the cached community name and short link and shows it in the contacts
 * list layout, with the list hidden and only the text view visible. The right button of the top
 * bar hands the same text to a system share chooser. invitation is set in findView and read in
 * onClickEvent, so sharing sends the text as it was composed when the view was set up.
 */
package com.cydetia.view.contact.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.other.cache.DJCacheUtil;

/**
 * Invites people to the current community: shows the invitation (the community's name and link)
 * and sends it through an app the user picks.
 */
public class InviteActivity extends BaseTopActivity {

	private String invitation;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_contacts_list);
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		String title = getIntent().getStringExtra("show_title");
		// An empty or missing show_title extra falls back to the default invite title.
		topbarView.setTitle(StringUtil.isNotEmpty(title) ? title : getString(R.string.contacts_title_invite));
		topbarView.setRightTV(R.string.btn_share_recommend);
		// The name and link are read from the cache only here, so a community change made later
		// shows up only when this screen is built again.
		invitation = getString(R.string.contacts_invite_text, StringUtil.filterNull(DJCacheUtil.read("communityName")),
				StringUtil.filterNull(DJCacheUtil.read("communityShortChain")));
		TextView text = (TextView) findViewById(R.id.contacts_empty_tv);
		text.setVisibility(View.VISIBLE);
		text.setText(invitation);
		// The layout is shared with the contact lists, so hiding the list leaves the invitation
		// text as the only content.
		findViewById(R.id.contacts_lv).setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
		topbarView.setRightClickListener(this);
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void onClickEvent(View view) {
		if (view.getId() == R.id.topbar_left) {
			finish();
		} else if (view.getId() == R.id.topbar_right) {
			// ACTION_SEND with text/plain offers every app that accepts plain text, and the
			// chooser uses the invite title as its heading.
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, invitation);
			startActivity(Intent.createChooser(send, getString(R.string.contacts_title_invite)));
		}
	}

	@Override
	public String getPageID() {
		return "Invite";
	}
}
