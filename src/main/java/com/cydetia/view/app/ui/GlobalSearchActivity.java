/*
 * Searches the current community for a keyword and shows one line per hit, then opens the hit that
 * is tapped. The search button calls search, which trims the input, asks the portal service and
 * rebuilds two parallel lists: results keeps the raw maps, the adapter keeps their display
 * strings. Both are filled in the same order, so a tapped row's position also indexes results.
 * Hits whose type is neither group nor feed are listed but do nothing when tapped.
 */
package com.cydetia.view.app.ui;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.activity.BaseActivity;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.view.contact.ui.GroupActivity;
import com.cydetia.view.feed.ui.DetailActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Search of the current community: the persons, groups and feeds whose names or text hold the
 * words. A group opens GroupActivity, a feed DetailActivity.
 */
public class GlobalSearchActivity extends BaseTopActivity {

	private EditText search_input;
	private ListView search_list;
	private TextView search_empty;
	/**
	 * Raw hit maps read through the keys type, id and name, kept index-aligned with the adapter's
	 * rows for the click listener.
	 */
	private final List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_global_search);
	}

	@Override
	protected void findView() {
		setTitle(R.string.global_search_title);
		setLeftImage(R.drawable.button_back);
		search_input = (EditText) findViewById(R.id.search_input);
		search_list = (ListView) findViewById(R.id.search_list);
		search_empty = (TextView) findViewById(R.id.search_empty);
		// Starts from an empty ArrayList because the adapter's clear and add need a list that can
		// change size.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		search_list.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		setLeftClickListener(this);
		findViewById(R.id.search_button).setOnClickListener(this);
		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is valid here only because onSuccess refills results and the
				// adapter together.
				Map<String, Object> item = results.get(position);
				if ("group".equals(item.get("type"))) {
					Intent intent = new Intent(mContext, GroupActivity.class);
					intent.putExtra("groupID", (String) item.get("id"));
					intent.putExtra("groupName", (String) item.get("name"));
					startActivity(intent);
				} else if ("feed".equals(item.get("type"))) {
					Intent intent = new Intent(mContext, DetailActivity.class);
					intent.putExtra("feedID", (String) item.get("id"));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.topbar_left:
			finish();
			break;
		case R.id.search_button:
			search(search_input.getText().toString().trim());
			break;
		default:
			break;
		}
	}

	private void search(String keyword) {
		// Blank or whitespace-only input sends no request and leaves the previous hits on screen.
		if (StringUtil.isEmpty(keyword)) {
			return;
		}
		ServiceFactory.getPortalService(mContext).globalSearch(DJCacheUtil.readCommunityID(), keyword,
				new DefaultDataCallbackHandler<Void, Void, List<Map<String, Object>>>(BaseActivity.errorHandler) {
					@Override
					public void onSuccess(List<Map<String, Object>> result) {
						// Both lists are emptied before refilling, so a new search replaces the
						// old hits instead of appending; a null result leaves them empty.
						results.clear();
						adapter.clear();
						if (result != null) {
							for (Map<String, Object> item : result) {
								results.add(item);
								// names carry the feed cards' markup: shown as they show it, without the tags
								adapter.add(item.get("type") + ": " + Html.fromHtml(String.valueOf(item.get("name"))));
							}
						}
						// The empty notice follows results, so a null result or no hits shows it.
						search_empty.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
						super.onSuccess(result);
					}
				});
	}

	@Override
	public String getPageID() {
		return "GlobalSearch";
	}
}
