package com.cydetia.view.other.model;

import java.io.File;

/** A file sent as one part of a multipart form. */
public class FormFile {

	private String parameterName;
	private String fileName;
	private File file;
	private String contentType;

	/** A null content type sends the file as application/octet-stream. */
	public FormFile(String parameterName, String fileName, File file, String contentType) {
		this.parameterName = parameterName;
		this.fileName = fileName;
		this.file = file;
		// Every multipart part carries a Content-Type, and application/octet-stream declares
		// arbitrary bytes.
		this.contentType = contentType != null ? contentType : "application/octet-stream";
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getFileName() {
		return fileName;
	}

	public File getFile() {
		return file;
	}

	public String getContentType() {
		return contentType;
	}
}
