// Stand-in for the RongCloud IMKit SDK (not served by any registry): the IM client, with conversations kept in memory.
package io.rong.imkit;

import android.text.TextUtils;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The IM client: the connected user and status, and the messages of each conversation in memory.
 * A message stored with another sender counts as received.
 */
public class RongIMClientWrapper {

	private static RongIMClient.OnReceiveMessageListener sReceiveMessageListener;
	private static RongIMClient.ConnectionStatusListener sConnectionStatusListener;

	private final Map<String, List<Message>> mConversations = new HashMap<String, List<Message>>();
	private int mLastMessageId;
	private volatile String mCurrentUserId;
	private volatile ConnectionStatus mStatus = ConnectionStatus.DISCONNECTED;

	RongIMClientWrapper() {
	}

	public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
		sReceiveMessageListener = listener;
	}

	public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
		sConnectionStatusListener = listener;
	}

	public ConnectionStatus getCurrentConnectionStatus() {
		return mStatus;
	}

	public String getCurrentUserId() {
		return mCurrentUserId;
	}

	void connect(String token, RongIMClient.ConnectCallback callback) {
		// The user id comes from the token text alone and no server checks it, unlike the
		// RongCloud SDK, whose connect sends the token to its server to be checked. A token
		// "alice:xyz" connects as alice, and one with no ':' connects as the whole token.
		String userId = token == null || token.indexOf(':') < 0 ? token : token.substring(0, token.indexOf(':'));
		if (TextUtils.isEmpty(userId)) {
			if (callback != null) {
				callback.onTokenIncorrect();
			}
			return;
		}
		mCurrentUserId = userId;
		setStatus(ConnectionStatus.CONNECTED);
		if (callback != null) {
			callback.onSuccess(userId);
		}
	}

	void disconnect() {
		setStatus(ConnectionStatus.DISCONNECTED);
	}

	private void setStatus(ConnectionStatus status) {
		mStatus = status;
		if (sConnectionStatusListener != null) {
			sConnectionStatusListener.onChanged(status);
		}
	}

	/** Stores a message in the conversation without sending it; one from another user is received. */
	public void insertMessage(Conversation.ConversationType type, String targetId, String senderId,
			MessageContent content, RongIMClient.ResultCallback<Message> callback) {
		Message message = new Message();
		message.setConversationType(type);
		message.setTargetId(targetId);
		message.setSenderUserId(senderId);
		message.setContent(content);
		if (!isValid(message)) {
			if (callback != null) {
				callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
			}
			return;
		}
		boolean received = senderId != null && !senderId.equals(mCurrentUserId);
		store(message, received ? Message.SentStatus.RECEIVED : Message.SentStatus.SENT);
		if (callback != null) {
			callback.onSuccess(message);
		}
		if (received && sReceiveMessageListener != null) {
			sReceiveMessageListener.onReceived(message, 0);
		}
	}

	/** Sends as the current user; returns the stored message, or null when it was not sent. */
	public Message sendMessage(Message message, String pushContent, String pushData,
			final RongIMClient.SendMessageCallback callback) {
		return send(message, callback == null ? null : new IRongCallback.ISendMessageCallback() {
			@Override
			public void onAttached(Message message) {
			}

			@Override
			public void onSuccess(Message message) {
				callback.onSuccess(message.getMessageId());
			}

			@Override
			public void onError(Message message, RongIMClient.ErrorCode errorCode) {
				callback.onError(message == null ? 0 : message.getMessageId(), errorCode);
			}
		});
	}

	/** Runs the app's send listener around storing the message as sent. */
	Message send(Message message, IRongCallback.ISendMessageCallback callback) {
		if (!isValid(message)) {
			if (callback != null) {
				callback.onError(message, RongIMClient.ErrorCode.PARAMETER_ERROR);
			}
			return null;
		}
		RongIM.OnSendMessageListener listener = RongIM.getInstance().mSendMessageListener;
		if (listener != null) {
			message = listener.onSend(message);
			if (message == null) {
				return null;
			}
		}
		message.setSenderUserId(mCurrentUserId);
		RongIM.getInstance().attachUserInfo(message.getContent());
		// Nothing goes over a network here, unlike the RongCloud SDK, which sends to its server
		// and reports the result later. The message passes from SENDING to SENT within this one
		// call, and onSent always gets a null error code.
		store(message, Message.SentStatus.SENDING);
		if (callback != null) {
			callback.onAttached(message);
		}
		message.setSentStatus(Message.SentStatus.SENT);
		if (listener != null) {
			listener.onSent(message, null);
		}
		if (callback != null) {
			callback.onSuccess(message);
		}
		return message;
	}

	/** The messages of a conversation, oldest first. */
	public synchronized List<Message> getMessages(Conversation.ConversationType type, String targetId) {
		List<Message> messages = mConversations.get(type.getName() + "/" + targetId);
		return messages == null ? new ArrayList<Message>() : new ArrayList<Message>(messages);
	}

	private boolean isValid(Message message) {
		return message != null && message.getConversationType() != null
				&& !TextUtils.isEmpty(message.getTargetId()) && message.getContent() != null
				&& RongIM.isRegistered(message.getContent().getClass());
	}

	/** Adds the message, or replaces the stored one with its id. */
	private synchronized void store(Message message, Message.SentStatus status) {
		message.setSentStatus(status);
		String key = message.getConversationType().getName() + "/" + message.getTargetId();
		List<Message> messages = mConversations.get(key);
		if (messages == null) {
			messages = new ArrayList<Message>();
			mConversations.put(key, messages);
		}
		for (int i = 0; i < messages.size(); i++) {
			if (message.getMessageId() != 0 && messages.get(i).getMessageId() == message.getMessageId()) {
				messages.set(i, message);
				return;
			}
		}
		if (message.getMessageId() == 0) {
			message.setMessageId(++mLastMessageId);
		}
		messages.add(message);
	}
}
