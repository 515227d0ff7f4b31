package com.cydetia.view.contact.util;

import com.cydetia.mobile.esn.model.personInfo.MMemberIntegral;
import com.cydetia.view.main.provider.impl.MemberIntegralDao;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.context.GlobalApplication;

/**
 * Locally kept facts about contacts.
 */
public class ContactCacheUtil {

	/** The level of the person as kept for the current user, or null when none is kept. */
	public static Integer loadIntegralByPersonID(String personID) {
		// Levels are kept per current user, so the lookup pairs the cached user's person ID with
		// the person asked for.
		MMemberIntegral integral = new MemberIntegralDao(GlobalApplication.getContext())
				.findMemberByPid(DJCacheUtil.readPersonID(), personID);
		// Null when no row is kept, so a caller must handle a missing level rather than read 0.
		return integral == null ? null : integral.getLevel();
	}
}
