/*
 * Builds WXPayEntryActivity with open SDK responses written into intent extras and records in told
 * what the static wxPayListener hears. The first test sends three pay codes, each through a fresh
 * screen. The second test shows that a sign-in response calls nothing, and that a later pay
 * response reaching the same screen through onNewIntent is handled. tearDown resets the static
 * listener.
 */
package com.cydetia.view.htcd.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.cydetia.view.pay.util.IWXPayListener;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** WXPayEntryActivity: WeChat's pay answer goes to the pay listener by its code, then the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

	private final List<String> told = new ArrayList<String>();

	@After
	public void tearDown() {
		WXPayEntryActivity.wxPayListener = null;
	}

	@Test
	public void payAnswerGoesToListenerByCode() {
		WXPayEntryActivity.wxPayListener = listener();
		// ERR_OK maps to onSuccess, a user cancel to onCancle, and ERR_COMM to onFail with the
		// response's errStr.
		int[] codes = { BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM };
		for (int code : codes) {
			// "declined" is set on every response, but only the failure passes it on.
			WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent(pay(code, "declined"))).setup().get();
			assertTrue(entry.isFinishing());
		}
		assertEquals("[success, cancel, fail declined]", told.toString());
	}

	@Test
	public void onlyPayAnswersReachTheListenerAlsoOnNewIntent() {
		WXPayEntryActivity.wxPayListener = listener();
		SendAuth.Resp login = new SendAuth.Resp();
		login.errCode = BaseResp.ErrCode.ERR_OK;
		// A SendAuth response still finishes the pay screen but reaches no listener method.
		ActivityController<WXPayEntryActivity> controller = Robolectric.buildActivity(WXPayEntryActivity.class, intent(login)).setup();
		assertTrue(controller.get().isFinishing());
		assertTrue(told.isEmpty());

		// a reused screen gets the next answer through onNewIntent
		controller.newIntent(intent(pay(BaseResp.ErrCode.ERR_OK, null)));
		// The pay answer went to the already-built instance; its errStr is null, which onSuccess
		// never receives.
		assertEquals("[success]", told.toString());
	}

	private IWXPayListener listener() {
		return new IWXPayListener() {
			@Override
			public void onSuccess() {
				told.add("success");
			}

			@Override
			public void onCancle() {
				told.add("cancel");
			}

			@Override
			public void onFail(String errStr) {
				told.add("fail " + errStr);
			}
		};
	}

	private static PayResp pay(int errCode, String errStr) {
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		// errStr is the only text carried to onFail.
		resp.errStr = errStr;
		return resp;
	}

	private static Intent intent(BaseResp resp) {
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(extras);
	}
}
