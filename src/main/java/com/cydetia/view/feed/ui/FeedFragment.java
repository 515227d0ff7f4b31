/*
 * Shows the community's feeds in a pull-to-refresh list, 20 per page. initData reads the community
 * and registers a receiver for "feed" and "message" broadcasts, processLogic creates the adapter
 * and loads page 1, and every load runs through loadFeeds. loadFeeds reaches the server through
 * findFeeds, which is protected, so a subclass may override the query while keeping paging, hints
 * and broadcast updates. The page field records the last page loaded and drives load-more.
 * feedList is the adapter's backing list and is changed in place by both loads and the receiver,
 * which is unregistered in onDestroy.
 */
package com.cydetia.view.feed.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.mobile.android.framework.activity.BaseActivity;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.esn.model.common.MPageObject;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.feed.adapter.FeedListAdapter;
import com.cydetia.view.feed.model.MViewFeed;
import com.cydetia.view.feed.util.FeedViewUtils;
import com.cydetia.view.feed.view.BaseFeedView;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseFragment;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.listener.ReloadListener;
import com.cydetia.view.other.view.HintView;
import com.cydetia.view.other.widget.MListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of all the community's feeds, newest first, 20 a page, with pull-to-refresh and
 * load-more. It follows the "feed" broadcasts (a changed or deleted feed) and reloads when a feed
 * of the user's has been published.
 */
public class FeedFragment extends BaseFragment {

	protected static final int PAGE_SIZE = 20;

	private MListView feed_lv;
	private HintView hintView;
	/**
	 * Backing list shared with FeedListAdapter; it is cleared and refilled in place, never
	 * replaced.
	 */
	private final List<MViewFeed> feedList = new ArrayList<MViewFeed>();
	private FeedListAdapter adapter;
	/**
	 * Last page successfully loaded. Load-more asks for page + 1, and the value only advances in
	 * onSuccess, so a failed load-more asks for the same page again next time.
	 */
	private int page = 1;
	protected String communityID;
	private FeedReceiver feedReceiver;

	@Override
	protected int getContentView() {
		// The hosting DynamicFragment logs the page.
		setCanLog(false);
		return R.layout.fragment_feed_list;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Read once here; onForceRefresh reads it again so a change of community is picked up.
		communityID = DJCacheUtil.readCommunityID();
		feedReceiver = new FeedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("feed");
		filter.addAction("message");
		// Registered before the views and adapter exist, so the receiver's null check on adapter
		// covers feed broadcasts that arrive before processLogic.
		mContext.registerReceiver(feedReceiver, filter);
	}

	@Override
	protected void findView() {
		feed_lv = (MListView) findViewById(R.id.feed_lv);
		hintView = (HintView) findViewById(R.id.feed_hint);
	}

