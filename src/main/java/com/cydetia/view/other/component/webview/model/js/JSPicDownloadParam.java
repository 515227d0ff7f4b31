package com.cydetia.view.other.component.webview.model.js;

/**
 * Parameter of a "dj" bridge call (JSON from the page): the page asks for a local copy of a picture: type 1 person, 2 group, 3 community avatar, else a file.
 */
public class JSPicDownloadParam {

	private String callbackId;
	private String picID;
	/**
	 * Kept as text: "1", "2" and "3" pick the avatar kinds, and any other value means a file.
	 */
	private String type;
	private String size;
	private String cdnAddr;

	public String getCallbackId() {
		return callbackId;
	}

	public String getPicID() {
		return picID;
	}

	public String getType() {
		return type;
	}

	public String getSize() {
		return size;
	}

	public String getCdnAddr() {
		return cdnAddr;
	}
}
