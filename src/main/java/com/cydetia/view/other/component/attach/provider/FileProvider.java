package com.cydetia.view.other.component.attach.provider;

import android.content.Context;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.provider.BaseHttpProvider;
import com.cydetia.mobile.android.framework.provider.listener.CDNUploadListener;
import com.cydetia.mobile.android.framework.provider.listener.IDownloadListener;
import com.cydetia.mobile.android.tools.log.Logger;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.util.Configuration;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Moves files: uploads a file to the CDN with an upload token (a form upload whose answer holds
 * the file's "hash" and "key"), and downloads a URL into a local file. Both block, so they run on
 * a worker thread.
 */
public class FileProvider extends BaseHttpProvider {

	public FileProvider(Context context) {
		super(context);
	}

	/**
	 * Uploads the file at filePath with the token and tells the listener the answer's fields, or
	 * the failure (no file, no answer, or an answer without a hash).
	 */
	public void uploadFileToCDN(String communityID, String token, String filePath, CDNUploadListener listener) {
		Map<String, String> data = null;
		try {
			File file = new File(filePath);
			// A path that is missing or names a folder skips the request and ends in onError; a
			// null filePath throws here and is caught below.
			if (file.isFile()) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("token", token);
				params.put("communityID", communityID);
				Map<String, File> files = new HashMap<String, File>();
				files.put("file", file);
				String json = requestMultipart(Configuration.getMobileUrl(mContext, R.string.cdn_upload), params, files);
				data = JSONUtil.parseJSON(json, new TypeToken<HashMap<String, String>>() {
				}.getType());
			}
		} catch (RuntimeException e) {
			Logger.E("FileProvider", "upload failed: " + e.getMessage());
		}
		// An answer that parsed but has no hash counts as a failure.
		if (data != null && StringUtil.isNotEmpty(data.get("hash"))) {
			// The listener runs on this same worker thread.
			listener.onSuccess(data);
		} else {
			listener.onError();
		}
	}

	/**
	 * Downloads url into the file name in the folder dir. Returns the file, or null when the
	 * download failed (a partial file is removed).
	 */
	public File downloadFile(String url, String dir, String name, IDownloadListener listener) {
		File target = new File(dir, name);
		try {
			return requestDownload(url, target, listener);
		} catch (RuntimeException e) {
			Logger.E("FileProvider", "download failed: " + e.getMessage());
			// A partly written file is removed, so no truncated file is left under that name;
			// deleting a missing file does nothing.
			target.delete();
			return null;
		}
	}
}
