/*
 * Holds one feed as flat fields: its own content, tags, time, pictures, rich text, web cards,
 * files, locations, author, visibility range, read and praise actions, and collection state.
 * Beside these sit the fields of the feed it forwards. Every nested type here implements
 * Serializable, so a whole feed can be serialized with its parts. Setters store references as
 * given without copying, and nothing is checked, so any object or list field may be null.
 */
package com.cydetia.mobile.esn.model.feed;

import com.cydetia.mobile.esn.model.attachment.MAttachment;
import com.cydetia.mobile.esn.model.cdn.MCDNFile;
import com.cydetia.mobile.esn.model.cdn.MCDNGateway;

import java.io.Serializable;
import java.util.List;

/** A feed (post) of a community, with its forwarded feed, actions and attachments. */
public class MFeed implements Serializable {

	/**
	 * Fixed at 1; changing it makes earlier serialized feeds fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String feedID;
	private String communityID;
	private String infoType;
	private String subType;
	private String content;
	private String tagNames;
	private String sourceInfoID;
	/** When the feed was published, in milliseconds; null when the server gave no time. */
	private Long createTime;
	private List<MAttachment> pics;
	private MFeedRichText text;
	private List<MFeedWeb> webs;
	private List<MAttachment> files;
	private List<MLocation> lbs;
	private MFeedAuth author;
	private MFeedRange range;
	private MFeedAction read;
	private MFeedAction praise;
	/**
	 * A primitive, so it reads as false when no value was set and, unlike the boxed fields, can
	 * never be null.
	 */
	private boolean canComment;
	/**
	 * Boxed Integer; a null here must be checked before unboxing, or it throws
	 * NullPointerException.
	 */
	private Integer collStatus;
	private Integer collectionNum;
	/**
	 * The fields ending in Fwd describe the forwarded feed and are kept flat beside this feed's
	 * own fields rather than as a nested MFeed.
	 */
	private String feedIDFwd;
	private String feedStatusFwd;
	private String infoTypeFwd;
	private String tagNamesFwd;
	/**
	 * Uses the same MFeedAuth type as author, so the forwarded author is read with the same
	 * getters.
	 */
	private MFeedAuth authorFwd;
	private String contentFwd;
	private List<MAttachment> picsFwd;
	private String sourceInfoIDFwd;
	/**
	 * Set together with cdnGateway, which gives the domain these uploaded files are served from.
	 */
	private List<MCDNFile> cdnAtts;
	private MCDNGateway cdnGateway;

	public String getFeedID() {
		return feedID;
	}

	public String getCommunityID() {
		return communityID;
	}

	public String getInfoType() {
		return infoType;
	}

	public String getSubType() {
		return subType;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Replaces the text as given; the Fwd content fields are separate and are not touched.
	 */
	public void setContent(String content) {
		this.content = content;
	}

	public String getTagNames() {
		return tagNames;
	}

	public String getSourceInfoID() {
		return sourceInfoID;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public List<MAttachment> getPics() {
		return pics;
	}

	public MFeedRichText getText() {
		return text;
	}

	public void setText(MFeedRichText text) {
		this.text = text;
	}

	public List<MFeedWeb> getWebs() {
		return webs;
	}

	public void setWebs(List<MFeedWeb> webs) {
		this.webs = webs;
	}

	public List<MAttachment> getFiles() {
		return files;
	}

	public List<MLocation> getLbs() {
		return lbs;
	}

	/**
	 * Stores the caller's list itself, so changes the caller makes to it afterwards show up in
	 * this feed.
	 */
	public void setLbs(List<MLocation> lbs) {
		this.lbs = lbs;
	}

	public MFeedAuth getAuthor() {
		return author;
	}

	public MFeedRange getRange() {
		return range;
	}

	public MFeedAction getRead() {
		return read;
	}

	public MFeedAction getPraise() {
		return praise;
	}

	public boolean isCanComment() {
		return canComment;
	}

	public Integer getCollStatus() {
		return collStatus;
	}

	public void setCollStatus(Integer collStatus) {
		this.collStatus = collStatus;
	}

	public void setCollectionNum(Integer collectionNum) {
		this.collectionNum = collectionNum;
	}

	public String getFeedIDFwd() {
		return feedIDFwd;
	}

	public String getFeedStatusFwd() {
		return feedStatusFwd;
	}

	public String getInfoTypeFwd() {
		return infoTypeFwd;
	}

	public String getTagNamesFwd() {
		return tagNamesFwd;
	}

	public MFeedAuth getAuthorFwd() {
		return authorFwd;
	}

	public String getContentFwd() {
		return contentFwd;
	}

	public List<MAttachment> getPicsFwd() {
		return picsFwd;
	}

	public String getSourceInfoIDFwd() {
		return sourceInfoIDFwd;
	}

	public void setCdnAtts(List<MCDNFile> cdnAtts) {
		this.cdnAtts = cdnAtts;
	}

	public void setCdnGateway(MCDNGateway cdnGateway) {
		this.cdnGateway = cdnGateway;
	}
}
