package com.cydetia.view.main.callback;

import com.cydetia.view.main.model.UploadFileList;
import com.cydetia.view.other.model.FileBean;

/**
 * Outcome of uploading a list of attachments: every file done, a server error (its MError or
 * null), no network, or any other failure.
 */
public interface IFileUploadCallback {

	/**
	 * list is the same list given for upload, carrying its isPublic flag and token.
	 */
	void onSuccess(UploadFileList<FileBean> list, boolean paramBoolean);

	/**
	 * error may be null; check its type before casting.
	 */
	void onUploadError(UploadFileList<FileBean> list, Object error, boolean paramBoolean);

	void onNoNetwork(UploadFileList<FileBean> list, String msg, boolean paramBoolean);

	void onLocaleError(UploadFileList<FileBean> list, String msg, boolean paramBoolean);
}
