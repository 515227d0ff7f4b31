// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelmsg.SendAuth (sign-in with WeChat).
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Sign-in with WeChat.
 */
public final class SendAuth {

	private SendAuth() {
	}

	/** The sign-in result: on ERR_OK, code is the authorization code that the app's server exchanges. */
	public static class Resp extends BaseResp {

		private static final String EXTRA_CODE = "wx_resp_auth_code";

		/**
		 * Only code here; the SDK's Resp also carries state.
		 */
		public String code;

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDAUTH;
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString(EXTRA_CODE, code);
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			code = bundle.getString(EXTRA_CODE);
		}
	}
}
