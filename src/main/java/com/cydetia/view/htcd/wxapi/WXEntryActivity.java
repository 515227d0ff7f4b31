/*
 * Receives WeChat SDK callbacks for login and sharing in an activity that shows no layout.
 * onCreate builds an IWXAPI with the app id from Configuration and hands it the launching intent,
 * which leads to onResp. Login responses (SendAuth.Resp) go to the bind listeners held by
 * mApplication, which are notified and then cleared. Any other response goes to the static
 * WXShare.shareListener. The activity finishes after every response.
 */
package com.cydetia.view.htcd.wxapi;

import android.os.Bundle;
import android.view.View;

import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.CydetiaBaseActivity;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.libs.wxlogin.listener.IWXBindListener;
import com.cydetia.view.share.platform.WXShare;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public class WXEntryActivity extends CydetiaBaseActivity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The false argument turns off the SDK's signature check, and the app id is read through
		// Configuration.
		api = WXAPIFactory.createWXAPI(this, Configuration.getWeChat(mContext), false);
		// handleIntent reads the extras WeChat put on the intent and calls back onReq or onResp on
		// this handler.
		api.handleIntent(getIntent(), this);
		super.setCanLog(false);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		
		// A null response notifies no listener but still reaches the finish call at the end.
		if (resp != null) {
			
			// Each error branch sends login failures to wxFail and share failures to onFail with
			// the same refused text; only ERR_OK and ERR_USER_CANCEL act differently for sharing.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_COMM:
				if (resp instanceof SendAuth.Resp) {
					wxFail();
				}else{
					if(WXShare.shareListener != null) {
						WXShare.shareListener.onFail(getResources().getString(R.string.wx_entry_refused));
					}
				}
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				if (resp instanceof SendAuth.Resp) {
					wxFail();
				}else{
					if(WXShare.shareListener != null) {
						WXShare.shareListener.onFail(getResources().getString(R.string.wx_entry_refused));
					}
				}
				break;
			case BaseResp.ErrCode.ERR_OK: 
				if (resp instanceof SendAuth.Resp) {
					// The authorization code from WeChat is handed to each waiting bind listener.
					String wx_code = ((SendAuth.Resp) resp).code;
					List<IWXBindListener> wxListeners = mApplication.getWxListeners();
					if(wxListeners != null){
						for(int i = 0; i < wxListeners.size(); i++){
							IWXBindListener iwxBindListener = wxListeners.get(i);
							iwxBindListener.onBinded(wx_code);
						}
						// Clearing after the loop means a listener is called for one response
						// only.
						wxListeners.clear();
						// If the list is null nothing is notified, and the finish at the end of
						// onResp still closes the activity.
						finish();
					}
				}else{
					if(WXShare.shareListener != null) {
						WXShare.shareListener.onSuccess();
					}
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				if (resp instanceof SendAuth.Resp) {
					wxFail();
				}else{
					if(WXShare.shareListener != null) {
						WXShare.shareListener.onCancle();
					}
				}
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				if (resp instanceof SendAuth.Resp) {
					wxFail();
				}else{
					if(WXShare.shareListener != null) {
						WXShare.shareListener.onFail(getResources().getString(R.string.wx_entry_refused));
					}
				}
				break;
			case BaseResp.ErrCode.ERR_SENT_FAILED: 
				if (resp instanceof SendAuth.Resp) {
					wxFail();
				}else{
					if(WXShare.shareListener != null) {
						WXShare.shareListener.onFail(getResources().getString(R.string.wx_entry_refused));
					}
				}
				break;
			default:
				if (resp instanceof SendAuth.Resp) {
					wxFail();
				}else{
					if(WXShare.shareListener != null) {
						WXShare.shareListener.onFail(getResources().getString(R.string.wx_entry_refused));
					}
				}
				break;
			}
		}
		// Runs for every response, null included, so the activity never stays open.
		this.finish();
	}
	
	/**
	 * Tells each pending bind listener that login was cancelled, then clears the list so none is
	 * called again; a null list is skipped.
	 */
	private void wxFail(){
		List<IWXBindListener> wxListeners = mApplication.getWxListeners();
		if(wxListeners != null){
			for(int i = 0; i < wxListeners.size(); i++){
				IWXBindListener iwxBindListener = wxListeners.get(i);
				iwxBindListener.onCancel();
			}
			wxListeners.clear();
		}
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
	public void onClickEvent(View v) {
		
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	public String getPageID() {
		
		return null;
	}

}
