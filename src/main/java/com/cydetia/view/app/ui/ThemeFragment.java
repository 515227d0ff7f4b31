/*
 * Lists the first page of feeds of the menu passed in the arguments and opens a tapped feed in
 * DetailActivity, handing over the feed ID, the menu and the feed itself. feeds and the adapter
 * are rebuilt together on each load, so a row position also indexes feeds. Loading does nothing
 * until both the menu and the list view exist.
 */
package com.cydetia.view.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.app.model.PresetMenu;
import com.cydetia.view.feed.ui.DetailActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseFragment;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The page of a theme menu (argument "presetMenu") in CommonActivity: the newest feeds of the
 * menu's topic. startMessageTask loads them again; the host calls it each time the page comes back.
 */
public class ThemeFragment extends BaseFragment {

	/**
	 * Every load asks for page 1 with this many feeds; the list never pages further.
	 */
	private static final int PAGE_SIZE = 20;

	private PresetMenu presetMenu;
	private ListView theme_list;
	private TextView theme_empty;
	/**
	 * Feed objects in row order, kept aligned with the adapter's strings for the click listener.
	 */
	private final List<MFeed> feeds = new ArrayList<MFeed>();
	private ArrayAdapter<String> adapter;

	@Override
	protected int getContentView() {
		return R.layout.fragment_theme;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		if (getArguments() != null) {
			// Without arguments presetMenu stays null and startMessageTask returns at once, so the
			// list stays empty and the empty notice is never shown.
			presetMenu = (PresetMenu) getArguments().getSerializable("presetMenu");
		}
	}

	@Override
	protected void findView() {
		theme_list = (ListView) findViewById(R.id.theme_list);
		theme_empty = (TextView) findViewById(R.id.theme_empty);
		adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, new ArrayList<String>());
		theme_list.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		theme_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MFeed feed = feeds.get(position);
				Intent intent = new Intent(mContext, DetailActivity.class);
				intent.putExtra("feedID", feed.getFeedID());
				intent.putExtra("presetMenu", presetMenu);
				intent.putExtra("mFeed", feed);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void processLogic() {
		startMessageTask();
	}

	/** Loads the newest feeds of the menu's topic into the list. */
	public void startMessageTask() {
		// Covers a missing menu and also a call from the host before findView has run, when the
		// list and adapter do not exist yet.
		if (presetMenu == null || theme_list == null) {
			return;
		}
		// The topic is identified by both the menu's ID and its name.
		ServiceFactory.getPortalService(mContext).loadFeed(DJCacheUtil.readCommunityID(), presetMenu.getmID(), presetMenu.getmName(), 1,
				PAGE_SIZE, null, new DefaultDataCallbackHandler<Void, Void, List<MFeed>>(errorHandler) {
					@Override
					public void onSuccess(List<MFeed> result) {
						// Clearing both lists first makes a reload replace the rows instead of
						// adding to them.
						feeds.clear();
						adapter.clear();
						if (result != null) {
							for (MFeed feed : result) {
								feeds.add(feed);
								adapter.add(feedLine(feed));
							}
						}
						theme_empty.setVisibility(feeds.isEmpty() ? View.VISIBLE : View.GONE);
						super.onSuccess(result);
					}
				});
	}

	private static String feedLine(MFeed feed) {
		// A non-empty title wins; otherwise the plain content is shown, and a feed with neither
		// gives an empty row.
		if (feed.getText() != null && StringUtil.isNotEmpty(feed.getText().getTitle())) {
			return feed.getText().getTitle();
		}
		return feed.getContent() == null ? "" : feed.getContent();
	}

	@Override
	protected void onClickEvent(View v) {
	}

	@Override
	public String getPageID() {
		return "Theme";
	}
}