	@Override
	protected void setListener() {
		feed_lv.setXListViewListener(new MListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh always restarts from page 1, which clears the list on success.
				loadFeeds(1);
			}

			@Override
			public void onLoadMore() {
				loadFeeds(page + 1);
			}
		});
		hintView.setReloadListener(new ReloadListener() {
			@Override
			public void reloadData() {
				hintView.setState(HintView.STATE_LOADING);
				loadFeeds(1);
			}
		});
	}

	@Override
	public void onClickEvent(View view) {
	}

	@Override
	protected void processLogic() {
		adapter = new FeedListAdapter(mContext, feedList, BaseFeedView.FEED_VIEW_ALL);
		feed_lv.setPullRefreshEnable(true);
		// Load-more stays off until a loaded page reports that more pages follow it.
		feed_lv.setPullLoadEnable(false);
		feed_lv.setAdapter(adapter);
		hintView.setVisibility(View.VISIBLE);
		hintView.setState(HintView.STATE_LOADING);
		loadFeeds(1);
	}

	@Override
	public void onForceRefresh() {
		// Until the views exist there is nothing to refresh; processLogic loads the list then.
		if (adapter != null) {
			communityID = DJCacheUtil.readCommunityID();
			loadFeeds(1);
		}
		super.onForceRefresh();
	}

	/** Asks the server for one page of this list. */
	protected void findFeeds(int page, DataCallbackHandler<Void, Void, MPageObject<MFeed>> callback) {
		// Uses the communityID field as it is at the time of the call, and PAGE_SIZE for every
		// page.
		ServiceFactory.getFeedService(mContext).findAllFeed(communityID, page, PAGE_SIZE, callback);
	}

	private void loadFeeds(final int toPage) {
		findFeeds(toPage, new DefaultDataCallbackHandler<Void, Void, MPageObject<MFeed>>(BaseActivity.errorHandler) {
			@Override
			public void onSuccess(MPageObject<MFeed> result) {
				// Page 1 replaces the list and any other page appends. Since clearing happens only
				// on success, the old rows stay visible when a refresh fails.
				if (toPage == 1) {
					feedList.clear();
				}
				if (result != null && result.getContent() != null) {
					for (MFeed feed : result.getContent()) {
						feedList.add(FeedViewUtils.feedToViewFeed(feed));
					}
				}
				page = toPage;
				// Load-more is enabled only when the server reports a total and more pages remain.
				// With totalPage 3 it stays on after page 2 and turns off after page 3; a null
				// result or null total turns it off.
				feed_lv.setPullLoadEnable(result != null && result.getTotalPage() != null && toPage < result.getTotalPage());
				adapter.notifyDataSetChanged();
				// Called with STATE_EMPTY after every success; showHint hides the hint when rows
				// exist, so the empty state only appears with an empty list.
				showHint(HintView.STATE_EMPTY);
			}

			@Override
			public void onError(AppException e) {
				super.onError(e);
				// The error state only shows when there are no rows; with rows already on screen
				// the hint is hidden instead.
				showHint(HintView.STATE_ERROR);
			}

			@Override
			public void onHandleFinal() {
				// Stops both the refresh header and the load-more footer, whichever of the two
				// started this load.
				feed_lv.stopRefresh();
				feed_lv.stopLoadMore();
				super.onHandleFinal();
			}
		});
	}

	/** With no feeds the hint shows the given state (1 empty, 2 error) over the list. */
	private void showHint(int state) {
		if (feedList.isEmpty()) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setState(state);
		} else {
			hintView.setVisibility(View.GONE);
		}
	}

	@Override
	public String getPageID() {
		return null;
	}

	@Override
	public void onDestroy() {
		// Set to null after unregistering, so a second pass through onDestroy does not unregister
		// again.
		if (feedReceiver != null) {
			mContext.unregisterReceiver(feedReceiver);
			feedReceiver = null;
		}
		super.onDestroy();
	}

	/** "feed": a feed changed (its new state in extra feed) or was deleted; "message": a send ended. */
	private class FeedReceiver extends BroadcastReceiver {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Message broadcasts only matter for a successful feed send, which reloads page 1;
			// every other message type is dropped.
			if ("message".equals(intent.getAction())) {
				if ("feed_message_send_success".equals(intent.getStringExtra("type"))) {
					loadFeeds(1);
				}
				return;
			}
			// For feed broadcasts the type extra is a list of change types. Only feed_delete is
			// treated specially, and any other list replaces the row with the new state.
			List<String> types = (List<String>) intent.getSerializableExtra("type");
			MFeed changed = (MFeed) intent.getSerializableExtra("feed");
			if (types == null || changed == null || adapter == null) {
				return;
			}
			for (int i = 0; i < feedList.size(); i++) {
				// Rows are matched by feed ID. A changed feed that is not on a loaded page is
				// ignored, and a feed without an ID never matches.
				if (changed.getFeedID() != null && changed.getFeedID().equals(feedList.get(i).getFeed().getFeedID())) {
					if (types.contains("feed_delete")) {
						feedList.remove(i);
					} else {
						feedList.set(i, FeedViewUtils.feedToViewFeed(changed));
					}
					adapter.notifyDataSetChanged();
					showHint(HintView.STATE_EMPTY);
					// Stops at the first match, which also keeps the index valid after a remove.
					break;
				}
			}
		}
	}
}
