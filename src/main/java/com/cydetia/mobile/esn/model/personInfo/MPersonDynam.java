package com.cydetia.mobile.esn.model.personInfo;

/** Activity figures of a person: level, scores and feed count. */
public class MPersonDynam {

	private Integer filledCol;
	/**
	 * level is a String, unlike MMemberIntegral's int; the boxed scores may be null.
	 */
	private String level;
	private Double score;
	private Double nextScore;
	private Integer feeds;

	public Integer getFilledCol() {
		return filledCol;
	}

	public String getLevel() {
		return level;
	}

	public Double getScore() {
		return score;
	}

	public Double getNextScore() {
		return nextScore;
	}

	public Integer getFeeds() {
		return feeds;
	}
}
