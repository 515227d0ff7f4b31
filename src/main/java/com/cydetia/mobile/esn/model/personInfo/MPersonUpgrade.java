/*
 * Holds a level-up notice: the new level, its nickname, the ranking and the score difference.
 * Every field has a setter, so the notice can be built locally.
 */
package com.cydetia.mobile.esn.model.personInfo;

/** A level-up notice: new level, ranking and the score still missing. */
public class MPersonUpgrade {

	private Integer level;
	private String levelNickName;
	private Integer ranking;
	/**
	 * A boxed Integer, so check it for null before using it in arithmetic.
	 */
	private Integer diffScore;

	public void setLevel(Integer level) {
		this.level = level;
	}

	public String getLevelNickName() {
		return levelNickName;
	}

	public void setLevelNickName(String levelNickName) {
		this.levelNickName = levelNickName;
	}

	public Integer getRanking() {
		return ranking;
	}

	public void setRanking(Integer ranking) {
		this.ranking = ranking;
	}

	public Integer getDiffScore() {
		return diffScore;
	}

	public void setDiffScore(Integer diffScore) {
		this.diffScore = diffScore;
	}
}
