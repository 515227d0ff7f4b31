/*
 * Declares the background form of the sign-in server calls. Each method takes the inputs of the
 * matching server call, where one exists, plus a DataCallbackHandler that receives the result or
 * the failure.
 */
package com.cydetia.view.login.service;

import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.mobile.esn.model.personInfo.MPersonCard;

/**
 * Sign-in in the background: password login, SMS codes and the gesture lock; each result goes to
 * the callback on the main thread.
 */
public interface LoginService {

	/**
	 * LoginActivity passes its communityID extra exactly as received, so communityID can be null
	 * when the screen was opened without one.
	 */
	void login(String userName, String password, String communityID,
			DataCallbackHandler<Void, Void, MPersonCard> callback);

	/**
	 * Reports the outcome of signing out as a Boolean, not as an MReturnData.
	 */
	void logout(DataCallbackHandler<Void, Void, Boolean> callback);

	void sendVcode(String phone, DataCallbackHandler<Void, Void, MReturnData<String>> callback);

	void regByVcode(String phone, String vcode, DataCallbackHandler<Void, Void, MReturnData<String>> callback);

	void setGestureCode(String personID, String gestureCode, DataCallbackHandler<Void, Void, MReturnData> callback);

	void checkGestureCode(String personID, String gestureCode, DataCallbackHandler<Void, Void, MReturnData> callback);

	void getCurrentPersonPhoneNumber(String personID, DataCallbackHandler<Void, Void, MReturnData> callback);

	void getGestureStatus(String personID, DataCallbackHandler<Void, Void, MReturnData> callback);

	void gestureClear(String personID, DataCallbackHandler<Void, Void, MReturnData> callback);

	/**
	 * status is passed as a String, in the same way as the gestureOpen server call.
	 */
	void gestureOpen(String personID, String status, DataCallbackHandler<Void, Void, MReturnData> callback);

	void sendImageVCode(String phone, String vcode, DataCallbackHandler<Void, Void, MReturnData<String>> callback);

	void informationForm(String companyID, DataCallbackHandler<Void, Void, MReturnData> callback);

	/**
	 * Takes the same kind of handler as the others, under the name handler.
	 */
	void phoneVerify(String phone, DataCallbackHandler<Void, Void, MReturnData> handler);
}
