// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.openapi.WXAPIFactory: WeChat is never installed.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Makes the IWXAPI of an app id. WeChat itself can't be had, so the API finds it not installed and
 * sends nothing; it still reads the responses that intents carry (see BaseResp.toBundle).
 */
public class WXAPIFactory {

	/**
	 * checkSignature is ignored here; the SDK uses it to verify WeChat's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXAPI(appId);
	}

	private static class WXAPI implements IWXAPI {

		private final String appId;

		WXAPI(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			// Without WeChat there is no one to send to.
			return false;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent != null ? intent.getExtras() : null;
			if (extras == null || !extras.containsKey(BaseResp.EXTRA_TYPE)) {
				return false;
			}
			BaseResp resp;
			int type = extras.getInt(BaseResp.EXTRA_TYPE);
			if (type == ConstantsAPI.COMMAND_SENDAUTH) {
				resp = new SendAuth.Resp();
			}
			else if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
				resp = new PayResp();
			}
			else {
				// Share and other commands: a response of that type with its code.
				resp = new TypedResp(type);
			}
			resp.fromBundle(extras);
			// Never calls onReq; the SDK also passes WeChat's requests there.
			handler.onResp(resp);
			return true;
		}
	}

	/** A response to a command that has no response class of its own here. */
	private static class TypedResp extends BaseResp {

		private final int type;

		TypedResp(int type) {
			this.type = type;
		}

		@Override
		public int getType() {
			return type;
		}
	}
}
