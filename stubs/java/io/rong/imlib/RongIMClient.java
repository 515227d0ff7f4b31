// Stand-in for the RongCloud IMLib SDK (not served by any registry): the client's listener, callback and status types.
package io.rong.imlib;

import io.rong.imlib.model.Message;

/**
 * Holds the IM client's listener and callback types. The in-memory client itself is
 * io.rong.imkit.RongIMClientWrapper.
 */
public final class RongIMClient {

	private RongIMClient() {
	}

	/** Told about each message from another user that arrives in the store. */
	public interface OnReceiveMessageListener {
		/** @return true when the message was handled here. */
		boolean onReceived(Message message, int left);
	}

	/** Told about each change of the connection status. */
	public interface ConnectionStatusListener {

		void onChanged(ConnectionStatus status);

		/**
		 * The SDK has more statuses, such as CONNECTING.
		 */
		enum ConnectionStatus {
			NETWORK_UNAVAILABLE(-1, "Network unavailable"),
			CONNECTED(0, "Connected"),
			DISCONNECTED(1, "Disconnected"),
			KICKED_OFFLINE_BY_OTHER_CLIENT(2, "Signed in on another device");

			private final int value;
			private final String message;

			ConnectionStatus(int value, String message) {
				this.value = value;
				this.message = message;
			}

			public int getValue() {
				return value;
			}

			public String getMessage() {
				return message;
			}
		}
	}

	/** Why a call failed. */
	public enum ErrorCode {
		/** A message without content, conversation type or target, or of an unregistered type. */
		PARAMETER_ERROR
	}

	/** Result of an asynchronous call. */
	public static abstract class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}

	/** Result of connect: onSuccess gets the connected user id. */
	public static abstract class ConnectCallback extends ResultCallback<String> {
		/** The token names no user. */
		public abstract void onTokenIncorrect();
	}

	/** Result of sending a message, by message id. */
	public static abstract class SendMessageCallback {
		public abstract void onSuccess(Integer messageId);

		public abstract void onError(Integer messageId, ErrorCode errorCode);
	}
}
