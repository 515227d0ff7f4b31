/*
 * Wires the app into the RongCloud IM kit. A single shared instance registers itself as the source
 * of user, group and location data, and as the listener for message, conversation and connection
 * events. Calling init builds that instance once: it installs the providers, registers the feed
 * and group message types with their templates, and loads the signed-in user's profile when a
 * token is cached. setOtherListener must be called afterwards to add the receive, send and
 * connection listeners and to swap in the custom extension module. Click callbacks route to the
 * app's own activities, and the last connection status is kept in a static field shared by
 * onChanged and the accessors.
 */
package com.cydetia.view.im.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.activity.BaseActivity;
import com.cydetia.mobile.android.framework.activity.ProgressLoading;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.mobile.android.tools.log.Logger;
import com.cydetia.mobile.esn.im.util.IMUserUtil;
import com.cydetia.mobile.esn.model.common.MPageObject;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.mobile.esn.model.feed.MLocation;
import com.cydetia.mobile.esn.model.groupInfo.MGroup;
import com.cydetia.mobile.esn.model.personInfo.MPerson;
import com.cydetia.mobile.esn.model.personInfo.MPersonBasic;
import com.cydetia.mobile.esn.model.personInfo.MPersonComplete;
import com.cydetia.view.feed.ui.DetailActivity;
import com.cydetia.view.feed.ui.MapViewActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.model.FeedMessageContent;
import com.cydetia.view.im.model.GroupMessageContent;
import com.cydetia.view.im.provider.impl.FeedMessageProvider;
import com.cydetia.view.im.provider.impl.GroupMessageProvider;
import com.cydetia.view.im.ui.ImageMessageShowActivity;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.me.ui.PersonActivity;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.net.UrlUtil;
import com.cydetia.view.other.component.webview.ui.WebActivity;
import com.cydetia.view.other.context.GlobalApplication;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongIM.ConversationBehaviorListener;
import io.rong.imkit.RongIM.ConversationListBehaviorListener;
import io.rong.imkit.RongIM.GroupInfoProvider;
import io.rong.imkit.RongIM.LocationProvider;
import io.rong.imkit.RongIM.LocationProvider.LocationCallback;
import io.rong.imkit.RongIM.OnSendMessageListener;
import io.rong.imkit.RongIM.UserInfoProvider;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient.ConnectionStatusListener;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.RongIMClient.OnReceiveMessageListener;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.List;

/**
 * 
 * <p>Title: RongCloudEvent.java</p>
 * <p>Description: 融云事件监听</p>
 *
 */
