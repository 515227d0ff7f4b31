package com.cydetia.view.contact.provider;

import android.content.Context;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.android.framework.provider.BaseHttpProvider;
import com.cydetia.mobile.esn.model.common.MPageObject;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.mobile.esn.model.groupInfo.MGroup;
import com.cydetia.mobile.esn.model.groupInfo.MGroupPerson;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.util.Configuration;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * The server calls of groups: a person's groups, a group's members, joining a group.
 */
public class GroupHttpProvider extends BaseHttpProvider {

	public GroupHttpProvider(Context context) {
		super(context);
	}

	/** The groups of the person in the community, a page at a time (page counts from 1). */
	public MPageObject<MGroup> getUserGroups(int page, int size, String personID, String communityID) {
		Map<String, Object> params = new HashMap<String, Object>();
		// All four values are sent with the GET request.
		params.put("page", page);
		params.put("size", size);
		params.put("personID", personID);
		params.put("communityID", communityID);
		String json = requestGet(Configuration.getMobileUrl(mContext, R.string.group_user_path), params);
		// The answer is parsed straight into the page type. No success check is made here.
		return JSONUtil.parseJSON(json, new TypeToken<MPageObject<MGroup>>() {
		}.getType());
	}

	/**
	 * The members of the group, a page at a time, with the same paging as getUserGroups.
	 */
	public MPageObject<MGroupPerson> getGroupMembers(int page, int size, String groupID, String communityID) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("size", size);
		params.put("groupID", groupID);
		params.put("communityID", communityID);
		String json = requestGet(Configuration.getMobileUrl(mContext, R.string.group_members_path), params);
		return JSONUtil.parseJSON(json, new TypeToken<MPageObject<MGroupPerson>>() {
		}.getType());
	}

	/** Joins the group: type "2" joins at once, "1" asks to join (the group's manager decides). */
	public MReturnData<Void> joinGroup(String communityID, String groupID, String type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("communityID", communityID);
		params.put("groupID", groupID);
		// type is sent as given. Only "1" and "2" are described above.
		params.put("type", type);
		// Joining changes state on the server, so this call is a POST, unlike the two reads above.
		String json = requestPost(Configuration.getMobileUrl(mContext, R.string.group_join_path), params);
		return JSONUtil.parseJSON(json, new TypeToken<MReturnData<Void>>() {
		}.getType());
	}
}
