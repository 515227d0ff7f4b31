/*
 * Holds the details of one file uploaded to the CDN, filled only through setters and made
 * Serializable so it can travel inside a feed or a comment.
 */
package com.cydetia.mobile.esn.model.cdn;

import java.io.Serializable;

/** A file uploaded to the CDN, as sent with a feed or a comment. */
public class MCDNFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String etag;
	private String path;
	private String fileName;
	/**
	 * Kept as a long, unlike the int fields below, so sizes past Integer.MAX_VALUE still fit.
	 */
	private long fileSize;
	private int fileLength;
	private int fileType;

	public void setEtag(String etag) {
		this.etag = etag;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}
}
