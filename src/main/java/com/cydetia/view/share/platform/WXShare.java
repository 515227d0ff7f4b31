package com.cydetia.view.share.platform;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydetia.view.htcd.R;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.share.BaseShare;
import com.cydetia.view.share.IShareListener;
import com.cydetia.view.share.ShareManager;
import com.cydetia.view.share.model.ShareMessage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a web page to a WeChat chat or to WeChat moments. WeChat reports the result to
 * WXEntryActivity, which hands it to the static shareListener.
 */
public class WXShare extends BaseShare {

	/** The listener of the share in progress; WXEntryActivity reports WeChat's answer to it. */
	public static IShareListener shareListener;

	/** WeChat takes thumbnails of at most 32 KB: a small square. */
	private static final int THUMB_SIZE = 120;

	private final boolean timeline;
	private IWXAPI api;

	public WXShare(Context context, boolean timeline) {
		super(context);
		this.timeline = timeline;
	}

	@Override
	public void init() {
		// The WeChat app ID comes from Configuration, and the signature check is off.
		api = WXAPIFactory.createWXAPI(mContext, Configuration.getWeChat(mContext), false);
	}

	@Override
	public boolean isInstalled() {
		// isInstalled may run before init, so the API is created on demand.
		if (api == null) {
			init();
		}
		return api.isWXAppInstalled();
	}

	@Override
	public void share(ShareMessage message, IShareListener listener) {
		// The listener is stored before the install check, so it replaces the previous one even
		// when this share fails early.
		shareListener = listener;
		if (!isInstalled()) {
			listener.onFail(mContext.getString(R.string.share_uninstalled)
					+ mContext.getString(timeline ? R.string.share_wx_timeline : R.string.share_wx_session)
					+ mContext.getString(R.string.share_low_version));
			return;
		}
		// the page with its title, description and thumbnail (the picture ShareUtils handed on)
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = message.getUrl();
		WXMediaMessage media = new WXMediaMessage(page);
		media.title = message.getTitle();
		media.description = message.getDescription();
		if (ShareManager.bitmap != null) {
			// The picture is scaled to 120x120 whatever its shape, so a picture that is not square
			// gets stretched.
			media.setThumbImage(Bitmap.createScaledBitmap(ShareManager.bitmap, THUMB_SIZE, THUMB_SIZE, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The time in milliseconds makes each request's transaction distinct.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = media;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// A false here means the request did not reach WeChat. Otherwise the result arrives later
		// through WXEntryActivity.
		if (!api.sendReq(req)) {
			listener.onFail(mContext.getString(R.string.share_failed));
		}
	}

	@Override
	public String getType() {
		// These names are the ones kept by the forward record and the share event.
		return timeline ? "WechatMoments" : "Wechat";
	}
}
