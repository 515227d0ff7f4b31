package com.cydetia.view.im.service;

import android.content.Context;
import android.net.Uri;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.MAsyncTask;
import com.cydetia.mobile.android.framework.provider.BaseHttpProvider;
import com.cydetia.mobile.android.framework.service.BaseService;
import com.cydetia.mobile.android.tools.log.Logger;
import com.cydetia.mobile.esn.im.util.IMUserUtil;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.mobile.esn.model.groupInfo.MGroup;
import com.cydetia.mobile.esn.model.personInfo.MPersonBasic;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.component.net.UrlUtil;
import com.google.gson.reflect.TypeToken;

import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * What the IM kit needs from the server: the current person's IM token, and the name and avatar
 * of IM users and groups. The ...Sync calls block and give null when the server has no answer.
 */
public class MIMInfoService extends BaseService {

	private final Provider provider;

	public MIMInfoService(Context context) {
		super(context);
		provider = new Provider(context);
	}

	/** The IM token of the current person. */
	public void getIMToken(DataCallbackHandler<Void, Void, String> callback) {
		new MAsyncTask<Void, Void, String>(callback) {
			@Override
			protected String doBackground(Void... params) {
				// No query parameters are sent.
				MReturnData<String> data = provider.get(R.string.im_token_path, null,
						new TypeToken<MReturnData<String>>() {}.getType());
				// A failed answer and a missing answer both give the callback null; they can't be
				// told apart.
				return data != null && data.isSuccess() ? data.getContent() : null;
			}
		}.execute();
	}

	/** The IM user info of the person. */
	public void getIMPersonInfos(final String personID, DataCallbackHandler<Void, Void, UserInfo> callback) {
		new MAsyncTask<Void, Void, UserInfo>(callback) {
			@Override
			protected UserInfo doBackground(Void... params) {
				// There is no catch here, unlike the Sync variant. AppException is unchecked,
				// since it is caught without being declared, so it is left to MAsyncTask.
				return personInfo(personID);
			}
		}.execute();
	}

	/** The IM user info of the person, or null; blocks. */
	public UserInfo getIMPersonInfosSync(String personID) {
		try {
			// This is the same lookup as the async call, but an AppException is logged and turned
			// into null, so the blocking caller never sees it.
			return personInfo(personID);
		} catch (AppException e) {
			Logger.E("MIMInfoService", "user info of " + personID, e);
			return null;
		}
	}

	/** The IM group of the group id, or null; blocks. */
	public Group getIMGroupSync(String groupID) {
		try {
			MReturnData<MGroup> data = provider.get(R.string.im_group_info_path, param("groupID", groupID),
					new TypeToken<MReturnData<MGroup>>() {}.getType());
			MGroup group = data != null && data.isSuccess() ? data.getContent() : null;
			if (group == null) {
				return null;
			}
			// The avatar URL is built from the group's cID and gID, not from the groupID that was
			// asked for.
			return new Group(group.getgID(), group.getgName(),
					Uri.parse(UrlUtil.getGroupAvatarUrl(group.getcID(), group.getgID(), "1")));
		} catch (AppException e) {
			Logger.E("MIMInfoService", "group info of " + groupID, e);
			return null;
		}
	}

	private UserInfo personInfo(String personID) {
		MReturnData<MPersonBasic> data = provider.get(R.string.im_user_info_path, param("personID", personID),
				new TypeToken<MReturnData<MPersonBasic>>() {}.getType());
		MPersonBasic person = data != null && data.isSuccess() ? data.getContent() : null;
		if (person == null) {
			return null;
		}
		// The IM user id is the converted pID, not pID itself, while the avatar URL uses the plain
		// pID.
		return new UserInfo(IMUserUtil.convertPIDToIMUserID(person.getpID()), person.getpName(),
				Uri.parse(UrlUtil.getPersonAvatarUrl(person.getpID(), "1")));
	}

	/**
	 * Each call gets a fresh mutable map holding one entry.
	 */
	private static Map<String, Object> param(String name, Object value) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(name, value);
		return params;
	}

	/** The HTTP calls: a GET of a server path (string resource), answered with an MReturnData envelope. */
	private static class Provider extends BaseHttpProvider {

		Provider(Context context) {
			super(context);
		}

		<T> MReturnData<T> get(int pathRes, Map<String, Object> params, Type type) {
			// The path is a string resource resolved by Configuration. The response is parsed
			// straight into the type given; parseJSON decides what an empty or failed response
			// becomes.
			return JSONUtil.parseJSON(requestGet(Configuration.getMobileUrl(mContext, pathRes), params), type);
		}
	}
}
