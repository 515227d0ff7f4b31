// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.openapi.IWXAPIEventHandler.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Receives what IWXAPI.handleIntent finds in an intent from WeChat.
 */
public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
