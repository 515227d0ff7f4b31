package com.cydetia.mobile.esn.model.personInfo;

/** A person with basic information. */
public class MPerson {

	/**
	 * personBasic may be null; check it before reading the person's ID or name.
	 */
	private MPersonBasic personBasic;

	public MPersonBasic getPersonBasic() {
		return personBasic;
	}
}
