/*
 * Static factory methods that build a new provider object on each call, so providers are never
 * shared or cached through this class; a caller that wants one instance across several calls must
 * keep the one it got, and each object is tied to the context passed in.
 */
package com.cydetia.view.main.provider;

import android.content.Context;

import com.cydetia.mobile.android.framework.provider.oauth.OauthProvider;
import com.cydetia.view.contact.provider.PersonProvider;
import com.cydetia.view.contact.provider.impl.PersonProviderHttpImpl;
import com.cydetia.view.login.provider.LoginProvider;
import com.cydetia.view.login.provider.impl.LoginProviderHttpImpl;

/**
 * Hands out the app's providers (HTTP and local database), each bound to the given context.
 */
public class ProviderFactory {

	public static OauthProvider getOauthProvider(Context context) {
		return new OauthProvider(context);
	}

	/**
	 * Callers see only the LoginProvider interface while the HTTP implementation is chosen here,
	 * so changing the implementation changes it for every caller at once.
	 */
	public static LoginProvider getLoginProvider(Context context) {
		return new LoginProviderHttpImpl(context);
	}

	public static PersonProvider getPersonProvider(Context context) {
		return new PersonProviderHttpImpl(context);
	}

	/**
	 * Typed as the CDNProvider interface but built as CDNProviderImpl, in the same way as the
	 * login and person providers.
	 */
	public static com.cydetia.view.other.component.attach.provider.CDNProvider getCDNProvider(Context context) {
		return new com.cydetia.view.other.component.attach.provider.impl.CDNProviderImpl(context);
	}

	public static com.cydetia.view.other.component.attach.provider.FileProvider getFileProvider(Context context) {
		return new com.cydetia.view.other.component.attach.provider.FileProvider(context);
	}

	public static com.cydetia.view.app.provider.BadgePersonBDProvider getBadgePersonBDProvider(Context context) {
		return new com.cydetia.view.app.provider.BadgePersonBDProvider(context);
	}

	public static com.cydetia.view.app.provider.PortalHttpProvider getPortalHttpProvider(Context context) {
		return new com.cydetia.view.app.provider.PortalHttpProvider(context);
	}

	/**
	 * MainService.loadConfig uses this provider to save a community's preset menus.
	 */
	public static com.cydetia.view.app.provider.TopicReceiveProvider getTopicReceiveProviderDB(Context context) {
		return new com.cydetia.view.app.provider.TopicReceiveProvider(context);
	}

	public static com.cydetia.view.app.provider.PortalAllGroupProvider getPortalAllGroupProvider(Context context) {
		return new com.cydetia.view.app.provider.PortalAllGroupProvider(context);
	}

}
