/*
 * Runs login and its related server requests on MAsyncTask background tasks. Each public method
 * wraps a doBackground that gets a provider from ProviderFactory and returns that provider's
 * result as the task result for the caller's DataCallbackHandler. login does the most work. It
 * authenticates through OAuth, fetches the current person card with the access token, and replaces
 * the cached session with the new token and card. When the OpenGestures option is on, it also
 * copies the server's gesture-lock state into local cache keys. The remaining methods pass
 * straight through to LoginProvider. informationForm is the exception: it skips the request when a
 * cached flag says the form was already collected.
 */
package com.cydetia.view.login.service.impl;

import android.content.Context;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.exception.ErrorCode;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.MAsyncTask;
import com.cydetia.mobile.android.framework.model.oauth.AccessToken;
import com.cydetia.mobile.android.framework.provider.oauth.OauthProvider;
import com.cydetia.mobile.android.framework.service.BaseService;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.mobile.esn.model.personInfo.MPersonCard;
import com.cydetia.view.contact.provider.PersonProvider;
import com.cydetia.view.htcd.R;
import com.cydetia.view.login.provider.LoginProvider;
import com.cydetia.view.login.service.LoginService;
import com.cydetia.view.main.provider.ProviderFactory;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.cache.PersonCardKeeper;

import java.util.Map;

public class LoginServiceImpl extends BaseService implements LoginService {

	public LoginServiceImpl(Context mContext) {
		super(mContext);
	}

	@Override
	public void login(final String userName, final String password, String communityID,
			DataCallbackHandler<Void, Void, MPersonCard> callback) {

		// The MPersonCard returned by doBackground becomes this task's result, bound to callback.
		new MAsyncTask<Void, Void, MPersonCard>(callback) {
			@Override
			protected MPersonCard doBackground(Void... params) {
				try {

					String authHost = Configuration.getAuthHost(mContext);

					OauthProvider oauthProvider = ProviderFactory.getOauthProvider(mContext);
					// The token is fetched first because the person card request below needs its
					// access token.
					AccessToken token = oauthProvider.oauth(userName, password, authHost);

					PersonProvider personProvider = ProviderFactory.getPersonProvider(mContext);
					// The cache is cleared only after both the token and the card were fetched, so
					// an exception from either call leaves the previous cached session in place.
					MPersonCard current = personProvider.current(token.getAccess_token());

					// 清除原有的Cache数据
					DJCacheUtil.clear(DJCacheUtil.ClearType.ClearTypeCurrent);

					// 保存到Cache层面
					DJCacheUtil.keepToken(mContext, token);
					// The gesture step below reads the person ID through DJCacheUtil.readPersonID
					// rather than from current, and it runs after these writes.
					PersonCardKeeper.keep(mContext, current);

					// update lock pattern - 获取是否可以使用 graph lock
					final boolean support = Configuration.isSupport(mContext, R.string.OpenGestures);
					// Any exception during the gesture sync is caught and dropped here, so login
					// still returns current and keeps the token and card already cached.
					try {
						if (support) {
							final LoginProvider loginProvider = ProviderFactory
									.getLoginProvider(mContext);

							final MReturnData result = loginProvider.getGestureStatus(DJCacheUtil.readPersonID());

							if (result != null && result.isSuccess()) {

								// The content is cast to a raw Map holding Boolean values under
								// "exist" and "open".
								final Map maps = (Map)result.getContent();
								final Boolean exist = (Boolean) maps.get("exist");
								final Boolean open = (Boolean) maps.get("open");

								// The lock flag is 1 only when both values are true; with
								// exist=true and open=false it is stored as 0. The key joins the
								// person ID and "lockPattern" through makeupStringWithUnderline.
								if (exist && open) {

									CacheAppData.keepInt(mContext, StringUtil
											.makeupStringWithUnderline(DJCacheUtil.readPersonID(), // id
													"lockPattern"), 1);
								} else {
									CacheAppData.keepInt(mContext, StringUtil
											.makeupStringWithUnderline(DJCacheUtil.readPersonID(), // id
													"lockPattern"), 0);
								}

								// support
								final String supportString = DJCacheUtil.readPersonID() + "_lock_key";
								// A second key, the person ID followed by "_lock_key", stores
								// exist alone. With exist=true and open=false it holds true while
								// the lock flag above holds 0.
								CacheAppData.keepBoolean(mContext,
										supportString, exist);
							}
						}
					} catch (Exception e) {
					}
					// end graph lock

					return current;
				} catch (AppException e) {
					// A 400 response from the OAuth or person call is rethrown as an AppException
					// with ErrorCode.e9000 that wraps the original. Any other response code is
					// rethrown unchanged.
					if (e.getResponseCode() == 400) {
						// 400 重新规避
						throw new AppException(ErrorCode.e9000, e);
					} else {
						throw e;
					}
				}
			}
		}.execute();
	}

	@Override
	public void logout(DataCallbackHandler<Void, Void, Boolean> callback) {
	}

	@Override
	public void sendVcode(final String phone, DataCallbackHandler<Void, Void, MReturnData<String>> callback) {

		new MAsyncTask<Void, Void, MReturnData<String>>(callback) {
			@Override
			protected MReturnData<String> doBackground(Void... params) {

				Configuration.getAuthHost(mContext);

				// The provider is fetched anew on each call; the task only relays the provider's
				// MReturnData.
				LoginProvider loginProvider = ProviderFactory.getLoginProvider(mContext);
				return loginProvider.sendVcode(phone);
			}
		}.execute();
	}

