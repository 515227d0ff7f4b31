package com.cydetia.mobile.esn.model.personInfo;

/** What the "me" page shows of the current person. */
public class MPersonCommon {

	private MPersonBasic basic;
	private MPersonDynam count;
	/**
	 * A primitive boolean, so a missing flag reads as false, not null.
	 */
	private boolean hasPhoneAccount;

	public MPersonBasic getBasic() {
		return basic;
	}

	public MPersonDynam getCount() {
		return count;
	}

	public boolean isHasPhoneAccount() {
		return hasPhoneAccount;
	}
}
