/*
 * Feeds open SDK responses to WXEntryActivity by writing them into an intent's extras with
 * toBundle and then building the activity. Sign-in responses (SendAuth.Resp) are checked against
 * the bind listeners held in GlobalApplication's list. Share responses are checked against the
 * static WXShare.shareListener. Every listener writes into the shared told list, so the order of
 * the callbacks is asserted as a single string. tearDown resets only the static share listener.
 */
package com.cydetia.view.htcd.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.cydetia.view.htcd.R;
import com.cydetia.view.other.context.GlobalApplication;
import com.cydetia.view.other.libs.wxlogin.listener.IWXBindListener;
import com.cydetia.view.share.IShareListener;
import com.cydetia.view.share.platform.WXShare;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** WXEntryActivity: WeChat's sign-in answers go to the bind listeners, its share answers to the share in progress. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	/** What a listener was told, in order. */
	private final List<String> told = new ArrayList<String>();

	@After
	public void tearDown() {
		WXShare.shareListener = null;
	}

	@Test
	public void loginCodeGoesToEveryBindListenerThenTheyAreCleared() {
		// This is the application's own list, so whatever is added here is what the activity sees.
		List<IWXBindListener> listeners = app().getWxListeners();
		listeners.add(bindListener("a"));
		listeners.add(bindListener("b"));
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		// ERR_OK together with a code is a successful sign-in, and the code must be passed on
		// unchanged.
		resp.code = "wx-code-1";

		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent(resp)).setup().get();

		// Both listeners got the code, in the order they were added; afterwards the list must be
		// empty and the screen finishing.
		assertEquals("[a:wx-code-1, b:wx-code-1]", told.toString());
		assertTrue(listeners.isEmpty());
		assertTrue(entry.isFinishing());
	}

	@Test
	public void cancelledOrRefusedLoginCallsOnCancel() {
		// A user cancel and an authorization denial must both reach onCancel.
		int[] codes = { BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED };
		for (int code : codes) {
			// told is reset on each pass, and the list is expected empty from the pass before, so
			// each pass checks only its own answer.
			told.clear();
			app().getWxListeners().add(bindListener("a"));
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = code;
			// A code is set, but it must not reach onBinded when the error code is a refusal.
			resp.code = "ignored";

			WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent(resp)).setup().get();

			assertEquals("[a:cancel]", told.toString());
			assertTrue(app().getWxListeners().isEmpty());
			assertTrue(entry.isFinishing());
		}
	}

	@Test
	public void shareAnswerGoesToTheShareInProgress() {
		WXShare.shareListener = new IShareListener() {
			@Override
			public void onSuccess() {
				told.add("success");
			}

			@Override
			public void onSuccess(boolean isShowToast) {
				told.add("success " + isShowToast);
			}

			@Override
			public void onFail(String message) {
				told.add("fail " + message);
			}

			@Override
			public void onCancle() {
				told.add("cancel");
			}
		};
		// A pending sign-in listener is added to show that share answers leave it untouched.
		app().getWxListeners().add(bindListener("login"));
		// In this order the codes must yield cancel, fail with the refused text, then the
		// no-argument onSuccess; the boolean onSuccess is never expected.
		int[] codes = { BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_SENT_FAILED, BaseResp.ErrCode.ERR_OK };
		for (int code : codes) {
			WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent(shareResp(code))).setup().get();
			assertTrue(entry.isFinishing());
		}

		// The failure text is the app's own refused string, since shareResp sets no errStr.
		String refused = RuntimeEnvironment.getApplication().getString(R.string.wx_entry_refused);
		assertEquals("[cancel, fail " + refused + ", success]", told.toString());
		// a share answer leaves a pending sign-in waiting
		assertEquals(1, app().getWxListeners().size());
		// Cleared by hand because tearDown resets only the share listener.
		app().getWxListeners().clear();
	}

	private IWXBindListener bindListener(final String name) {
		return new IWXBindListener() {
			@Override
			public void onBinded(String code) {
				told.add(name + ":" + code);
			}

			@Override
			public void onCancel() {
				told.add(name + ":cancel");
			}
		};
	}

	/** A response to a share request (command 2 of the open SDK). */
	private static BaseResp shareResp(int errCode) {
		BaseResp resp = new BaseResp() {
			@Override
			public int getType() {
				// Only getType is overridden, and it returns 2; errCode is the single field set on
				// it.
				return 2;
			}
		};
		resp.errCode = errCode;
		return resp;
	}

	/** The intent by which WeChat starts the app's entry screen with its response. */
	private static Intent intent(BaseResp resp) {
		Bundle extras = new Bundle();
		// toBundle writes the response's fields into the extras, which the activity reads back
		// from its intent.
		resp.toBundle(extras);
		return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras);
	}

	private static GlobalApplication app() {
		// The test application is the app's GlobalApplication, which holds the bind listener list.
		return (GlobalApplication) RuntimeEnvironment.getApplication();
	}
}
