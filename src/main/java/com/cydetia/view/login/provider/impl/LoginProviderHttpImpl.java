/*
 * Sends each login-related request to the server as an HTTP GET and turns the JSON reply into an
 * MReturnData. Every method builds a fresh parameter map and resolves its endpoint URL from
 * Configuration, or from a string resource in phoneVerify. It then calls the inherited requestGet
 * and hands the response text to JSONUtil. The verification-code methods parse with a TypeToken so
 * the content is typed as String. The rest parse into the raw MReturnData class. The class keeps
 * no state of its own beyond the Context passed to BaseHttpProvider.
 */
package com.cydetia.view.login.provider.impl;

import android.content.Context;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.android.framework.provider.BaseHttpProvider;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.view.htcd.R;
import com.cydetia.view.login.provider.LoginProvider;
import com.cydetia.view.main.util.Configuration;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP接口协议来离线登录信息
 */
public class LoginProviderHttpImpl extends BaseHttpProvider implements LoginProvider {

	/**
	 * The Context is handed up so that mContext is available to every request for resource strings
	 * and Configuration URL lookups.
	 */
	public LoginProviderHttpImpl(Context mContext) {
		super(mContext);
	}

	@Override
	public MReturnData<String> sendVcode(String phone) {

		// A new map per call keeps parameters from one request out of the next, since nothing is
		// shared between calls.
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("phone", phone);
		String result = requestGet(Configuration.getRegVcodeSend(mContext), params);

		// An anonymous TypeToken subclass captures MReturnData<String> as a full generic Type,
		// which a plain class literal cannot carry after erasure, so the parsed content comes back
		// typed as String.
		Type type = new TypeToken<MReturnData<String>>() {
		}.getType();

		return JSONUtil.parseJSON(result, type);
	}

	@Override
	public MReturnData<String> regByVcode(String phone, String vcode) {

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("phone", phone);
		params.put("vcode", vcode);
		// Phone and code go together to the registration endpoint, which differs from the send
		// endpoint used by sendVcode.
		String result = requestGet(Configuration.getRegVcode(mContext), params);

		Type type = new TypeToken<MReturnData<String>>() {
		}.getType();

		return JSONUtil.parseJSON(result, type);
	}

	@Override
	public MReturnData setGestureCode(String personID, String gestureCode) {

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("personID", personID);
		// The gesture code is sent under the key "guestrue"; checkGestureCode uses the same key,
		// so both must change together.
		params.put("guestrue", gestureCode);
		// Gesture and person calls also send customID, read from the company_key string resource
		// rather than passed in by the caller.
		params.put("customID", mContext.getResources()
				.getString(R.string.company_key));

		String result = requestGet(Configuration.getSetGestureUrl(mContext), params);
		// Parsed into the raw class, so the content has no declared element type and callers cast
		// it to what they expect.
		return JSONUtil.parseJSON(result, MReturnData.class);
	}

	@Override
	public MReturnData checkGestureCode(String personID, String gestureCode) {

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("personID", personID);
		params.put("guestrue", gestureCode);
		params.put("customID", mContext.getResources()
				.getString(R.string.company_key));

		String result = requestGet(Configuration.getGestureValidateUrl(mContext), params);
		return JSONUtil.parseJSON(result, MReturnData.class);
	}

	@Override
	public MReturnData getCurrentPersonPhoneNumber(String personID) {

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("personID", personID);
		params.put("customID", mContext.getResources()
				.getString(R.string.company_key));

		String result = requestGet(Configuration.getCurrentPersonPhoneNumber(mContext), params);
		return JSONUtil.parseJSON(result, MReturnData.class);
	}

	@Override
	public MReturnData getGestureStatus(String personID) {

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("personID", personID);
		params.put("customID", mContext.getResources()
				.getString(R.string.company_key));
		String result = requestGet(Configuration.getGestureStatus(mContext), params);
		return JSONUtil.parseJSON(result, MReturnData.class);
	}

	@Override
	public MReturnData gestureClear(String personID) {

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("personID", personID);
		params.put("customID", mContext.getResources()
				.getString(R.string.company_key));
		String result = requestGet(Configuration.gestureClearUrl(mContext), params);

        return JSONUtil.parseJSON(result, MReturnData.class);
	}

	@Override
	public MReturnData gestureOpen(String personID, String status) {

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("personID", personID);
		params.put("status", status);
		params.put("customID", mContext.getResources()
				.getString(R.string.company_key));
		String result = requestGet(Configuration.gestureOpenUrl(mContext), params);

        return JSONUtil.parseJSON(result, MReturnData.class);
	}

	@Override
	public MReturnData<String> sendImageVCode(String phone, String vcode) {

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("phone", phone);
		params.put("vCode", vcode);
		// Uses the same URL as sendVcode; the only difference in the request is the added "vCode"
		// parameter, spelled with a capital C unlike "vcode" in regByVcode.
		String result = requestGet(Configuration.getRegVcodeSend(mContext), params);

		Type type = new TypeToken<MReturnData<String>>() {
		}.getType();

		return JSONUtil.parseJSON(result, type);
	}

	@Override
	public MReturnData informationForm(String companyID) {

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("companyID", companyID);

		// Only companyID is sent here; unlike the gesture calls, no customID is added.
		String result = requestGet(Configuration.getInformationFormUrl(mContext), params);
		return JSONUtil.parseJSON(result, MReturnData.class);
	}

	@Override
	public MReturnData phoneVerify(String phone) {

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("phone", phone);

		// The URL comes straight from a string resource instead of Configuration, so changing it
		// means editing that resource.
		String result = requestGet(mContext.getResources().getString(R.string.JinTongNeiWuPhoneVerify), params);
		return JSONUtil.parseJSON(result, MReturnData.class);
	}
}