public final class RongCloudEvent implements
		OnReceiveMessageListener,
		OnSendMessageListener,
		UserInfoProvider,
		GroupInfoProvider,
		ConversationBehaviorListener,
		ConnectionStatusListener,
		LocationProvider,
		ConversationListBehaviorListener {
	
	/**
	 * Holds the single instance; it stays null until init runs, so getInstance returns null before
	 * that.
	 */
	private static RongCloudEvent mRongCloudInstance;
	private static final String TAG = RongCloudEvent.class
			.getSimpleName();
	/**
	 * Last connection status, written by onChanged or the setter and read by the getter; it is
	 * null until the first report.
	 */
	private static ConnectionStatus rongIMConnectionStatus;

	public static void setRongIMConnectionStatus(
			ConnectionStatus rongIMConnectionStatus) {
		RongCloudEvent.rongIMConnectionStatus = rongIMConnectionStatus;
	}

	public static ConnectionStatus getRongIMConnectionStatus() {
		return rongIMConnectionStatus;
	}

	/**
	 * Opens any link tapped inside a message in the app's WebActivity, passing category 10, and
	 * returns true so the kit does not open the link itself.
	 */
	@Override
	public boolean onMessageLinkClick(Context context, String content) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("web_url", content);
		intent.putExtra("category", 10);
		context.startActivity(intent);
		return true;
	}

	/**
	 * 初始化 RongCloud.
	 * 
	 * @param context
	 *            上下文。
	 */
	public static void init(Context context) {
		// Double-checked locking: only the first call constructs the instance, and the context
		// given to any later call is ignored.
		if (mRongCloudInstance == null) {
			synchronized (RongCloudEvent.class) {
				if (mRongCloudInstance == null) {
					mRongCloudInstance = new RongCloudEvent(context);
				}
			}
		}
	}
	
	/**
	 * 构造函数。
	 * 
	 * @param context
	 *            上下文。
	 */
	private RongCloudEvent(Context context) {
		initDefaultListener();//初始化监听器
		registerCustomMessage();//注册自定义消息
		// The profile load is skipped when no token is cached, which leaves the kit's current user
		// unset until initUserInfo is called separately.
		if (StringUtil.isNotEmpty(DJCacheUtil.readToken())) {
			initUserInfo(context);//初始化个人信息
		}
	}

	/**
	 * 融云SDK事件监听初始化。
	 */
	private void initDefaultListener() {
		// The true flag asks the kit to cache what getUserInfo and getGroupInfo return, so
		// repeated lookups of the same ID can be served from that cache instead of the blocking
		// service calls.
		RongIM.setUserInfoProvider(this, true);//设置用户信息提供者
		RongIM.setGroupInfoProvider(this, true);//设置群组信息提供者
		RongIM.setConversationBehaviorListener(this);//设置会话界面操作的监听器
		RongIM.setLocationProvider(this);// 设置地理位置提供者
		RongIM.setConversationListBehaviorListener(this);// 设置会话列表界面操作的监听器
	}

	/**
	 * 注册自定义消息。
	 */
	private void registerCustomMessage() {
		// Each custom content class is registered as a message type and paired with the provider
		// that renders it in the conversation view.
		RongIM.registerMessageType(FeedMessageContent.class);
		RongIM.registerMessageType(GroupMessageContent.class);
		RongIM.registerMessageTemplate(new FeedMessageProvider());
		RongIM.registerMessageTemplate(new GroupMessageProvider());
	}
	
	/**
	 * 设置除默认外的监听器，并用自定义扩展模块替换默认扩展模块。
	 * 
	 * @param conversationType
	 *            会话类型
	 */
	public void setOtherListener(ConversationType conversationType) {
		RongIM.getInstance().getRongIMClient();
		// These listeners are set here rather than in the constructor, so receive, send and
		// connection events reach this object only after this method has run.
		RongIMClientWrapper.setOnReceiveMessageListener(this);// 消息接收的监听器
		RongIM.getInstance().setSendMessageListener(this);// 发送消息的监听器
		RongIM.getInstance().getRongIMClient();
		RongIMClientWrapper.setConnectionStatusListener(this);// 连接状态监听

		// Finds the first DefaultExtensionModule and replaces it with MyExtensionModule; if the
		// list is null or holds no default module, the extensions stay unchanged.
		List<IExtensionModule> moduleList = RongExtensionManager.getInstance()
				.getExtensionModules();
		IExtensionModule defaultModule = null;
		if (moduleList != null) {
			for (IExtensionModule module : moduleList) {
				if (module instanceof DefaultExtensionModule) {
					defaultModule = module;
					break;
				}
			}
			if (defaultModule != null) {
				RongExtensionManager.getInstance().unregisterExtensionModule(
						defaultModule);
				RongExtensionManager.getInstance().registerExtensionModule(
						new MyExtensionModule());
			}
		}
	}

	/**
	 * 获取RongCloud 实例。
	 * 
	 * @return RongCloud。
	 */
	public static RongCloudEvent getInstance() {
		return mRongCloudInstance;
	}

	/**
	 * 接收消息的回调；消息未携带用户信息时，拉取发送者信息并刷新缓存。
	 * 
	 * @param message
	 *            接收到的消息实体。
	 * @param left
	 *            剩余消息数。
	 * @return 处理消息，为 true；继续向下分发，为 false。
	 */
	@Override
	public boolean onReceived(Message message, int left) {

		// When the sender did not attach user info, the sender's profile is fetched asynchronously
		// and pushed into the kit's user cache; the message itself is not changed.
		if (message != null) {//设置消息体内容
			if (message.getContent() != null) {
				if (message.getContent().getUserInfo() == null) {
					ServiceFactory.getMIMInfoService(GlobalApplication.getContext()).getIMPersonInfos(
							IMUserUtil.convertIMUserIDToPID(message.getSenderUserId()), new DefaultDataCallbackHandler<Void, Void, UserInfo>() {
								@Override
								public void onSuccess(UserInfo userInfo) {
									if (userInfo != null) {
										RongIM.getInstance().refreshUserInfoCache(userInfo);
									}
									super.onSuccess(userInfo);
								}
							});
				}
			}
		}

		// Returning false leaves the message to the kit's normal handling, whether or not a
		// profile fetch was started.
		return false;
	}

	/**
	 * 向RongCloud Server 发送消息前回调此方法。
	 * 
	 * @param message
	 *            即将发送的消息实体。
	 */
	@Override
	public Message onSend(Message message) {
		//设置拓展信息
		message.setExtra(DJCacheUtil.readCommunityID());
		// 连接状态
		ConnectionStatus status = RongIM.getInstance().getRongIMClient()
				.getCurrentConnectionStatus();
		// Before this check the message's extra is overwritten with the cached community ID. When
		// the status is network-unavailable (compared by its message text) or disconnected, a
		// fresh IM token is requested; the message is returned in every case, so sending is never
		// blocked here.
		if (status.getMessage().equals(
				ConnectionStatus.NETWORK_UNAVAILABLE.getMessage())
				|| status.equals(ConnectionStatus.DISCONNECTED)) {
			ConnectRongUtils.getTheIMToken(GlobalApplication.getContext());
		} else if (status.getMessage().equals(
				ConnectionStatus.NETWORK_UNAVAILABLE.getMessage())) {
			ConnectRongUtils.kickdeBroadcast(DjIMContext.getInstance().mContext);
		}

		return message;
	}
	
	/**
	 * 获取用户的信息。
	 * 
	 * @param userId
	 *            用户 Id。
	 * @return 用户信息UserInfo。
	 */
	@Override
	public UserInfo getUserInfo(String userId) {
		
		UserInfo userInfo = null;
		// A blank ID returns null without a service call. Otherwise the IM user ID is converted to
		// a person ID and looked up synchronously, so the calling thread waits until the service
		// answers.
		if (StringUtil.isNotEmpty(userId)) {
			userInfo = ServiceFactory.getMIMInfoService(
					GlobalApplication.getContext())
					.getIMPersonInfosSync(
							IMUserUtil.convertIMUserIDToPID(userId));
		}
		return userInfo;
	}
	
	/**
	 * 获取群组的信息。
	 * 
	 * @param groupId
	 *            群组 Id。
	 * @return 群组信息Group。
	 */
	@Override
	public Group getGroupInfo(String groupId) {
		// The group ID is passed through unchanged, with none of the ID conversion that
		// getUserInfo applies to user IDs.
		return ServiceFactory.getMIMInfoService(
				GlobalApplication.getContext())
				.getIMGroupSync(groupId);
	}
	
	/**
	 * 点击会话界面里的个人头像的回调方法，打开个人主页。
	 * 
	 * @param context 上下文。
	 * @param conversationType 会话类型。
	 * @param user 被点击的用户信息。
	 * @return 如果用户自己处理了点击后的逻辑处理，则返回 true；反之，返回 false。
	 */
	@Override
	public boolean onUserPortraitClick(Context context,
			ConversationType conversationType, UserInfo user) {
		// Opens the tapped user's profile page with the ID converted back to a person ID; the
		// method still returns false, so the kit's own handling runs as well.
		if (user != null) {
			Intent in = new Intent(context, PersonActivity.class);
			in.putExtra("personID",
					IMUserUtil.convertIMUserIDToPID(user.getUserId()));
			in.putExtra("pName", user.getName());
			context.startActivity(in);
		}
		return false;
	}
	
	/**
	 * 长按会话界面里的个人头像的回调方法。
	 * 
	 * @param context 上下文。
	 * @param conversationType 会话类型。
	 * @param userInfo 被长按的用户信息。
	 * @return 如果用户自己处理了长按后的逻辑处理，则返回 true；反之，返回 false。
	 */
	@Override
	public boolean onUserPortraitLongClick(Context context,
			ConversationType conversationType, UserInfo userInfo) {
		return false;
	}
	
	/**
	 * 点击消息触发的回调方法。
	 * 
	 * @param context
	 *            上下文。
	 * @param view
	 *            触发点击的消息的 View。
	 * @param message
	 *            被点击的消息的实体信息。
	 * @return 处理了此事件返回 true，否则返回 false 继续向下传递。
	 */
	@Override
	public boolean onMessageClick(Context context, View view, Message message) {

		// Content types are checked in order. Each matched type starts an app activity and returns
		// true, and any other type returns false to leave the click to the kit.
		if (message.getContent() instanceof LocationMessage) {
			// 根据融云的地理位置构造自己的对象
			LocationMessage locationMessage = (LocationMessage) message
					.getContent();
			// Copies the coordinates as strings and the POI as the name into the app's own
			// location model; the address is left empty.
			MLocation mLocation = new MLocation();
			mLocation.setLat(String.valueOf(locationMessage.getLat()));
			mLocation.setLon(String.valueOf(locationMessage.getLng()));
			mLocation.setName(locationMessage.getPoi());
			mLocation.setAddr("");
			// 启动自己的位置展示界面
			Intent intent = new Intent(context, MapViewActivity.class);
			intent.putExtra("location", mLocation);
			context.startActivity(intent);
		} else if (message.getContent() instanceof ImageMessage) {
			ImageMessage imageMessage = (ImageMessage) message.getContent();
			Intent intent = new Intent(context,
					ImageMessageShowActivity.class);
			intent.putExtra("message", message);
			// The local file is used when the image has one, and the remote URI otherwise; a
			// thumbnail is passed only when one is present.
			intent.putExtra(
					"photo",
					imageMessage.getLocalUri() == null ? imageMessage
							.getRemoteUri() : imageMessage.getLocalUri());
			if (imageMessage.getThumUri() != null) {
				intent.putExtra("thumbnail", imageMessage.getThumUri());
			}
			context.startActivity(intent);
		} else if (message.getContent() instanceof FeedMessageContent) {
			FeedMessageContent feedMessageContent = (FeedMessageContent) message
					.getContent();
			// The feed ID travels in the content's extra field and is handed to the feed detail
			// screen.
			String feedMessageID = feedMessageContent.getExtra();
			Intent intent = new Intent(context, DetailActivity.class);
			intent.putExtra("feedID", feedMessageID);
			context.startActivity(intent);
		} else if (message.getContent() instanceof RichContentMessage) {
			RichContentMessage richContentMessage = (RichContentMessage) message
					.getContent();
			Intent intent = new Intent(context, WebActivity.class);
			intent.putExtra("web_url", richContentMessage.getUrl());
			context.startActivity(intent);
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * 长按消息触发的回调方法。
	 * 
	 * @param context   上下文。
	 * @param view      触发长按的消息的 View。
	 * @param message   被长按的消息的实体信息。
	 * @return 处理了此事件返回 true，否则返回 false 继续向下传递。
	 */
	@Override
	public boolean onMessageLongClick(Context context, View view,
			Message message) {
		return false;
	}

	/**
	 * 连接状态。
	 */
	@Override
	public void onChanged(
			ConnectionStatus rongIMConnectionStatus) {
		// Every status is stored for getRongIMConnectionStatus. Only a kick caused by another
		// client's login, compared by numeric value, triggers the kicked broadcast.
		Logger.D("djsq", "Envent status == " + rongIMConnectionStatus);
		RongCloudEvent.rongIMConnectionStatus = rongIMConnectionStatus;
		if (rongIMConnectionStatus != null
				&& rongIMConnectionStatus.getValue() == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT
						.getValue()) {
			ConnectRongUtils.kickdeBroadcast(DjIMContext.getInstance().mContext);
		}
	}

	/**
	 * 当点击定位时的监听，保存回调供定位完成后使用。
	 * 
	 * @param context
	 *            上下文。
	 * @param locationCallback
	 *            地理位置获取后的回调。
	 */
	@Override
	public void onStartLocation(Context context,
			LocationCallback locationCallback) {
		
		// Nothing is located here. The callback is stored on DjIMContext so that the code which
		// finishes locating can deliver the result later.
		DjIMContext.getInstance().setLastLocationCallback(locationCallback);
	}

	/**
	 * 点击回话列表；私聊需先校验是否允许聊天。
	 * 
	 * @param context
	 *            上下文。
	 * @param view
	 *            触发点击的会话列表的 View。
	 * @param conversation
	 *            被点击的会话。
	 * @return 处理了此事件返回 true，否则返回 false 继续向下传递。
	 */
	@Override
	public boolean onConversationClick(Context context, View view,
			final UIConversation conversation) {
		// Private chats open only after a server check for the target person in the current
		// community; all other conversation types open directly.
		if (Conversation.ConversationType.PRIVATE.equals(conversation
				.getConversationType())) {
			ServiceFactory.getPersonService(context).getIMChatCheck(
					IMUserUtil.convertIMUserIDToPID(conversation
							.getConversationTargetId()),
					DJCacheUtil.readCommunityID(),
					new DataCallbackHandler<Void, Void, MReturnData<Boolean>>() {

					@Override
					public void onSuccess(MReturnData<Boolean> returnData) {
						super.onSuccess(returnData);
						if (returnData != null) {
							// Success starts the private chat. Failure type 1 shows the friend_not
							// message, and any other failure shows send_messages_no. A null result
							// shows nothing and only hides the progress overlay.
							if (returnData.isSuccess()) {
								RongIM.getInstance().startPrivateChat(
										context,
										conversation
												.getConversationTargetId(),
										conversation.getUIConversationTitle());
							} else if (returnData.getFailType() == 1) {
								ToastUtil.showMessage(context, context
										.getResources().getString(
												R.string.friend_not));
							} else {
								ToastUtil.showMessage(context, context
										.getResources().getString(
												R.string.send_messages_no));
							}
						}
					}
					
					@Override
					public void onError(AppException e) {
						super.onError(e);
					}
	
					@Override
					public boolean onPreExecute() {
						// The progress overlay shown here is hidden in onHandleFinal, which keeps
						// the show and the hide paired around the request.
						ProgressLoading.progressNoneBgShow(
								context,
								context.getResources().getString(
										R.string.refresh_loading), true);
						return super.onPreExecute();
					}
	
					@Override
					public void onHandleFinal() {
						ProgressLoading.progressNoneBgHide();
						super.onHandleFinal();
					}
				});
		} else {
			RongIM.getInstance().startConversation(
					context,
					conversation.getConversationType(),
					conversation.getConversationTargetId(),
					conversation.getUIConversationTitle());
		}
		// Returns true at once, before the check finishes, so the kit never opens the conversation
		// itself; the chat opens only from the success callback.
		return true;
	}

	/**
	 * 长按会话列表。
	 * 
	 * @param context
	 *            上下文。
	 * @param view
	 *            触发长按的会话列表的 View。
	 * @param conversation
	 *            被长按的会话。
	 * @return 处理了此事件返回 true，否则返回 false 继续向下传递。
	 */
	@Override
	public boolean onConversationLongClick(final Context context, View view,
			UIConversation conversation) {
		return false;
	}

	/**
	 * 消息发送后的回调。
	 * 
	 * @param message
	 *            发送的消息。
	 * @param sentMessageErrorCode
	 *            发送消息返回的错误代码。
	 * @return 处理了此事件返回 true，否则返回 false 继续向下传递。
	 */
	@Override
	public boolean onSent(
			Message message,
			RongIM.SentMessageErrorCode sentMessageErrorCode) {

		if (message.getSentStatus() == Message.SentStatus.FAILED) {

			if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM) {
				// 不在聊天室
			} else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION) {
				// 不在讨论组
			} else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP) {
				// 不在群组
			} else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST) {
				// 你在他的黑名单中
			}
		}
		// Only logs the sent content by its type; returning false leaves the kit's default
		// handling in place.
		MessageContent messageContent = message.getContent();
		if (messageContent instanceof TextMessage) {// 文本消息
			TextMessage textMessage = (TextMessage) messageContent;
			Log.d(TAG, "onSent-TextMessage:" + textMessage.getContent());
		} else if (messageContent instanceof ImageMessage) {// 图片消息
			ImageMessage imageMessage = (ImageMessage) messageContent;
			Log.d(TAG, "onSent-ImageMessage:" + imageMessage.getRemoteUri());
		} else if (messageContent instanceof VoiceMessage) {// 语音消息
			VoiceMessage voiceMessage = (VoiceMessage) messageContent;
			Log.d(TAG,
					"onSent-voiceMessage:" + voiceMessage.getUri().toString());
		} else if (messageContent instanceof RichContentMessage) {// 图文消息
			RichContentMessage richContentMessage = (RichContentMessage) messageContent;
			Log.d(TAG,
					"onSent-RichContentMessage:"
							+ richContentMessage.getContent());
		} else {
			Log.d(TAG, "onSent-其他消息，自己来判断处理");
		}

		return false;
	}

	/**
	 * 点击会话列表里的头像。
	 * 
	 * @param context
	 *            上下文。
	 * @param conversationType
	 *            会话类型。
	 * @param targetID
	 *            会话目标 Id。
	 * @return 如果用户自己处理了点击后的逻辑处理，则返回 true，否则返回 false，false 走融云默认处理方式。
	 */
	@Override
	public boolean onConversationPortraitClick(Context context,
			ConversationType conversationType, String targetID) {
	
		// Returning true consumes portrait taps in the conversation list, so the kit's default
		// action never runs and nothing else happens.
		return true;
	}
	
	/**
	 * 长按会话列表里的头像。
	 * 
	 * @param context            上下文。
	 * @param conversationType   会话类型。
	 * @param targetID           会话目标 Id。
	 * @return 如果用户自己处理了长按后的逻辑处理，则返回 true，否则返回 false，false 走融云默认处理方式。
	 */
	@Override
	public boolean onConversationPortraitLongClick(Context context,
			ConversationType conversationType, String targetID) {
		return false;// false走自带流程
	}

	/**
	 * 清除图片内存和硬盘缓存。
	 */
	public void clearIMPic() {
		// Clears both the memory cache and the disk cache of the kit's image loader, so images are
		// loaded again the next time they are shown.
		ImageLoader.getInstance().clearMemoryCache();// 清除内存缓存
		ImageLoader.getInstance().clearDiskCache();// 清除硬盘缓存
	}
	
	/**
	 * 初始化个人信息
	 */
	public void initUserInfo(Context mContext) {
		// Loads the signed-in person's full profile. When its basic part is present, that person
		// becomes the kit's current user, with the avatar URL from UrlUtil.
		// setMessageAttachedUserInfo(true) then attaches this info to outgoing messages, which
		// lets receivers skip the profile fetch in onReceived.
		ServiceFactory.getPersonService(mContext).find(
				DJCacheUtil.readPersonID(), DJCacheUtil.readCommunityID(),
				new DefaultDataCallbackHandler<Void, Void, MPersonComplete>(BaseActivity.errorHandler) {
					@Override
					public void onSuccess(MPersonComplete personComplete) {
						if (personComplete != null) {
							MPerson mPerson = personComplete.getPerson();
							if (mPerson != null) {
								if (mPerson.getPersonBasic() != null) {
									MPersonBasic mPersonBasic = mPerson.getPersonBasic();
									UserInfo userInfo = new UserInfo(IMUserUtil.convertPIDToIMUserID(mPersonBasic.getpID()), mPersonBasic.getpName(), 
											Uri.parse(UrlUtil.getPersonAvatarUrl(mPersonBasic.getpID(), "1")));
									RongIM.getInstance().setCurrentUserInfo(userInfo);
									RongIM.getInstance().setMessageAttachedUserInfo(true);
								}
							}
						}
						super.onSuccess(personComplete);
					}
				});
		
    }
	
	/**
	 * 获取用户群关联列表
	 */
	public void initUserGroupList(){
		// Fetches the person's groups in the current community with the arguments 1 and 1000, then
		// caches the list as JSON under the key UserGroupList. A null or empty result leaves any
		// earlier cached value in place.
		ServiceFactory.getGroupService(DjIMContext.getInstance().mContext)
			.getUserGroups(1, 1000, DJCacheUtil.readPersonID(), DJCacheUtil.readCommunityID(), new DataCallbackHandler<Void, Void, MPageObject<MGroup>>() {
				@Override
				public void onSuccess(MPageObject<MGroup> obj) {
					if (obj != null) {
						if (StringUtil.isNotEmpty(obj.getContent())) {
							DJCacheUtil.keep("UserGroupList", JSONUtil.toJSON(obj.getContent()));
						}
					}
				}
			});
	}
}
