// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelmsg.SendMessageToWX (sharing).
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Sharing a message to WeChat.
 */
public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	/** The share request: the message and where it goes. */
	public static class Req extends BaseReq {

		/** To a chat the user picks in WeChat. */
		public static final int WXSceneSession = 0;
		/** To the user's Moments. */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		/**
		 * The SDK also defines WXSceneFavorite.
		 */
		public int scene;
	}
}
