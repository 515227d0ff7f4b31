/*
 * Searches members of the current community as the user types. Every text change trims the input
 * and calls search. An empty keyword clears the list; any other keyword asks
 * CommunityService.getUserFromLocalElseNet for matches in the cached community. Matches become
 * pID/pName pairs in the results list that the PersonListAdapter shows, and the empty-state text
 * appears only after a search finds nothing. Requests run asynchronously and may finish out of
 * order, so each answer is checked against the current text before it replaces the list.
 */
package com.cydetia.view.contact.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.esn.model.personInfo.MContactPerson;
import com.cydetia.view.contact.adapter.PersonListAdapter;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.model.KeyValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds members of the current community by name (or pinyin) in the local contacts while the user
 * types; a tap on a result opens the person's profile.
 */
public class ContactSearchActivity extends BaseTopActivity {

	private EditText searchET;
	private TextView emptyTV;
	/**
	 * The adapter holds this same list, so it is changed in place and followed by
	 * notifyDataSetChanged, never replaced.
	 */
	private final List<KeyValue<String, String>> results = new ArrayList<KeyValue<String, String>>();
	private PersonListAdapter adapter;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_contacts_list);
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		topbarView.setTitle(R.string.menu_contact);
		searchET = (EditText) findViewById(R.id.contacts_search_et);
		searchET.setVisibility(View.VISIBLE);
		ListView listView = (ListView) findViewById(R.id.contacts_lv);
		emptyTV = (TextView) findViewById(R.id.contacts_empty_tv);
		emptyTV.setText(R.string.scope_select_no_data);
		adapter = new PersonListAdapter(mContext, DJCacheUtil.readToken(), DJCacheUtil.readCommunityID(), results);
		listView.setAdapter(adapter);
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
				// Trimming makes input of only spaces count as empty, which clears the list.
				search(s.toString().trim());
			}
		});
	}

	@Override
	protected void processLogic() {
	}

	/** Shows the members whose name holds the keyword; an empty keyword shows nothing. */
	protected void search(final String keyword) {
		if (StringUtil.isEmpty(keyword)) {
			results.clear();
			adapter.notifyDataSetChanged();
			// The empty text is hidden, not shown, so a blank field shows neither results nor the
			// no-data message.
			emptyTV.setVisibility(View.GONE);
			return;
		}
		find(keyword, new DefaultDataCallbackHandler<Void, String, List<MContactPerson>>() {
			@Override
			public void onSuccess(List<MContactPerson> persons) {
				// Answers to an older keyword are dropped.
				if (!keyword.equals(searchET.getText().toString().trim())) {
					return;
				}
				results.clear();
				if (persons != null) {
					for (MContactPerson person : persons) {
						// Each person becomes a (pID, pName) pair, the form the adapter holds.
						results.add(new KeyValue<String, String>(person.getpID(), person.getpName()));
					}
				}
				adapter.notifyDataSetChanged();
				emptyTV.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
				// The default handler runs only after the list and the empty text are updated.
				super.onSuccess(persons);
			}
		});
	}

	/** Looks the keyword up in the local contacts (fetched from the server the first time). */
	protected void find(String keyword, DataCallbackHandler<Void, String, List<MContactPerson>> callback) {
		// If the local table holds no rows for the community, the first search downloads the whole
		// member list, saves it, and then filters it locally. For example, the keyword "li" on a
		// fresh install fetches all members once, and every later keystroke reads only the local
		// copy.
		ServiceFactory.getCommunityService(mContext).getUserFromLocalElseNet(DJCacheUtil.readCommunityID(), keyword, callback);
	}

	@Override
	protected void onClickEvent(View view) {
		if (view.getId() == R.id.topbar_left) {
			finish();
		}
	}

	@Override
	public String getPageID() {
		return "ContactSearch";
	}
}
