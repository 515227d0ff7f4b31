package com.cydetia.view.other.cache;

import android.content.Context;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.esn.model.personInfo.MPersonCard;

/**
 * Keeps the signed-in person's card in the cache: the person ID and name where the app reads them,
 * the mobile number, and the whole card as JSON.
 */
public class PersonCardKeeper {

	public static void keep(Context context, MPersonCard card) {
		if (card == null) {
			return;
		}
		DJCacheUtil.keepPersonID(context, card.getpID());
		DJCacheUtil.keep("personName", card.getpName());
		if (StringUtil.isNotEmpty(card.getMobile())) {
			DJCacheUtil.keep("mobile_phone", card.getMobile());
		}
		DJCacheUtil.keep("personCard", JSONUtil.toJSON(card));
	}
}
