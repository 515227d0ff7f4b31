package com.cydetia.view.login.provider;

import com.cydetia.mobile.esn.model.common.MReturnData;

/**
 * Server calls of sign-in: SMS codes, the gesture lock, the bound phone number, the information
 * form and the phone check.
 */
public interface LoginProvider {

	/**
	 * Each call returns the server's reply as its result, so the caller waits for it.
	 */
	MReturnData<String> sendVcode(String phone);

	MReturnData<String> regByVcode(String phone, String vcode);

	MReturnData setGestureCode(String personID, String gestureCode);

	MReturnData checkGestureCode(String personID, String gestureCode);

	MReturnData getCurrentPersonPhoneNumber(String personID);

	MReturnData getGestureStatus(String personID);

	MReturnData gestureClear(String personID);

	MReturnData gestureOpen(String personID, String status);

	MReturnData<String> sendImageVCode(String phone, String vcode);

	MReturnData informationForm(String companyID);

	MReturnData phoneVerify(String phone);
}
