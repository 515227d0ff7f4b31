/*
 * Holds the rich body of a push feed: HTML title and summary, a cover picture ID, a list style, an
 * unread flag and two attachment lists. Title, summary and cover can be replaced through setters.
 * The CDN fields can only be written.
 */
package com.cydetia.mobile.esn.model.feed;

import com.cydetia.mobile.esn.model.attachment.MAttachment;
import com.cydetia.mobile.esn.model.cdn.MCDNFile;
import com.cydetia.mobile.esn.model.cdn.MCDNGateway;

import java.io.Serializable;
import java.util.List;

/** The rich text of a push feed: HTML title and summary, cover, list style and attachments. */
public class MFeedRichText implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String summary;
	private String coverPicID;
	/**
	 * Boxed like isUnRead, so both may be null and need a check before unboxing.
	 */
	private Integer listStyle;
	private Integer isUnRead;
	/**
	 * These attachments are stored files, while cdnAtts below holds CDN uploads, so a text can
	 * carry either list or both.
	 */
	private List<MAttachment> attList;
	private List<MCDNFile> cdnAtts;
	private MCDNGateway cdnGateway;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getCoverPicID() {
		return coverPicID;
	}

	public void setCoverPicID(String coverPicID) {
		this.coverPicID = coverPicID;
	}

	public Integer getListStyle() {
		return listStyle;
	}

	public Integer getIsUnRead() {
		return isUnRead;
	}

	public List<MAttachment> getAttList() {
		return attList;
	}

	public void setCdnAtts(List<MCDNFile> cdnAtts) {
		this.cdnAtts = cdnAtts;
	}

	public void setCdnGateway(MCDNGateway cdnGateway) {
		this.cdnGateway = cdnGateway;
	}
}