	@Override
	public void regByVcode(final String phone, final String vcode,
			DataCallbackHandler<Void, Void, MReturnData<String>> callback) {

		new MAsyncTask<Void, Void, MReturnData<String>>(callback) {
			@Override
			protected MReturnData<String> doBackground(Void... params) {

				Configuration.getAuthHost(mContext);

				LoginProvider loginProvider = ProviderFactory.getLoginProvider(mContext);
				return loginProvider.regByVcode(phone, vcode);
			}
		}.execute();
	}

	@Override
	public void setGestureCode(final String personID, final String gestureCode, DataCallbackHandler<Void, Void, MReturnData> callback) {

		new MAsyncTask<Void, Void, MReturnData>(callback) {
			@Override
			protected MReturnData doBackground(Void... params) {
				// The same pass-through shape repeats for each gesture method: get the
				// LoginProvider and return its reply unchanged as the task result.
				final LoginProvider loginProvider = ProviderFactory.getLoginProvider(mContext);

				return loginProvider.setGestureCode(personID, gestureCode);
			}
		}.execute();
	}

	@Override
	public void checkGestureCode(final String personID, final String gestureCode,
			DataCallbackHandler<Void, Void, MReturnData> callback) {

		new MAsyncTask<Void, Void, MReturnData>(callback) {
			@Override
			protected MReturnData doBackground(Void... params) {
				final LoginProvider loginProvider = ProviderFactory.getLoginProvider(mContext);

				return loginProvider.checkGestureCode(personID, gestureCode);
			}
		}.execute();
	}

	@Override
	public void getCurrentPersonPhoneNumber(final String personID,
			DataCallbackHandler<Void, Void, MReturnData> callback) {

		new MAsyncTask<Void, Void, MReturnData>(callback) {
			@Override
			protected MReturnData doBackground(Void... params) {
				final LoginProvider loginProvider = ProviderFactory.getLoginProvider(mContext);

				return loginProvider.getCurrentPersonPhoneNumber(personID);
			}
		}.execute();
	}

	@Override
	public void getGestureStatus(final String personID,
			DataCallbackHandler<Void, Void, MReturnData> callback) {

		new MAsyncTask<Void, Void, MReturnData>(callback) {
			@Override
			protected MReturnData doBackground(Void... params) {
				final LoginProvider loginProvider = ProviderFactory.getLoginProvider(mContext);

				return loginProvider.getGestureStatus(personID);
			}
		}.execute();
	}

	@Override
	public void gestureClear(final String personID,
			DataCallbackHandler<Void, Void, MReturnData> callback) {

		new MAsyncTask<Void, Void, MReturnData>(callback) {
			@Override
			protected MReturnData doBackground(Void... params) {
				final LoginProvider loginProvider = ProviderFactory.getLoginProvider(mContext);

				return loginProvider.gestureClear(personID);
			}
		}.execute();
	}

	@Override
	public void gestureOpen(final String personID, final String status,
			DataCallbackHandler<Void, Void, MReturnData> callback) {

		new MAsyncTask<Void, Void, MReturnData>(callback) {
			@Override
			protected MReturnData doBackground(Void... params) {
				final LoginProvider loginProvider = ProviderFactory.getLoginProvider(mContext);

				return loginProvider.gestureOpen(personID, status);
			}
		}.execute();
	}

	@Override
	public void sendImageVCode(final String phone, final String vcode,
			DataCallbackHandler<Void, Void, MReturnData<String>> callback) {

		new MAsyncTask<Void, Void, MReturnData<String>>(callback) {
			@Override
			protected MReturnData<String> doBackground(Void... params) {

				// Hands the phone and the image code to the provider, which posts them to the same
				// URL that sendVcode uses.
				LoginProvider loginProvider = ProviderFactory.getLoginProvider(mContext);
				return loginProvider.sendImageVCode(phone, vcode);
			}
		}.execute();
	}

	@Override
	public void informationForm(final String companyID,
								DataCallbackHandler<Void, Void, MReturnData> callback) {
		new MAsyncTask<Void, Void, MReturnData>(callback) {
			@Override
			protected MReturnData doBackground(Void... params) {

				// The key is "isCollected" followed directly by the cached community ID, so a
				// community ID of "c1" reads the key "isCollectedc1". The default is false when
				// nothing is stored.
				boolean isCollected = DJCacheUtil.readBoolean(mContext,"isCollected" + DJCacheUtil.readCommunityID(),
						false);

				// When the flag is already true, no request is made and the task result is null,
				// so the handler has to allow a null result.
				MReturnData returnData = null;
				if(!isCollected) {
					LoginProvider loginProvider = ProviderFactory.getLoginProvider(mContext);
					returnData = loginProvider.informationForm(companyID);
				}

				return returnData;
			}
		}.execute();
	}

	@Override
	public void phoneVerify(final String phone,
							DataCallbackHandler<Void, Void, MReturnData> handler) {
		new MAsyncTask<Void, Void, MReturnData>(handler) {
			@Override
			protected MReturnData doBackground(Void... params) {

				// Phone verification has no local pre-check; the phone is passed straight to the
				// provider's resource-configured URL.
				LoginProvider loginProvider = ProviderFactory.getLoginProvider(mContext);
				return loginProvider.phoneVerify(phone);
			}
		}.execute();
	}
}
