/*
 * Shows the comments of one feed as "author: message" lines in a plain list. loadLayout reads the
 * feed from the intent before findView uses it to decide whether the top bar offers a comment
 * button. processLogic builds the adapter over the shared comments list, registers a receiver for
 * "comment" broadcasts and makes the first load. Each load replaces the whole list with the first
 * page of up to 100 comments, and no later page is ever requested. The receiver registered in
 * processLogic is released in onDestroy.
 */
package com.cydetia.view.feed.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.esn.model.common.MPageObject;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The comments of a feed (extra mFeed), newest first; the top bar's button writes a new one, and
 * the list reloads when a comment has been sent.
 */
public class CommentListActivity extends BaseTopActivity {

	private MFeed mFeed;
	private ListView commentLV;
	private View emptyView;
	/**
	 * Backing list of the adapter; it is cleared and refilled in place, so the adapter created in
	 * processLogic keeps pointing at the same instance.
	 */
	private final List<String> comments = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private BroadcastReceiver commentReceiver;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_comment_list);
		mFeed = (MFeed) getIntent().getSerializableExtra("mFeed");
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		topbarView.setTitle(R.string.title_comment_list);
		// The comment button only appears when the feed allows comments; onClickEvent checks the
		// same condition again before opening the composer.
		if (mFeed != null && mFeed.isCanComment()) {
			topbarView.setRightTV(getString(R.string.btn_comment));
		}
		commentLV = (ListView) findViewById(R.id.comment_lv);
		emptyView = findViewById(R.id.comment_empty);
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
		topbarView.setRightClickListener(this);
	}

	@Override
	protected void processLogic() {
		adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, comments);
		commentLV.setAdapter(adapter);
		// Only broadcasts whose type extra is message_send_success trigger a reload; other
		// "comment" broadcasts are ignored.
		commentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("message_send_success".equals(intent.getStringExtra("type"))) {
					loadComments();
				}
			}
		};
		registerReceiver(commentReceiver, new IntentFilter("comment"));
		// The adapter must exist before this call, since onSuccess notifies it.
		loadComments();
	}

	private void loadComments() {
		// Without a feed there is nothing to ask for, so the empty view is shown at once and no
		// request is made.
		if (mFeed == null) {
			emptyView.setVisibility(View.VISIBLE);
			return;
		}
		// The feed's own community wins; the cached community is used only when the feed carries
		// none.
		String communityID = mFeed.getCommunityID() != null ? mFeed.getCommunityID() : DJCacheUtil.readCommunityID();
		// Always page 1 with a page size of 100, so a feed with more comments shows only the first
		// 100 the server returns.
		ServiceFactory.getFeedService(mContext).getComments(mFeed.getFeedID(), communityID, 1, 100,
				new DefaultDataCallbackHandler<Void, Void, MPageObject<Map<String, Object>>>() {
					@Override
					public void onSuccess(MPageObject<Map<String, Object>> result) {
						comments.clear();
						if (result != null && result.getContent() != null) {
							for (Map<String, Object> comment : result.getContent()) {
								// Map values are joined by string concatenation, so a missing key
								// appears as null, for example "Ann: null".
								comments.add(comment.get("authorName") + ": " + comment.get("message"));
							}
						}
						adapter.notifyDataSetChanged();
						// The empty view follows the list after every successful load, including a
						// reload that came back empty.
						emptyView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
					}
				});
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
			case R.id.topbar_left:
				finish();
				break;
			case R.id.topbar_right:
				if (mFeed != null && mFeed.isCanComment()) {
					Intent intent = new Intent(mContext, CommentActivity.class);
					intent.putExtra("CATEGORY", CommentActivity.COMMENT_FEED);
					intent.putExtra("mFeed", mFeed);
					startActivity(intent);
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// The null check covers an activity destroyed before processLogic registered the receiver.
		if (commentReceiver != null) {
			unregisterReceiver(commentReceiver);
		}
		super.onDestroy();
	}

	@Override
	public String getPageID() {
		return "CommentList";
	}
}
