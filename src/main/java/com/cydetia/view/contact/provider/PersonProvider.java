package com.cydetia.view.contact.provider;

import com.cydetia.mobile.esn.model.personInfo.MPersonBasic;
import com.cydetia.mobile.esn.model.personInfo.MPersonCard;

import java.util.List;

/**
 * Server calls about persons.
 */
public interface PersonProvider {

	/** The card of the person the access token was issued to. */
	MPersonCard current(String accessToken);

	/** The persons on the black list of the given person. */
	List<MPersonBasic> blackList(String personID);
}
