// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.constants.ConstantsAPI.
package com.tencent.mm.opensdk.constants;

/**
 * Command types of WeChat requests and responses (BaseResp.getType()).
 */
public final class ConstantsAPI {

	/** Sign-in with WeChat (SendAuth). */
	public static final int COMMAND_SENDAUTH = 1;
	/** Payment (PayResp). */
	public static final int COMMAND_PAY_BY_WX = 5;

	private ConstantsAPI() {
	}
}
