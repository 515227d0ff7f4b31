// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelpay.PayResp.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * The result of a WeChat payment (errCode, errStr).
 */
public class PayResp extends BaseResp {

	/**
	 * This stub lacks the SDK's prepayId and extData.
	 */
	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}
}
