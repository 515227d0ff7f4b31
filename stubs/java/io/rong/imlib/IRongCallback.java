// Stand-in for the RongCloud IMLib SDK (not served by any registry): the send callback of RongIM.sendMessage.
package io.rong.imlib;

import io.rong.imlib.model.Message;

/**
 * Callback types of the IM calls.
 */
public interface IRongCallback {

	/** Follows one message through sending. */
	interface ISendMessageCallback {
		/** The message is stored and about to be sent. */
		void onAttached(Message message);

		void onSuccess(Message message);

		void onError(Message message, RongIMClient.ErrorCode errorCode);
	}
}
