/*
 * Lists the current user's groups and narrows them by name as the user types. processLogic loads
 * up to 1000 groups once into groups. filter rebuilds results and the adapter's names from that
 * list after loading and on every text change, using a case-insensitive substring match. results
 * and the adapter keep the same order, so a tapped position indexes results to open GroupActivity
 * with that group's ID and name.
 */
package com.cydetia.view.contact.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.esn.model.common.MPageObject;
import com.cydetia.mobile.esn.model.groupInfo.MGroup;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the user's groups by name while the user types; a tap opens the group's space.
 */
public class GroupSearchActivity extends BaseTopActivity implements AdapterView.OnItemClickListener {

	private EditText searchET;
	/**
	 * The full loaded set; only processLogic replaces it.
	 */
	private final List<MGroup> groups = new ArrayList<MGroup>();
	/**
	 * Kept in step with the adapter's rows: entry i is the group shown at position i.
	 */
	private final List<MGroup> results = new ArrayList<MGroup>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_contacts_list);
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		topbarView.setTitle(R.string.title_groups);
		searchET = (EditText) findViewById(R.id.contacts_search_et);
		searchET.setVisibility(View.VISIBLE);
		ListView listView = (ListView) findViewById(R.id.contacts_lv);
		TextView empty = (TextView) findViewById(R.id.contacts_empty_tv);
		empty.setText(R.string.no_group);
		// The empty view shows whenever the adapter has no rows, both before the groups load and
		// when nothing matches.
		listView.setEmptyView(empty);
		adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
		searchET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filter();
			}
		});
	}

	@Override
	protected void processLogic() {
		ServiceFactory.getGroupService(mContext).getUserGroups(1, 1000, DJCacheUtil.readPersonID(), DJCacheUtil.readCommunityID(),
				new DefaultDataCallbackHandler<Void, Void, MPageObject<MGroup>>() {
					@Override
					public void onSuccess(MPageObject<MGroup> page) {
						groups.clear();
						if (page != null && page.getContent() != null) {
							groups.addAll(page.getContent());
						}
						// Filtering right after loading applies any text typed while the request
						// was running.
						filter();
						super.onSuccess(page);
					}
				});
	}

	/** Lists the groups whose name holds the typed text. */
	private void filter() {
		// Both sides are lowercased in the default locale. For example, "team" matches "Sales
		// Team". An empty keyword matches every name, because every string contains the empty
		// string, so a blank field lists all groups.
		String keyword = searchET.getText().toString().trim().toLowerCase(Locale.getDefault());
		results.clear();
		adapter.clear();
		for (MGroup group : groups) {
			// A group with no name appears as an empty row and matches only a blank keyword.
			String name = group.getgName() == null ? "" : group.getgName();
			if (name.toLowerCase(Locale.getDefault()).contains(keyword)) {
				results.add(group);
				adapter.add(name);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, GroupActivity.class);
		// The position indexes results, not groups, because the adapter shows only the filtered
		// rows.
		intent.putExtra("groupID", results.get(position).getgID());
		intent.putExtra("groupName", results.get(position).getgName());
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
		return "GroupSearch";
	}
}
