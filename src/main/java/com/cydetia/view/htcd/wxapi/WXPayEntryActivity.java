/*
 * Receives WeChat Pay results in an activity with no layout and forwards them to the static
 * wxPayListener. The IWXAPI built in onCreate is given both the launching intent and any later
 * intent from onNewIntent, so onResp runs for either one. Only pay-type responses are handled.
 * onResp maps the error code to cancel, success or failure with the SDK's error text, and always
 * finishes.
 */
package com.cydetia.view.htcd.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cydetia.view.main.base.CydetiaBaseActivity;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.pay.util.IWXPayListener;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends CydetiaBaseActivity implements IWXAPIEventHandler {
	
    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    private IWXAPI api;
    /**
     * Static, so it is reachable without this activity instance; when it is null, onResp drops the
     * result.
     */
    public static IWXPayListener wxPayListener;
    
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);	
		api = WXAPIFactory.createWXAPI(this, Configuration.getWeChat(mContext), false);
		api.handleIntent(getIntent(), this);
		super.setCanLog(false);
	}

	@Override
	protected void loadLayout() {
		
		
	}

	@Override
	protected void findView() {
		
		
	}

	@Override
	protected void setListener() {
		
		
	}

	@Override
	protected void onClickEvent(View v) {
		
		
	}

	@Override
	protected void processLogic() {
		
		
	}

	@Override
	public String getPageID() {
		
		return null;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent before the SDK parses it.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp != null && resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// The type check above is what lets this cast hold.
			PayResp payresp = (PayResp)resp;
			
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				if(wxPayListener != null) {
					wxPayListener.onCancle();
				}
				break;
			case BaseResp.ErrCode.ERR_OK:
				if(wxPayListener != null) {
					wxPayListener.onSuccess();
				}
				break;
			// Any code besides cancel and OK, for example ERR_COMM, reports failure with the SDK's
			// errStr.
			default:
				if(wxPayListener != null) {
					wxPayListener.onFail(payresp.errStr);
				}
				break;
			}
		}
		
		// Finishes for every response, including null ones and non-pay types.
		this.finish();
	}

}
