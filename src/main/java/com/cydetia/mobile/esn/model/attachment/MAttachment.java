package com.cydetia.mobile.esn.model.attachment;

import java.io.Serializable;

/** An attachment of a feed: a stored file with its name, suffix and size. */
public class MAttachment implements Serializable {

	/**
	 * Version 1; raising it makes earlier serialized attachments fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String fileID;
	private String fileName;
	private String fileSuffix;
	/**
	 * Boxed, so it may be null; unboxing it unchecked throws NullPointerException.
	 */
	private Long fileSize;

	public String getFileID() {
		return fileID;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileSuffix() {
		return fileSuffix;
	}

	public void setFileSuffix(String fileSuffix) {
		this.fileSuffix = fileSuffix;
	}

	public Long getFileSize() {
		return fileSize;
	}
}
