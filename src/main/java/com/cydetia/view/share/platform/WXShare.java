package com.cydetia.view.share.platform;

import android.content.Context;

import com.cydetia.view.htcd.R;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.share.BaseShare;
import com.cydetia.view.share.IShareListener;
import com.cydetia.view.share.model.ShareMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares to a WeChat chat or to WeChat moments. WeChat reports the result to WXEntryActivity, which
 * hands it to the static shareListener.
 */
public class WXShare extends BaseShare {

	/** The listener of the share in progress; WXEntryActivity reports WeChat's answer to it. */
	public static IShareListener shareListener;

	private final boolean timeline;
	private IWXAPI api;

	public WXShare(Context context, boolean timeline) {
		super(context);
		this.timeline = timeline;
	}

	@Override
	public void init() {
		api = WXAPIFactory.createWXAPI(mContext, Configuration.getWeChat(mContext), false);
	}

	@Override
	public boolean isInstalled() {
		if (api == null) {
			init();
		}
		return api.isWXAppInstalled();
	}

	@Override
	public void share(ShareMessage message, IShareListener listener) {
		shareListener = listener;
		if (!isInstalled()) {
			listener.onFail(mContext.getString(R.string.share_uninstalled)
					+ mContext.getString(timeline ? R.string.share_wx_timeline : R.string.share_wx_session)
					+ mContext.getString(R.string.share_low_version));
			return;
		}
		// The open SDK stand-in has no share request (SendMessageToWX), so nothing can be sent to
		// WeChat from here.
		listener.onFail(mContext.getString(R.string.share_failed));
	}

	@Override
	public String getType() {
		return timeline ? "WechatMoments" : "Wechat";
	}
}
