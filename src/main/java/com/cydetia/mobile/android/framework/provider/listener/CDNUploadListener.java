package com.cydetia.mobile.android.framework.provider.listener;

import java.util.Map;

/**
 * Result of a file upload to the CDN: the answer's fields (such as "hash" and "key"), or a failure.
 */
public interface CDNUploadListener {

	void onSuccess(Map<String, String> data);

	/**
	 * Called when the upload failed; no cause is passed.
	 */
	void onError();
}
