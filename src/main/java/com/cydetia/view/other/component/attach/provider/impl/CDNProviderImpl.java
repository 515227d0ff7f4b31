/*
 * An HTTP provider for the CDN. It fetches an upload token with a GET and posts CDN file metadata
 * to the app server with a POST. Both use BaseHttpProvider's request helpers, and the JSON
 * responses are parsed with JSONUtil.
 */
package com.cydetia.view.other.component.attach.provider.impl;

import android.content.Context;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.android.framework.provider.BaseHttpProvider;
import com.cydetia.mobile.esn.model.cdn.MCDNUploadToken;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.component.attach.provider.CDNProvider;
import com.cydetia.view.other.component.net.UrlUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class CDNProviderImpl extends BaseHttpProvider implements CDNProvider {

	/**
	 * The context is passed to BaseHttpProvider; the URL lookups below read it back as mContext.
	 */
	public CDNProviderImpl(Context mContext) {
		super(mContext);
	}

	/**
	 * 查询当前通行token（用于上传文件）
	 * @param isAuth
	 * @return
	 */
	@Override
	public MReturnData<MCDNUploadToken> getUploadToken(Boolean isAuth) {
		Map<String, Object> params = new HashMap<String, Object>();
		// isAuth is sent as a query parameter; FileUploadService passes the inverse of the list's
		// isPublic flag.
		params.put("isAuth", isAuth);
		// The endpoint comes from Configuration.getMobileUrl, not from UrlUtil as in the other
		// method.
		String str = requestGet(Configuration.getMobileUrl(mContext,R.string.cdn_getUploadToken), params);
		// The anonymous TypeToken keeps the generic type at runtime, so content is parsed as
		// MCDNUploadToken.
		MReturnData<MCDNUploadToken> result = JSONUtil.parseJSON(str, new TypeToken<MReturnData<MCDNUploadToken>>(){}.getType());
		return result;
	}

	/**
	 * 将CDN参数返回到自己服务器接口保存,返回文件在自己服务器对应的id
	 * @param communityID 社区ID
	 * @param fileName 文件名称
	 * @param cdnDomainHTTPS  https请求域名
	 * @param originalCDNAddr http请求域名
	 * @param fileSize 文件大小（字节）
	 * @param etag 文件hash
	 */
	@Override
	public Map<String, String> uploadCDNParamToServer(String communityID, String fileName,
			String cdnDomainHTTPS, String originalCDNAddr, String fileSize,
			String etag) {
		// All six values are passed through unchanged as POST form parameters.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("communityID", communityID);
		params.put("fileName", fileName);
		params.put("cdnDomainHTTPS", cdnDomainHTTPS);
		params.put("originalCDNAddr", originalCDNAddr);
		params.put("fileSize", fileSize);
		params.put("etag", etag);
		// The request goes to the URL of the avatar_upload resource.
		String json = requestPost(UrlUtil.getRequestUrl(mContext, R.string.avatar_upload), params);
		// The reply is parsed with the raw Map class, so the String key and value types are
		// unchecked.
		Map<String, String> map = JSONUtil.parseJSON(json, Map.class);
		return map;
	}
}
