/*
 * Shows the members of one group by name and gives the current user a join button when they are
 * not a member. processLogic first loads the community's contacts to build a pID-to-name map, then
 * loadMembers fetches the group's members and gives each ID a name from that map. The calls run in
 * this order because group member records carry only IDs. After a successful join, the activity
 * sets RESULT_GROUP_JOINED and reruns processLogic, so the list and the button show the new
 * membership.
 */
package com.cydetia.view.contact.ui;

import android.view.View;
import android.widget.ListView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.esn.model.common.MPageObject;
import com.cydetia.mobile.esn.model.groupInfo.MGroupPerson;
import com.cydetia.mobile.esn.model.personInfo.MContactPerson;
import com.cydetia.view.contact.adapter.PersonListAdapter;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.model.KeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A group's space (extras groupID, groupName): its members, and for a non-member a button to join.
 * Joining sets the result 4098, which tells the caller that the user's groups changed.
 */
public class GroupActivity extends BaseTopActivity {

	/** The result code telling the caller that the user joined the group. */
	public static final int RESULT_GROUP_JOINED = 4098;

	/**
	 * Read from the intent in loadLayout. A missing extra leaves it null, and the server call
	 * receives that null unchanged.
	 */
	private String groupID;
	private final List<KeyValue<String, String>> members = new ArrayList<KeyValue<String, String>>();
	private PersonListAdapter adapter;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_contacts_list);
		groupID = getIntent().getStringExtra("groupID");
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		String groupName = getIntent().getStringExtra("groupName");
		// Without a groupName extra, the title falls back to the generic group-space string.
		topbarView.setTitle(StringUtil.isNotEmpty(groupName) ? groupName : getString(R.string.title_group_space));
		adapter = new PersonListAdapter(mContext, DJCacheUtil.readToken(), DJCacheUtil.readCommunityID(), members);
		((ListView) findViewById(R.id.contacts_lv)).setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
		topbarView.setRightClickListener(this);
	}

	@Override
	protected void processLogic() {
		// Names come from the community's contacts, the group gives only the member IDs.
		ServiceFactory.getCommunityService(mContext).getUserFromLocalElseNet(DJCacheUtil.readCommunityID(), null,
				new DefaultDataCallbackHandler<Void, String, List<MContactPerson>>() {
					@Override
					public void onSuccess(List<MContactPerson> persons) {
						// If a person is listed twice, the map keeps the last name seen.
						Map<String, String> names = new HashMap<String, String>();
						if (persons != null) {
							for (MContactPerson person : persons) {
								names.put(person.getpID(), person.getpName());
							}
						}
						loadMembers(names);
						super.onSuccess(persons);
					}
				});
	}

	private void loadMembers(final Map<String, String> names) {
		// Only page 1 with size 1000 is requested and no later page follows, so at most that many
		// members are listed.
		ServiceFactory.getGroupService(mContext).getGroupMembers(1, 1000, groupID, DJCacheUtil.readCommunityID(),
				new DefaultDataCallbackHandler<Void, Void, MPageObject<MGroupPerson>>() {
					@Override
					public void onSuccess(MPageObject<MGroupPerson> page) {
						members.clear();
						boolean member = false;
						if (page != null && page.getContent() != null) {
							for (MGroupPerson person : page.getContent()) {
								// A member missing from the contacts gets a null name. This
								// happens when the local copy already had rows, because
								// getUserFromLocalElseNet then skips the server and the copy can
								// predate the member.
								members.add(new KeyValue<String, String>(person.getpID(), names.get(person.getpID())));
								// The ID is compared with the logged-in person's ID from
								// DJCacheUtil. The |= keeps the flag true once any member matches,
								// and a null pID never matches.
								member |= person.getpID() != null && person.getpID().equals(DJCacheUtil.readPersonID());
							}
						}
						adapter.notifyDataSetChanged();
						if (member) {
							topbarView.setRightTVVisibility(View.GONE);
						} else {
							topbarView.setRightTV(R.string.btn_join);
						}
						// Clicks are disabled for members, so onClickEvent cannot reach join for
						// them.
						topbarView.setRightClickEnable(!member);
						super.onSuccess(page);
					}
				});
	}

	private void join() {
		progressShow(getString(R.string.processing_joining), false);
		DataCallbackHandler<Void, Void, Void> callback = new DefaultDataCallbackHandler<Void, Void, Void>() {
			@Override
			public void onSuccess(Void result) {
				// The result is set before the reload, so the caller sees it even if the user
				// leaves while the reload runs.
				setResult(RESULT_GROUP_JOINED);
				processLogic();
				super.onSuccess(result);
			}
		};
		ServiceFactory.getGroupService(mContext).joinGroup(DJCacheUtil.readCommunityID(), groupID, "2", callback);
	}

	@Override
	protected void onClickEvent(View view) {
		if (view.getId() == R.id.topbar_left) {
			finish();
		} else if (view.getId() == R.id.topbar_right) {
			join();
		}
	}

	@Override
	public String getPageID() {
		return "Group";
	}
}
