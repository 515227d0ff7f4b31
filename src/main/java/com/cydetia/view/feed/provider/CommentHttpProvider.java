/*
 * Wraps the server calls for comments, instructions, recommendations and receiver lookups. Each
 * method builds a parameter map and sends it with requestPost or requestGet to the URL that
 * Configuration builds from a string resource path. Insert calls parse the JSON answer into a
 * plain MReturnObject, and lookups parse it into generic types through Gson TypeToken. Only
 * getComment checks the success flag; the other methods return whatever was parsed.
 */
package com.cydetia.view.feed.provider;

import android.content.Context;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.android.framework.provider.BaseHttpProvider;
import com.cydetia.mobile.esn.model.comment.MComment;
import com.cydetia.mobile.esn.model.common.MPageObject;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.mobile.esn.model.common.MReturnObject;
import com.cydetia.mobile.esn.model.groupInfo.MGroup;
import com.cydetia.mobile.esn.model.personInfo.MContactPerson;
import com.cydetia.view.feed.model.UploadCommentBean;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.util.Configuration;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * The server calls of comments, instructions and recommendations, and of choosing their receivers.
 */
public class CommentHttpProvider extends BaseHttpProvider {

	public CommentHttpProvider(Context context) {
		super(context);
	}

	public MReturnObject insertComment(String communityID, Map<String, String> atPersons, MComment comment) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("communityID", communityID);
		// atPersons is optional: when it is null, the parameter is left out rather than sent
		// empty.
		if (atPersons != null) {
			// The receivers map travels as a single JSON string parameter, and so does the
			// comment.
			params.put("atPersons", JSONUtil.toJSON(atPersons));
		}
		params.put("comment", JSONUtil.toJSON(comment));
		String json = requestPost(Configuration.getMobileUrl(mContext, R.string.comment_insert_path), params);
		return JSONUtil.parseJSON(json, MReturnObject.class);
	}

	/** An instruction on a feed: the comment goes to the persons in atPersons. */
	public MReturnObject insertInstruction(UploadCommentBean bean) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("communityID", bean.communityID);
		// Unlike insertComment, the instruction also sends commentID.
		params.put("commentID", bean.commentID);
		if (bean.atPersons != null) {
			params.put("atPersons", JSONUtil.toJSON(bean.atPersons));
		}
		params.put("comment", JSONUtil.toJSON(bean.comment));
		String json = requestPost(Configuration.getMobileUrl(mContext, R.string.instruction_insert_path), params);
		return JSONUtil.parseJSON(json, MReturnObject.class);
	}

	public MReturnObject insertRecommend(String personID, String communityID, String feedID) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("personID", personID);
		params.put("communityID", communityID);
		params.put("feedID", feedID);
		String json = requestPost(Configuration.getMobileUrl(mContext, R.string.recommend_insert_path), params);
		return JSONUtil.parseJSON(json, MReturnObject.class);
	}

	/** The groups of the community, a page at a time (page counts from 1). */
	public MPageObject<MGroup> findUserGroupsByPage(String communityID, int page, int size) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("communityID", communityID);
		// page and size are sent as given; with pages counted from 1, page 2 with size 20 asks for
		// the 21st to 40th groups.
		params.put("page", page);
		params.put("size", size);
		String json = requestGet(Configuration.getMobileUrl(mContext, R.string.instruction_groups_path), params);
		// The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson builds
		// MGroup items instead of plain maps.
		return JSONUtil.parseJSON(json, new TypeToken<MPageObject<MGroup>>() {
		}.getType());
	}

	/** The members of the community whose name, pinyin or login name contains the keyword. */
	public MPageObject<MContactPerson> getCompanyContactPerson(String communityID, String keyword) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("communityID", communityID);
		// The keyword is sent unchanged, so the matching is done on the server side.
		params.put("keyword", keyword);
		String json = requestGet(Configuration.getMobileUrl(mContext, R.string.instruction_persons_path), params);
		return JSONUtil.parseJSON(json, new TypeToken<MPageObject<MContactPerson>>() {
		}.getType());
	}

	/** One comment of a feed, or null when the server has none with this ID. */
	public MComment getComment(String communityID, String feedID, String commentID) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("communityID", communityID);
		params.put("feedID", feedID);
		params.put("commentID", commentID);
		String json = requestGet(Configuration.getMobileUrl(mContext, R.string.comment_get_path), params);
		MReturnData<MComment> result = JSONUtil.parseJSON(json, new TypeToken<MReturnData<MComment>>() {
		}.getType());
		// A null parse result and a refused answer both become null, the same value as for a
		// comment that doesn't exist, so a caller can't tell these cases apart.
		return result == null || !result.isSuccess() ? null : result.getContent();
	}
}
