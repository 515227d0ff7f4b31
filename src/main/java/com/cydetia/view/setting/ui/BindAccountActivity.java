/*
 * Shows the bound log-in name and phone number, with a back button in the top bar. findView sets
 * up the top bar and finds the two text views, and setListener wires the back button to
 * onClickEvent. processLogic fills the name straight away from the cached "Username" value, and
 * fills the phone number later, when the login service answers.
 */
package com.cydetia.view.setting.ui;

import android.view.View;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;

/**
 * The accounts bound to this person: the log-in name and the phone number that the server has.
 */
public class BindAccountActivity extends BaseTopActivity {

	private TextView bind_account_name_tv, bind_account_phone_tv;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_bind_account);
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		topbarView.setTitle(R.string.bind_account_title);
		bind_account_name_tv = (TextView) findViewById(R.id.bind_account_name_tv);
		bind_account_phone_tv = (TextView) findViewById(R.id.bind_account_phone_tv);
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
	}

	@Override
	protected void processLogic() {
		bind_account_name_tv.setText(CacheAppData.read(mContext, "Username"));
		// The number is looked up by the cached person ID. The answer arrives in onSuccess, and
		// errors go to the activity's errorHandler.
		ServiceFactory.getLoginService(mContext).getCurrentPersonPhoneNumber(DJCacheUtil.readPersonID(),
				new DefaultDataCallbackHandler<Void, Void, MReturnData>(errorHandler) {
					@Override
					public void onSuccess(MReturnData result) {
						// The phone text changes only on a successful reply with non-empty
						// content; in every other case the layout's own text stays.
						if (result != null && result.isSuccess() && StringUtil.isNotEmpty((String) result.getContent())) {
							bind_account_phone_tv.setText((String) result.getContent());
						}
					}
				});
	}

	@Override
	protected void onClickEvent(View v) {
		if (v.getId() == R.id.topbar_left) {
			finish();
		}
	}

	@Override
	public String getPageID() {
		return null;
	}
}
