package com.cydetia.view.other.component.attach.provider;

import com.cydetia.mobile.esn.model.cdn.MCDNUploadToken;
import com.cydetia.mobile.esn.model.common.MReturnData;

import java.util.Map;

/**
 * The CDN calls: the upload token for files, and registering an uploaded file with the app's server.
 */
public interface CDNProvider {

	/**
	 * isAuth is a Boolean object, so callers may pass null.
	 */
	MReturnData<MCDNUploadToken> getUploadToken(Boolean isAuth);

	Map<String, String> uploadCDNParamToServer(String communityID, String fileName, String cdnDomainHTTPS,
			String originalCDNAddr, String fileSize, String etag);
}
