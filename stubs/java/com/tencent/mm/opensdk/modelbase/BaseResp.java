// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelbase.BaseResp.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

/**
 * A response from WeChat. It travels in the extras of the Intent that starts the app's wxapi
 * screen: toBundle writes it there and IWXAPI.handleIntent reads it back with fromBundle.
 */
public abstract class BaseResp {

	/** Extra holding getType(); an intent without it carries no response. */
	public static final String EXTRA_TYPE = "wx_resp_type";
	private static final String EXTRA_ERR_CODE = "wx_resp_err_code";
	private static final String EXTRA_ERR_STR = "wx_resp_err_str";

	/** Result codes of errCode. */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
		int ERR_UNSUPPORT = -5;
	}

	public int errCode;
	public String errStr;

	/** The command type (ConstantsAPI.COMMAND_*) this is the response to. */
	public abstract int getType();

	/** Writes this response into the bundle (intent extras). */
	public void toBundle(Bundle bundle) {
		// Unlike the WeChat SDK's BaseResp, this carries no transaction or openId.
		bundle.putInt(EXTRA_TYPE, getType());
		bundle.putInt(EXTRA_ERR_CODE, errCode);
		bundle.putString(EXTRA_ERR_STR, errStr);
	}

	/** Reads this response from the bundle. A missing code reads as ERR_COMM, never as success. */
	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(EXTRA_ERR_CODE, ErrCode.ERR_COMM);
		errStr = bundle.getString(EXTRA_ERR_STR);
	}
}
