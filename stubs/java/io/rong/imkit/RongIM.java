// Stand-in for the RongCloud IMKit SDK (not served by any registry): the IM entry point, kept in memory.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * IM entry point: keeps the app's providers and listeners, the user info cache and the message
 * types, connects a user, sends messages through the in-memory client and opens conversations
 * with rong:// view intents.
 */
public final class RongIM {

	private static final RongIM INSTANCE = new RongIM();

	private static UserInfoProvider sUserInfoProvider;
	private static boolean sCacheUserInfo;
	private static GroupInfoProvider sGroupInfoProvider;
	private static ConversationBehaviorListener sConversationBehaviorListener;
	private static ConversationListBehaviorListener sConversationListBehaviorListener;
	private static LocationProvider sLocationProvider;
	private static final Set<Class<? extends MessageContent>> sMessageTypes = new HashSet<Class<? extends MessageContent>>(
			Arrays.<Class<? extends MessageContent>>asList(TextMessage.class, ImageMessage.class,
					LocationMessage.class, RichContentMessage.class, VoiceMessage.class));
	private static final Map<Class<?>, IContainerItemProvider.MessageProvider> sTemplates = new HashMap<Class<?>, IContainerItemProvider.MessageProvider>();

	private final RongIMClientWrapper mClient = new RongIMClientWrapper();
	private final Map<String, UserInfo> mUserInfoCache = new HashMap<String, UserInfo>();
	OnSendMessageListener mSendMessageListener;
	private UserInfo mCurrentUserInfo;
	private boolean mMessageAttachedUserInfo;
	private IGroupMembersProvider mGroupMembersProvider;

	private RongIM() {
	}

	/** Sets up the IM context; reads nothing from a server. */
	public static void init(Context context) {
		RongContext.init(context);
	}

	public static RongIM getInstance() {
		return INSTANCE;
	}

	/** Connects the user that the token names: its part before the first ':', else the whole token. */
	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		INSTANCE.mClient.connect(token, callback);
	}

	public void disconnect() {
		mClient.disconnect();
	}

	public RongIMClientWrapper getRongIMClient() {
		return mClient;
	}

	/** @param cache true to keep what the provider returns */
	public static void setUserInfoProvider(UserInfoProvider provider, boolean cache) {
		sUserInfoProvider = provider;
		sCacheUserInfo = cache;
	}

	public static void setGroupInfoProvider(GroupInfoProvider provider, boolean cache) {
		// The cache flag is ignored here, while RongIM keeps the returned group info when it is
		// true.
		sGroupInfoProvider = provider;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		sConversationBehaviorListener = listener;
	}

	public static ConversationBehaviorListener getConversationBehaviorListener() {
		return sConversationBehaviorListener;
	}

	public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
		sConversationListBehaviorListener = listener;
	}

	public static void setLocationProvider(LocationProvider provider) {
		sLocationProvider = provider;
	}

	/** Allows messages with this content type to be sent. */
	public static void registerMessageType(Class<? extends MessageContent> type) {
		synchronized (sMessageTypes) {
			sMessageTypes.add(type);
		}
	}

	static boolean isRegistered(Class<?> type) {
		synchronized (sMessageTypes) {
			return sMessageTypes.contains(type);
		}
	}

	/** Renders the content type named by the provider's @ProviderTag in the conversation screen. */
	public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
		ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
		if (tag == null) {
			throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
		}
		synchronized (sTemplates) {
			sTemplates.put(tag.messageContent(), provider);
		}
	}

	/** The registered template for this content type, or null. */
	public static IContainerItemProvider.MessageProvider getMessageTemplate(Class<?> type) {
		synchronized (sTemplates) {
			return sTemplates.get(type);
		}
	}

	public void setSendMessageListener(OnSendMessageListener listener) {
		mSendMessageListener = listener;
	}

	/** Sends through the client; the push texts have no push service to go to. */
	public void sendMessage(Message message, String pushContent, String pushData,
			IRongCallback.ISendMessageCallback callback) {
		mClient.send(message, callback);
	}

	/** Cached info of the user, else the provider's answer (kept when caching is on). May block. */
	public UserInfo getUserInfo(String userId) {
		if (userId == null) {
			return null;
		}
		UserInfo userInfo;
		synchronized (mUserInfoCache) {
			userInfo = mUserInfoCache.get(userId);
		}
		if (userInfo == null && sUserInfoProvider != null) {
			userInfo = sUserInfoProvider.getUserInfo(userId);
			if (userInfo != null && sCacheUserInfo) {
				refreshUserInfoCache(userInfo);
			}
		}
		return userInfo;
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		if (userInfo != null) {
			synchronized (mUserInfoCache) {
				mUserInfoCache.put(userInfo.getUserId(), userInfo);
			}
		}
	}

	public void setCurrentUserInfo(UserInfo userInfo) {
		mCurrentUserInfo = userInfo;
		refreshUserInfoCache(userInfo);
	}

	/** When on, each sent message carries the current user's info. */
	public void setMessageAttachedUserInfo(boolean attached) {
		mMessageAttachedUserInfo = attached;
	}

	void attachUserInfo(MessageContent content) {
		if (mMessageAttachedUserInfo && content.getUserInfo() == null) {
			content.setUserInfo(mCurrentUserInfo);
		}
	}

	public void setGroupMembersProvider(IGroupMembersProvider provider) {
		mGroupMembersProvider = provider;
	}

	public void startPrivateChat(Context context, String userId, String title) {
		startConversation(context, Conversation.ConversationType.PRIVATE, userId, title);
	}

	/** Fires rong://<package>/conversation/<type>?targetId=&title= for the app's conversation screen. */
	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
				.appendPath("conversation").appendPath(type.getName())
				.appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface GroupInfoProvider {
		Group getGroupInfo(String groupId);
	}

	/** Taps in the conversation screen; true = handled by the app. */
	public interface ConversationBehaviorListener {
		boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user);

		boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user);

		boolean onMessageClick(Context context, View view, Message message);

		boolean onMessageLinkClick(Context context, String link);

		boolean onMessageLongClick(Context context, View view, Message message);
	}

	/** Taps in a conversation list; true = handled by the app. */
	public interface ConversationListBehaviorListener {
		boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String targetId);

		boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType type, String targetId);

		boolean onConversationLongClick(Context context, View view, UIConversation conversation);

		boolean onConversationClick(Context context, View view, UIConversation conversation);
	}

	public interface OnSendMessageListener {
		/** Called before a message is sent; returns the message to send, or null to drop it. */
		Message onSend(Message message);

		/** Called after; the error code is null when it was sent. */
		boolean onSent(Message message, SentMessageErrorCode errorCode);
	}

	public enum SentMessageErrorCode {
		NOT_IN_CHATROOM, NOT_IN_DISCUSSION, NOT_IN_GROUP, REJECTED_BY_BLACKLIST
	}

	public interface LocationProvider {
		void onStartLocation(Context context, LocationCallback callback);

		interface LocationCallback {
			void onSuccess(LocationMessage message);

			void onFailure(String message);
		}
	}

	public interface IGroupMembersProvider {
		void getGroupMembers(String groupId, IGroupMemberCallback callback);
	}

	public interface IGroupMemberCallback {
		void onGetGroupMembersResult(List<UserInfo> members);
	}
}
