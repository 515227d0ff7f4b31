/*
 * The title, the list and an anonymous adapter over the feeds field are set up in findView.
 * processLogic then calls loadFeeds, and the callback replaces the feeds list with the first page
 * and refreshes the adapter. Subclasses change what is listed by overriding loadFeeds and
 * defaultTitle, as PersonFavActivity does, and reuse the rest. A tap starts DetailActivity with
 * the feed's ID.
 */
package com.cydetia.view.me.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.esn.model.common.MPageObject;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.feed.ui.DetailActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The current person's feeds (title from the extra show_title), newest first; a tap opens the
 * feed.
 */
public class MyFeedActivity extends BaseTopActivity implements AdapterView.OnItemClickListener {

	/**
	 * Only page 1 is requested with this size, so feeds beyond the first page are never listed;
	 * subclasses use the same size.
	 */
	protected static final int PAGE_SIZE = 50;

	/**
	 * The adapter reads this same instance, so its contents are replaced in place and the list is
	 * never reassigned.
	 */
	private final List<MFeed> feeds = new ArrayList<MFeed>();
	private BaseAdapter adapter;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_contacts_list);
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		String title = getIntent().getStringExtra("show_title");
		// A missing or empty show_title extra falls back to the subclass's defaultTitle().
		topbarView.setTitle(StringUtil.isNotEmpty(title) ? title : getString(defaultTitle()));
		ListView listView = (ListView) findViewById(R.id.contacts_lv);
		TextView empty = (TextView) findViewById(R.id.contacts_empty_tv);
		empty.setText(R.string.text_no_more_data);
		// The empty view shows whenever the adapter has no feeds, including before the first load
		// returns.
		listView.setEmptyView(empty);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return feeds.size();
			}

			@Override
			public Object getItem(int position) {
				return feeds.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// simple_list_item_2 gives the two lines text1 and text2 used below.
					convertView = View.inflate(mContext, android.R.layout.simple_list_item_2, null);
				}
				// Null content or a null author name becomes "" through filterNull, so no row
				// shows the word "null".
				MFeed feed = feeds.get(position);
				((TextView) convertView.findViewById(android.R.id.text1)).setText(StringUtil.filterNull(feed.getContent()));
				((TextView) convertView.findViewById(android.R.id.text2))
						.setText(feed.getAuthor() == null ? "" : StringUtil.filterNull(feed.getAuthor().getAuthName()));
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
	}

	@Override
	protected void processLogic() {
		loadFeeds(new DefaultDataCallbackHandler<Void, Void, MPageObject<MFeed>>() {
			@Override
			public void onSuccess(MPageObject<MFeed> page) {
				// The list is cleared before adding, so a reload does not duplicate rows; a null
				// page or null content leaves the list empty.
				feeds.clear();
				if (page != null && page.getContent() != null) {
					feeds.addAll(page.getContent());
				}
				adapter.notifyDataSetChanged();
				// super is called after the list is updated, so the default handling runs on the
				// new data.
				super.onSuccess(page);
			}
		});
	}

	/**
	 * Subclass hook for the title used when no show_title extra is given.
	 */
	protected int defaultTitle() {
		return R.string.contacts_title_my_feeds;
	}

	/** The first page of the feeds this screen lists. */
	protected void loadFeeds(DataCallbackHandler<Void, Void, MPageObject<MFeed>> callback) {
		// Requests page 1 of the current community's timeline, filtered to the current person's
		// ID; the other filters are passed as null.
		ServiceFactory.getFeedService(mContext).findTimelineFeed(DJCacheUtil.readCommunityID(), 1, PAGE_SIZE,
				DJCacheUtil.readPersonID(), null, null, null, null, null, callback);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, DetailActivity.class);
		// The list has no header views, so position indexes feeds directly.
		intent.putExtra("feedID", feeds.get(position).getFeedID());
		startActivity(intent);
	}

	@Override
	protected void onClickEvent(View view) {
		if (view.getId() == R.id.topbar_left) {
			finish();
		}
	}

	@Override
	public String getPageID() {
		return "MyFeed";
	}
}
