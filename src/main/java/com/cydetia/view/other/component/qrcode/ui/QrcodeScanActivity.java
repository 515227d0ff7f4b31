package com.cydetia.view.other.component.qrcode.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.mobile.esn.model.command.MCommand;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.util.NormalUtils;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.other.component.qrcode.listener.IProcessScanListener;
import com.cydetia.view.other.component.qrcode.utils.QRCodeManager;
import com.cydetia.view.other.util.ObjUtil;

import java.io.InputStream;

/**
 * The QR scanner. There is no camera here: the screen decodes the pictures it is given (a
 * picture the user picks, or one whose Uri the starting intent carries), asks the server what the
 * code means, and when the application's scan listener (the screen that opened the scanner)
 * accepts the command, carries it out: a preset menu is opened, an action handed to NormalUtils.
 */
public class QrcodeScanActivity extends BaseTopActivity {

	/**
	 * Request code of the picture picker, checked in onActivityResult.
	 */
	private static final int REQUEST_PICK = 1;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_qrcode_scan);
	}

	@Override
	protected void findView() {
		setTitle(R.string.qrcode_scan_title);
		setLeftImage(R.drawable.button_back);
	}

	@Override
	protected void setListener() {
		setLeftClickListener(this);
		findViewById(R.id.scan_pick).setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// When started with a picture Uri, the screen decodes it at once, without the user picking
		// one.
		if (getIntent().getData() != null) {
			decode(getIntent().getData());
		}
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.topbar_left:
			finish();
			break;
		case R.id.scan_pick:
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setType("image/*");
			startActivityForResult(pick, REQUEST_PICK);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one without a Uri, is ignored.
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			decode(data.getData());
		}
	}

	/** Decodes the picture at the Uri and acts on its code. */
	private void decode(Uri picture) {
		// Stays null when the Uri cannot be opened or is not a picture. onFrame then shows
		// no_support_qrcode.
		Bitmap bitmap = null;
		try {
			InputStream in = getContentResolver().openInputStream(picture);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// unreadable picture: handled as one without a code
		}
		onFrame(bitmap);
	}

	/** A picture (or camera frame) to look for a QR code in. */
	public void onFrame(Bitmap frame) {
		// Null when the picture is null or holds no readable QR code.
		String text = QRCodeManager.parseQRCode(mContext, frame);
		if (text == null) {
			ToastUtil.showMessage(mContext, getString(R.string.no_support_qrcode));
			return;
		}
		QRCodeManager.checkQRCodeType(this, text, new QRCodeManager.QRCodeProcessResult() {
			@Override
			public void onCodeProcessResult(MReturnData<MCommand> returnData) {
				handleResult(returnData);
			}
		});
	}

	private void handleResult(MReturnData<MCommand> returnData) {
		// Null means the server could not be asked (see QRCodeProcessResult).
		if (returnData == null) {
			ToastUtil.showMessage(mContext, getString(R.string.qrcode_processing_failed));
		} else if (!returnData.isSuccess()) {
			if (MReturnData.COMMAND_QR_ERROR_PARAMTER_NOT_MATCH.equals(returnData.getFailType())) {
				ToastUtil.showMessage(mContext, getString(R.string.qrcode_not_match));
			} else if (MReturnData.COMMAND_QR_ERROR_SERVICE_ERROR.equals(returnData.getFailType())) {
				ToastUtil.showMessage(mContext, getString(R.string.qrcode_processing_failed));
			} else {
				ToastUtil.showMessage(mContext, getString(R.string.no_support_qrcode));
			}
		} else {
			MCommand command = returnData.getContent();
			// The listener set on the application decides whether the code is accepted here. With
			// none set, every code is refused.
			IProcessScanListener listener = mApplication.getScanListener();
			if (command == null || listener == null || !listener.processScanResult(command)) {
				ToastUtil.showMessage(mContext, getString(R.string.no_support_qrcode));
			} else if (MCommand.COMMAND_TYPE_PRESETMENU.equals(command.getCommandType())) {
				NormalUtils.doEnterActivity(mContext, ObjUtil.convertPresetMenuMiniToLocal(command.getPresetMenuMini()));
				// The scanner closes only after handing the command on. Refused or unknown
				// commands keep it open for another picture.
				finish();
			} else if (MCommand.COMMAND_TYPE_ACTION.equals(command.getCommandType())) {
				// a sign-in action ends this screen with its result itself
				NormalUtils.doEnterActivityByAction(this, command.getAction());
				finish();
			} else {
				ToastUtil.showMessage(mContext, getString(R.string.no_support_qrcode));
			}
		}
	}

	@Override
	public String getPageID() {
		return "QrcodeScan";
	}
}
