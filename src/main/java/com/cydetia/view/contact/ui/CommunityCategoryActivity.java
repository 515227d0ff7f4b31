package com.cydetia.view.contact.ui;

import android.content.Intent;

import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.esn.model.community.MCommunity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.main.ui.MainActivity;

import java.util.List;

/**
 * All communities, each with the user's state in it, to join or to enter (also without logging
 * in, extra noLogin). Entering one makes it the current community and opens the main screen.
 */
public class CommunityCategoryActivity extends MCommunityActivity {

	@Override
	protected int getTitleRes() {
		return R.string.contacts_title_communities;
	}

	@Override
	protected void loadCommunities(DataCallbackHandler<Void, Void, List<MCommunity>> callback) {
		// Unlike the user's own list, this one holds every community together with the user's
		// status in each.
		ServiceFactory.getCommunityService(mContext).findJoinableCommunities(callback);
	}

	@Override
	public void onAddSuccess(String communityID, String communityName, String weChatUrl) {
		// The community is kept before MainActivity starts, so the main screen opens in it.
		// Calling finish takes this list off the back stack.
		keepCommunity(communityID, communityName, weChatUrl);
		startActivity(new Intent(mContext, MainActivity.class));
		finish();
	}

	@Override
	public String getPageID() {
		return "CommunityCategory";
	}
}
