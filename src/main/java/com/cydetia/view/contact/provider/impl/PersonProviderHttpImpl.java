/*
 * Fetches person data over HTTP for the contact screens. Each method puts its arguments in a
 * parameter map and sends a GET to a path from string resources, resolved by
 * Configuration.getMobileUrl. It parses the body into a typed MReturnData envelope and returns its
 * content. A missing or unsuccessful answer becomes an AppException with code e1002, so callers
 * get content or an exception rather than an error flag.
 */
package com.cydetia.view.contact.provider.impl;

import android.content.Context;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.exception.ErrorCode;
import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.android.framework.provider.BaseHttpProvider;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.mobile.esn.model.personInfo.MPersonBasic;
import com.cydetia.mobile.esn.model.personInfo.MPersonCard;
import com.cydetia.view.contact.provider.PersonProvider;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.util.Configuration;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PersonProvider over HTTP: each call is a GET whose answer is an MReturnData envelope.
 */
public class PersonProviderHttpImpl extends BaseHttpProvider implements PersonProvider {

	public PersonProviderHttpImpl(Context mContext) {
		super(mContext);
	}

	/**
	 * The token is sent under the ACCESS_TOKEN key name that this class inherits, not under a
	 * literal key.
	 */
	@Override
	public MPersonCard current(String accessToken) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(ACCESS_TOKEN, accessToken);
		// The anonymous TypeToken subclass keeps the generic type MReturnData<MPersonCard> at
		// runtime, so Gson builds the content as a card and not as a plain map.
		MReturnData<MPersonCard> res = JSONUtil.parseJSON(
				requestGet(Configuration.getMobileUrl(mContext, R.string.person_current_path), params),
				new TypeToken<MReturnData<MPersonCard>>() {
				}.getType());
		// A null card is refused as well as a failed answer, so this method never returns null.
		if (res == null || !res.isSuccess() || res.getContent() == null) {
			throw new AppException(ErrorCode.e1002, new IllegalStateException("no person card in the answer"));
		}
		return res.getContent();
	}

	@Override
	public List<MPersonBasic> blackList(String personID) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("personID", personID);
		MReturnData<List<MPersonBasic>> res = JSONUtil.parseJSON(
				requestGet(Configuration.getMobileUrl(mContext, R.string.person_black_list_path), params),
				new TypeToken<MReturnData<List<MPersonBasic>>>() {
				}.getType());
		// Unlike current, a successful answer with null content passes through, so callers may get
		// null instead of an empty list.
		if (res == null || !res.isSuccess()) {
			throw new AppException(ErrorCode.e1002, new IllegalStateException("no black list in the answer"));
		}
		return res.getContent();
	}
}
