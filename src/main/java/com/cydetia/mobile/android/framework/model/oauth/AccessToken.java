/*
 * Read-only holder of an OAuth2 token answer; its fields carry the JSON key names, so Gson through
 * JSONUtil can fill them without annotations.
 */
package com.cydetia.mobile.android.framework.model.oauth;

import java.io.Serializable;

/**
 * The OAuth2 token answer: {"access_token", "refresh_token", "expires_in" (seconds), "token_type"}.
 */
public class AccessToken implements Serializable {

	private static final long serialVersionUID = 1L;

	private String access_token;
	private String refresh_token;
	/**
	 * Boxed, so an answer without expires_in leaves null, not 0.
	 */
	private Long expires_in;
	private String token_type;

	public String getAccess_token() {
		return access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public Long getExpires_in() {
		return expires_in;
	}

	public String getToken_type() {
		return token_type;
	}
}
