package com.cydetia.view.main.model;

import com.cydetia.mobile.esn.model.cdn.MCDNUploadToken;

import java.util.ArrayList;

/** Files to upload, whether they are public, and the CDN token used for them. */
public class UploadFileList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * The list itself holds the files; this flag and the token travel with it.
	 */
	public boolean isPublic;
	private MCDNUploadToken cdnUploadToken;

	public MCDNUploadToken getCdnUploadToken() {
		return cdnUploadToken;
	}

	public void setCdnUploadToken(MCDNUploadToken cdnUploadToken) {
		this.cdnUploadToken = cdnUploadToken;
	}
}
