/*
 * Runs a password log-in and then a chain of steps: login success, clearForgottenGesture,
 * joinCommunity, enterApp. Each step starts the next from its onSuccess or onHandleFinal, so a
 * refused gesture clear or community join still ends in the main screen. The progress dialog shown
 * before the login call is hidden in enterApp. The extras read in loadLayout decide the heading,
 * the hint, the prefilled fields, whether a gesture is cleared, whether a community is joined, and
 * whether Back may leave.
 */
package com.cydetia.view.login.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.exception.ErrorCode;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.mobile.esn.model.community.MCommunityInfo;
import com.cydetia.mobile.esn.model.personInfo.MPersonCard;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.util.ConnectRongUtils;
import com.cydetia.view.im.util.SyQiYuManager;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.cache.DJCacheUtil;

/**
 * Password log-in. On success the user name and password are kept (a later re-login offers them), IM connects,
 * a forgotten gesture is cleared, the community that the caller asked to join (needAdd) is joined,
 * and the main screen opens. A failure shows the error and keeps nothing.
 * <p>
 * Extras: Username, Password (prefilled), communityID, communityName (the heading), needAdd;
 * WhetherEveryTimeLogin and formGesture (a re-login that Back cannot skip); Gesture5Error and
 * isForgetGesture with forgetGesture_personID (from the gesture lock).
 */
public class LoginActivity extends BaseTopActivity {

	private TextView login_community_tv, login_hint_tv, login_error_tv;
	private EditText login_username_et, login_password_et;
	private Button login_bt;

