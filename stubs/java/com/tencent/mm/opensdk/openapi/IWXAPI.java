// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.openapi.IWXAPI.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * The app's link to WeChat.
 */
public interface IWXAPI {

	/** Whether WeChat is installed on the device. */
	boolean isWXAppInstalled();

	/** Sends a request to WeChat; false when it could not be sent. */
	boolean sendReq(BaseReq req);

	/**
	 * Hands the response that the intent carries to handler.onResp. False when the intent carries
	 * none.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
