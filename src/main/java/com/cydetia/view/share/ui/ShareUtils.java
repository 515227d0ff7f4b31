/*
 * Opens the share sheet with the caller's flags, turns its result into either a platform share or
 * an operation code, and performs the share. showShare starts ShareActivity for REQUEST_SHARE, and
 * the caller forwards its onActivityResult here. On result 1 it creates and initialises the
 * platform's BaseShare and asks the IShare listener for a message, which shareMessage then sends
 * through that stored share. Other codes go to the listener's shareOperate.
 */
package com.cydetia.view.share.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.mobile.android.tools.log.MLogger;
import com.cydetia.view.app.service.PortalService;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.component.webview.model.WebViewCydeTiaParam;
import com.cydetia.view.other.component.webview.model.js.JSShowOptMenuParam;
import com.cydetia.view.other.listener.StartActivityForResultDelegate;
import com.cydetia.view.other.util.DJToastUtil;
import com.cydetia.view.other.util.Utils;
import com.cydetia.view.share.BaseShare;
import com.cydetia.view.share.IShareListener;
import com.cydetia.view.share.ShareFactory;
import com.cydetia.view.share.ShareManager;
import com.cydetia.view.share.model.ShareMessage;

public class ShareUtils {
	private Context mContext;
	/**
	 * Result 1 (a platform pick) and codes 2 to 9 all lie above RESULT_CANCELED (0), so none
	 * collides with a dismissed sheet.
	 */
	public static final int REQUEST_SHARE = 0x120;
	public static final int RESULT_TRANFORM = 4;
	public static final int RESULT_TIPOFF = 2;
	public static final int RESULT_DELETE = 3;
	public static final int RESULT_FORBIDDEN = 5;
	public static final int RESULT_BROWSER = 7;
	public static final int RESULT_REFRESH = 6;
	public static final int RESULT_INSTRUCTIONS = 8;
	public static final int RESULT_RECOMMEND = 9;

	public WebViewCydeTiaParam webParam;
	public boolean isSupportForward = false;
	public boolean isSupportShare = true;
	public boolean isMe = false;
	public boolean isSupportTipoff = true;
	public boolean isSuppertRefresh = false;
	public boolean isSupportBrowser = false;
	public boolean isSupportInstructions = false;
	public boolean isSupportRecommend = false;

	/**
	 * Assigned only on a platform pick in onActivityResult; shareMessage uses it, so it must
	 * follow such a result.
	 */
	private BaseShare share;

	private IShare shareListenr;

	public ShareUtils(Context context) {
		this.mContext = context;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ShareUtils.REQUEST_SHARE:
			if (resultCode == 1) {// 正常执行分享功能结果
				// A missing platform extra reads as -1 and is skipped without calling the
				// listener.
				int platform = data.getIntExtra("platform", -1);
				JSShowOptMenuParam menuParam = (JSShowOptMenuParam) data.getSerializableExtra("menuParam");
				if (platform != -1) {
					share = ShareFactory.getSharePlatform(mContext, platform);
					share.init();
					if (shareListenr != null) {
						// menuParam comes back only when one was passed to showShare, so its
						// presence selects the web variant of the message request.
						if (null == menuParam) {
							shareListenr.getShareMessage(this, platform);
						} else {
							shareListenr.getShareMessageForWeb(this, platform, menuParam);
						}
					}
				}
			} else if (resultCode == ShareUtils.RESULT_FORBIDDEN) {
				ToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.share_no_share));
			} else {// 其他按钮结果
				// Cancel and outside touches are dropped; any other code, such as 3 for delete,
				// goes to shareOperate.
				if (resultCode != Activity.RESULT_CANCELED) {
					if (shareListenr != null) {
						shareListenr.shareOperate(resultCode);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	public void showShare(StartActivityForResultDelegate attachObject, JSShowOptMenuParam menuParam) {
		Intent intent = new Intent(mContext, ShareActivity.class);
		intent.putExtra("menuParam", menuParam);
		intent.putExtra("canForward", this.isSupportForward);
		intent.putExtra("canTipoff", this.isSupportTipoff);
		intent.putExtra("canShare", this.isSupportShare);
		intent.putExtra("canRefresh", this.isSuppertRefresh);
		intent.putExtra("canBrowser", this.isSupportBrowser);
		intent.putExtra("isMe", this.isMe);
		intent.putExtra("canInstructions", this.isSupportInstructions);
		intent.putExtra("canRecommend", this.isSupportRecommend);
		attachObject.startActivityForResult(intent, ShareUtils.REQUEST_SHARE);
	}

	public void shareMessage(Bitmap bitmap, ShareMessage message) {
		ShareManager.bitmap = bitmap;

		// Only for app code 128 and a non-blank URL, the URL passes through Utils.removeUrlParam
		// with the access_token key before sharing.
		if (Configuration.getAppCode(mContext, R.string.app_code).equals("128") && message != null) {
			String url = message.getUrl();
			if (StringUtil.isNotBlank(url)) {
				String urlR = Utils.removeUrlParam(url, "access_token");
				message.setUrl(urlR);
			}
		}

		// The no-argument onSuccess counts as onSuccess(true); success also reports the share to
		// the portal service when webParam has a non-blank page id, and failure logs an empty
		// type.
		share.share(message, new IShareListener() {
			@Override
			public void onSuccess() {
				onSuccess(true);
			}

			@Override
			public void onSuccess(boolean isShowToast) {
				if (isShowToast)
					DJToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.share_success));
				if (webParam != null) {
					String pageID = webParam.getPageID();
					if (StringUtil.isNotBlank(pageID)) {
						PortalService service = ServiceFactory.getPortalService(mContext);
						service.forward(pageID, webParam.getPageType(), share.getType(), webParam.isPreview(), null);
					}
				}
				MLogger.onEvent(mContext, "Share", share.getType());
			}

			@Override
			public void onFail(String message) {
				DJToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.share_failed));
				MLogger.onEvent(mContext, "Share", "");
			}

			@Override
			public void onCancle() {
				MLogger.onEvent(mContext, "Share", share.getType());
			}
		});
	}

	public void setShareListenr(IShare shareListenr) {
		this.shareListenr = shareListenr;
	}

	/**
	 * Implemented by the caller: shareOperate receives the operation codes, and both message
	 * requests get this ShareUtils, whose shareMessage sends through the platform just created.
	 */
	public interface IShare {
		public void shareOperate(int rsCode);

		public void getShareMessage(ShareUtils shareUtils, int platform);

		public void getShareMessageForWeb(ShareUtils shareUtils, int platform, JSShowOptMenuParam menuParam);
	}
}
