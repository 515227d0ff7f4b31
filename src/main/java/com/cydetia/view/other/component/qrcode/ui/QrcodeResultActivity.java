/*
 * Shows the join offer from a scanned QR code and carries it out. The "action" and "joinGroupID"
 * extras read in loadLayout feed both the text built in processLogic and the join click. The join
 * runs through QRCodeManager.joinByQRCode off the main thread, with the button disabled until an
 * answer arrives.
 */
package com.cydetia.view.other.component.qrcode.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.android.framework.activity.BaseActivity;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.mobile.esn.model.command.MAction;
import com.cydetia.mobile.esn.model.common.MReturnObject;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.other.component.qrcode.utils.QRCodeManager;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * What a scanned join code offers: the community (joinCommunityID) or group (joinGroupID) of the
 * code's action, named from the action's content, and a button that joins it. A join ends the
 * screen with RESULT_OK.
 */
public class QrcodeResultActivity extends BaseTopActivity {

	/**
	 * Null when the intent has no "action" extra; the join button then stays disabled.
	 */
	private MAction action;
	/**
	 * Non-null selects the group wording instead of the community wording.
	 */
	private String joinGroupID;
	private Button button_join;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_qrcode_result);
		action = (MAction) getIntent().getSerializableExtra("action");
		joinGroupID = getIntent().getStringExtra("joinGroupID");
	}

	@Override
	protected void findView() {
		setTitle(R.string.qrcode_scan_title);
		setLeftImage(R.drawable.button_back);
		button_join = (Button) findViewById(R.id.button_join);
	}

	@Override
	protected void setListener() {
		setLeftClickListener(this);
		button_join.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// The action's content is read as a flat string map; for example, {"cName":"Runners"}
		// names the community Runners, and without "cName" the raw joinCommunityID extra is shown.
		Map<String, String> content = action == null ? null
				: JSONUtil.<Map<String, String>> parseJSON(action.getContent(), new TypeToken<Map<String, String>>() {
				}.getType());
		String communityName = content == null ? null : content.get("cName");
		if (communityName == null) {
			communityName = getIntent().getStringExtra("joinCommunityID");
		}
		TextView text = (TextView) findViewById(R.id.qrcode_result);
		if (joinGroupID != null) {
			// Falls back to the raw group ID when the content has no "gName".
			String groupName = content == null || content.get("gName") == null ? joinGroupID : content.get("gName");
			text.setText(getString(R.string.qrcode_join_group, groupName, communityName));
		} else {
			text.setText(getString(R.string.qrcode_join_community, communityName));
		}
		button_join.setEnabled(action != null);
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.topbar_left:
			finish();
			break;
		case R.id.button_join:
			// Disabled before the request so repeated taps cannot start a second join; each
			// failure path re-enables it.
			button_join.setEnabled(false);
			QRCodeManager.joinByQRCode(mContext, action,
					new DefaultDataCallbackHandler<Void, Void, MReturnObject>(BaseActivity.errorHandler) {
						@Override
						public void onSuccess(MReturnObject result) {
							if (result != null && result.isSuccess()) {
								ToastUtil.showMessage(mContext, getString(R.string.qrcode_joined));
								setResult(RESULT_OK);
								finish();
							} else {
								// failType 1 means the person is already a member; a null result
								// counts as a processing failure.
								ToastUtil.showMessage(mContext, getString(result != null && result.getFailType() == 1
										? R.string.qrcode_already_member : R.string.qrcode_processing_failed));
								button_join.setEnabled(true);
							}
							super.onSuccess(result);
						}

						@Override
						public void onError(AppException e) {
							// Re-enabled so the user can retry; the base handler, built with
							// BaseActivity.errorHandler, then deals with the error.
							button_join.setEnabled(true);
							super.onError(e);
						}
					});
			break;
		default:
			break;
		}
	}

	@Override
	public String getPageID() {
		return "QrcodeResult";
	}
}
