package com.cydetia.mobile.android.framework.provider.oauth;

import android.content.Context;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.exception.ErrorCode;
import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.model.oauth.AccessToken;
import com.cydetia.mobile.android.framework.provider.BaseHttpProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Gets an OAuth2 access token with the password grant.
 */
public class OauthProvider extends BaseHttpProvider {

	public OauthProvider(Context context) {
		// sendAccessToken is set after super(), so it overrides whatever the base constructor
		// leaves there.
		super(context);
		// the token request must not carry an earlier session's token
		sendAccessToken = false;
	}

	/**
	 * POSTs grant_type=password, username and password to authHost and parses the token answer.
	 * Rejected credentials come back as the server's error status (an AppException with that
	 * code); an answer without an access token throws an AppException with {@link ErrorCode#e1002}.
	 */
	public AccessToken oauth(String userName, String password, String authHost) {
		// The grant type and both credentials go as request parameters. Their names are fixed by
		// the password grant.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("grant_type", "password");
		params.put("username", userName);
		params.put("password", password);
		AccessToken token = JSONUtil.parseJSON(requestPost(authHost, params), AccessToken.class);
		// A null parse result and a token without access_token both end in e1002.
		if (token == null || StringUtil.isEmpty(token.getAccess_token())) {
			throw new AppException(ErrorCode.e1002, new IllegalStateException("no access_token in the answer"));
		}
		return token;
	}
}
