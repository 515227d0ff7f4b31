/*
 * Static factory methods for the app's services, each bound to the given context. Every method
 * except getSynchService builds a new service object on each call, so this class keeps no service
 * between callers. getSynchService passes the request on to the framework's BaseServiceFactory,
 * which decides what it returns. Login is handed out through an interface, while most of the
 * others come back as concrete classes.
 */
package com.cydetia.view.main.service;

import android.content.Context;

import com.cydetia.mobile.android.framework.service.BaseServiceFactory;
import com.cydetia.view.login.service.LoginService;
import com.cydetia.view.login.service.impl.LoginServiceImpl;

/**
 * Hands out the app's services, each bound to the given context.
 */
public class ServiceFactory {

	/**
	 * Callers get the LoginService interface while the implementation is picked here, so swapping
	 * it touches only this line.
	 */
	public static LoginService getLoginService(Context context) {
		return new LoginServiceImpl(context);
	}

	/**
	 * Delegates to the framework's BaseServiceFactory, so whether this returns a new or a shared
	 * sync service is decided there, not here.
	 */
	public static BaseServiceFactory.SynchService getSynchService(Context context) {
		return BaseServiceFactory.getSynchService(context);
	}

	/**
	 * A new MainService per call loses nothing that its shown methods need: each starts its own
	 * background task, and results are kept in ConfigManager, DJCacheUtil and MPushMessageUtil
	 * rather than in the service.
	 */
	public static MainService getMainService(Context context) {
		return new MainService(context);
	}

	/**
	 * From here on, services are returned as concrete classes rather than interfaces, so callers
	 * depend directly on these types.
	 */
	public static com.cydetia.view.feed.service.FeedService getFeedService(Context context) {
		return new com.cydetia.view.feed.service.FeedService(context);
	}

	public static com.cydetia.view.feed.service.FavoriteService getFavoriteService(Context context) {
		return new com.cydetia.view.feed.service.FavoriteService(context);
	}

	public static com.cydetia.view.feed.service.FeedActionService getFeedActionService(Context context) {
		return new com.cydetia.view.feed.service.FeedActionService(context);
	}

	public static com.cydetia.view.feed.service.CommentService getCommentService(Context context) {
		return new com.cydetia.view.feed.service.CommentService(context);
	}

	public static com.cydetia.view.feed.service.RecentContactService getRecentContactService(Context context) {
		return new com.cydetia.view.feed.service.RecentContactService(context);
	}

	public static com.cydetia.view.contact.service.GroupService getGroupService(Context context) {
		return new com.cydetia.view.contact.service.GroupService(context);
	}

	public static com.cydetia.view.contact.service.CommunityService getCommunityService(Context context) {
		return new com.cydetia.view.contact.service.CommunityService(context);
	}

	public static com.cydetia.view.contact.service.PersonService getPersonService(Context context) {
		return new com.cydetia.view.contact.service.PersonService(context);
	}

	public static com.cydetia.view.app.service.BadgePersonService getBadgePersonService(Context context) {
		return new com.cydetia.view.app.service.BadgePersonService(context);
	}

	public static com.cydetia.view.im.service.MIMInfoService getMIMInfoService(Context context) {
		return new com.cydetia.view.im.service.MIMInfoService(context);
	}

	public static com.cydetia.view.app.service.PortalService getPortalService(Context context) {
		return new com.cydetia.view.app.service.PortalService(context);
	}

	public static com.cydetia.view.app.service.TopicService getTopicService(Context context) {
		return new com.cydetia.view.app.service.TopicService(context);
	}

	public static com.cydetia.view.app.service.SignInService getSignInService(Context context) {
		return new com.cydetia.view.app.service.SignInService(context);
	}

}
