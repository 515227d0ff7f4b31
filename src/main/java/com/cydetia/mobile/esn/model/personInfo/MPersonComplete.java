package com.cydetia.mobile.esn.model.personInfo;

/** A person with card and activity figures, as the person page shows it. */
public class MPersonComplete {

	/**
	 * person, card and count are separate objects; any of them may be null.
	 */
	private MPerson person;
	private MPersonCard card;
	private MPersonDynam count;

	public MPerson getPerson() {
		return person;
	}

	public MPersonCard getCard() {
		return card;
	}

	public MPersonDynam getCount() {
		return count;
	}
}
