/*
 * Lists the user's communities and lets the user switch the current one. processLogic shows a
 * progress dialog and loads the list through loadCommunities into the shared communities list that
 * the adapter displays. The adapter reports a choice through onAddSuccess, which stores the ID,
 * name and link in the cache and sets result 528 only when the ID differs from the cached one.
 * getTitleRes, loadCommunities and keepCommunity are protected, so a subclass can change the
 * title, the source of the list or what is stored.
 */
package com.cydetia.view.contact.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.esn.model.community.MCommunity;
import com.cydetia.view.contact.adapter.AddCommunityAdapter;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The communities the user belongs to. Choosing one makes it the current community and closes
 * the screen with result 528 when that changed the community.
 */
public class MCommunityActivity extends BaseTopActivity implements AddCommunityAdapter.OnAddCommunityListener {

	/** The result code telling the caller that the current community changed. */
	public static final int RESULT_COMMUNITY_CHANGED = 528;

	/**
	 * The adapter holds this same list, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	protected final List<MCommunity> communities = new ArrayList<MCommunity>();
	private AddCommunityAdapter adapter;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_contacts_list);
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		topbarView.setTitle(getTitleRes());
		ListView listView = (ListView) findViewById(R.id.contacts_lv);
		TextView empty = (TextView) findViewById(R.id.contacts_empty_tv);
		empty.setText(R.string.text_no_more_data);
		listView.setEmptyView(empty);
		// The simple class name is passed as it stands, so in a subclass the adapter receives the
		// subclass's name.
		adapter = new AddCommunityAdapter(this, communities, getClass().getSimpleName(), this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
	}

	@Override
	protected void processLogic() {
		progressShow(getString(R.string.processing_loading), true);
		loadCommunities(new DefaultDataCallbackHandler<Void, Void, List<MCommunity>>() {
			@Override
			public void onSuccess(List<MCommunity> result) {
				// Clearing first makes a reload (see onActivityResult) replace the rows instead of
				// appending to them. A null result leaves the list empty, so the empty view shows.
				communities.clear();
				if (result != null) {
					communities.addAll(result);
				}
				adapter.notifyDataSetChanged();
				super.onSuccess(result);
			}
		});
	}

	protected int getTitleRes() {
		return R.string.contacts_title_my_communities;
	}

	protected void loadCommunities(DataCallbackHandler<Void, Void, List<MCommunity>> callback) {
		ServiceFactory.getCommunityService(mContext).findMyCommunities(callback);
	}

	/** Makes the chosen community the current one. */
	@Override
	public void onAddSuccess(String communityID, String communityName, String weChatUrl) {
		// A null ID, or the community that is already current, only closes the screen with no
		// result set. For example, choosing the cached community finishes without storing
		// anything.
		if (communityID != null && !communityID.equals(DJCacheUtil.readCommunityID())) {
			keepCommunity(communityID, communityName, weChatUrl);
			setResult(RESULT_COMMUNITY_CHANGED);
		}
		finish();
	}

	/**
	 * The weChatUrl from the adapter is stored here as the short link, and InviteActivity later
	 * puts it into the invitation text.
	 */
	protected void keepCommunity(String communityID, String communityName, String shortChain) {
		DJCacheUtil.keepCommunityID(communityID);
		DJCacheUtil.keep("communityName", communityName);
		DJCacheUtil.keep("communityShortChain", shortChain);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The community's form was filled in: its status may have changed.
		if (requestCode == 1001 && resultCode == 1001) {
			processLogic();
		}
	}

	@Override
	protected void onClickEvent(View view) {
		if (view.getId() == R.id.topbar_left) {
			finish();
		}
	}

	@Override
	public String getPageID() {
		return "MCommunity";
	}
}