	private String communityID;
	private String communityName;
	private boolean needAdd;
	/**
	 * True when either WhetherEveryTimeLogin or formGesture is set; onKeyDown then turns Back into
	 * leaving the app.
	 */
	private boolean mustLogin;
	private boolean isForgetGesture;
	/**
	 * Used only for comparison with the person who is signed in after the login succeeds.
	 */
	private String forgetPersonID;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_login);
		setSwipeBackEnable(false);
		Intent intent = getIntent();
		communityID = intent.getStringExtra("communityID");
		communityName = intent.getStringExtra("communityName");
		needAdd = intent.getBooleanExtra("needAdd", false);
		mustLogin = intent.getBooleanExtra("WhetherEveryTimeLogin", false) || intent.getBooleanExtra("formGesture", false);
		isForgetGesture = intent.getBooleanExtra("isForgetGesture", false);
		forgetPersonID = intent.getStringExtra("forgetGesture_personID");
	}

	@Override
	protected void findView() {
		topbarView.setTitle(R.string.login_title);
		login_community_tv = (TextView) findViewById(R.id.login_community_tv);
		login_hint_tv = (TextView) findViewById(R.id.login_hint_tv);
		login_error_tv = (TextView) findViewById(R.id.login_error_tv);
		login_username_et = (EditText) findViewById(R.id.login_username_et);
		login_password_et = (EditText) findViewById(R.id.login_password_et);
		login_bt = (Button) findViewById(R.id.login_bt);
	}

	@Override
	protected void setListener() {
		login_bt.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// Without a communityName extra the heading shows the app name.
		login_community_tv.setText(StringUtil.isNotEmpty(communityName) ? communityName : getString(R.string.app_name));
		// The Gesture5Error hint wins over the forget-gesture hint. When neither extra is set, the
		// hint is left as the layout has it.
		if (getIntent().getBooleanExtra("Gesture5Error", false)) {
			login_hint_tv.setText(R.string.need_reLogin);
			login_hint_tv.setVisibility(View.VISIBLE);
		} else if (isForgetGesture) {
			login_hint_tv.setText(R.string.forget_LockPattern_reLogin);
			login_hint_tv.setVisibility(View.VISIBLE);
		}
		String userName = getIntent().getStringExtra("Username");
		// A Username extra wins even when empty, because only null falls back to the user name
		// cached after the last successful login.
		login_username_et.setText(userName != null ? userName : CacheAppData.read(mContext, "Username"));
		String password = getIntent().getStringExtra("Password");
		// The password is prefilled only from the extra and never from the cache here.
		if (password != null) {
			login_password_et.setText(password);
		}
	}

	@Override
	protected void onClickEvent(View v) {
		if (v.getId() == R.id.login_bt) {
			login();
		}
	}

	@Override
	public String getPageID() {
		return "Login";
	}

	private void login() {
		// The user name is trimmed but the password is not, so spaces in a password count.
		final String userName = login_username_et.getText().toString().trim();
		final String password = login_password_et.getText().toString();
		// Both fields are required. An empty one shows the message and makes no server call.
		if (StringUtil.isEmpty(userName) || StringUtil.isEmpty(password)) {
			login_error_tv.setText(R.string.login_input_empty);
			return;
		}
		// The previous attempt's error is cleared before the new attempt.
		login_error_tv.setText("");
		progressShow(getString(R.string.login_processing), false);
		ServiceFactory.getLoginService(mContext).login(userName, password, communityID,
				new DefaultDataCallbackHandler<Void, Void, MPersonCard>(errorHandler) {
					@Override
					public void onSuccess(MPersonCard card) {
						// The credentials are stored only here, after a successful login, so a
						// failed attempt keeps nothing.
						CacheAppData.keep(mContext, "Username", userName);
						CacheAppData.keep(mContext, "Password", password);
						// the IM session of the person just signed in
						if (Configuration.isSupport(mContext, R.string.im_switch)) {
							ConnectRongUtils.getTheIMToken(mContext);
						}
						// and customer service's user
						if (Configuration.isSupport(mContext, R.string.QiYu_switch)) {
							SyQiYuManager.mSyQiYuManager.initUserInfo();
						}
						// Moves the chain on to the gesture step, which in turn leads to
						// joinCommunity and enterApp.
						clearForgottenGesture();
					}

					@Override
					public void onError(AppException e) {
						super.onError(e);
						// Error code e9000 shows the wrong-password text; any other code shows the
						// generic failure text.
						login_error_tv.setText(e.getErrorCode() == ErrorCode.e9000 ? R.string.password_error
								: R.string.prompt_failure);
					}
				});
	}

	/** After "forgot gesture", the person who forgot it has it cleared on the server and here. */
	private void clearForgottenGesture() {
		final String personID = DJCacheUtil.readPersonID();
		// The clear runs only when the screen came from "forgot gesture" and the signed-in person
		// is the one who forgot it. For example, forgetGesture_personID "A" with a login as "B"
		// leaves B's gesture alone and goes straight on.
		if (!isForgetGesture || personID == null || !personID.equals(forgetPersonID)) {
			joinCommunity();
			return;
		}
		// The gesture is cleared on the server first. The local gesture keys are reset only when
		// the server reports success.
		ServiceFactory.getLoginService(mContext).gestureClear(personID,
				new DefaultDataCallbackHandler<Void, Void, MReturnData>(errorHandler) {
					@Override
					public void onSuccess(MReturnData result) {
						if (result != null && result.isSuccess()) {
							// Both local gesture values for this person are reset: the lockPattern
							// int to 0 and the _lock_key flag to false.
							CacheAppData.keepInt(mContext, StringUtil.makeupStringWithUnderline(personID, "lockPattern"), 0);
							CacheAppData.keepBoolean(mContext, personID + "_lock_key", false);
						}
					}

					@Override
					public void onHandleFinal() {
						super.onHandleFinal();
						// The chain goes on from here rather than from onSuccess, so a result that
						// is not a success still leads on to the join and the main screen.
						joinCommunity();
					}
				});
	}

	/** With needAdd the person joins the community that the caller named, then the app opens. */
	private void joinCommunity() {
		// The join is skipped when it was not asked for or no community id was given.
		if (!needAdd || StringUtil.isEmpty(communityID)) {
			enterApp();
			return;
		}
		ServiceFactory.getCommunityService(mContext).joinCommunity(DJCacheUtil.readPersonID(), communityID,
				new DefaultDataCallbackHandler<Void, Void, MCommunityInfo>(errorHandler) {
					@Override
					public void onSuccess(MCommunityInfo info) {
						// The community id, and the name when there is one, are cached only after
						// a successful join.
						DJCacheUtil.keepCommunityID(communityID);
						if (StringUtil.isNotEmpty(communityName)) {
							DJCacheUtil.keep("communityName", communityName);
						}
					}

					@Override
					public void onHandleFinal() {
						super.onHandleFinal();
						enterApp();
					}
				});
	}

	private void enterApp() {
		// Hides the progress dialog shown in login; every successful chain ends here.
		progressHide();
		mApplication.exitToMainActivity(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// a re-login over the running app cannot be skipped: Back leaves the app
		if (keyCode == KeyEvent.KEYCODE_BACK && mustLogin) {
			// Consuming the key with true stops the default Back, so the re-login cannot be closed
			// to reveal the app behind it.
			mApplication.exitApp(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
