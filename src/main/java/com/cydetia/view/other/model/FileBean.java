package com.cydetia.view.other.model;

import java.io.Serializable;

/** A local file to upload (picture, video or voice) and where it went on the CDN. */
public class FileBean implements Serializable {

	/**
	 * A fixed ID, so copies serialized earlier still read after fields change.
	 */
	private static final long serialVersionUID = 1L;

	public String filePath;
	public String name;
	public long size;
	public int fileType;
	public int subFileType;
	public int length;
	public int audioLength;
	public String fileID;
	public String key;
	public String occupyKey;
	public boolean isSuccess;
}
