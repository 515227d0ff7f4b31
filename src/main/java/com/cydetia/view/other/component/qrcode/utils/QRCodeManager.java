package com.cydetia.view.other.component.qrcode.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.MAsyncTask;
import com.cydetia.mobile.esn.model.command.MAction;
import com.cydetia.mobile.esn.model.command.MCommand;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.mobile.esn.model.common.MReturnObject;
import com.cydetia.view.main.provider.ProviderFactory;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * QR codes: finds and decodes them in pictures (ZXing), and asks the server what a decoded text
 * means to the app (an {@link MCommand}: a preset menu to open or an action such as joining a
 * community or a group, or signing in).
 */
public class QRCodeManager {

	/** Hears what the server made of a QR text; null when it could not be asked. */
	public interface QRCodeProcessResult {
		void onCodeProcessResult(MReturnData<MCommand> returnData);
	}

	/**
	 * TRY_HARDER spends more time searching a picture for a code. CHARACTER_SET reads byte-mode
	 * text as UTF-8.
	 */
	private static Map<DecodeHintType, Object> hints() {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		return hints;
	}

	/**
	 * Copies every pixel into one int array: a 1080x1920 picture needs 2,073,600 ints, about 8 MB.
	 * HybridBinarizer thresholds by local blocks, which copes with uneven lighting.
	 */
	private static BinaryBitmap binaryBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		return new BinaryBitmap(new HybridBinarizer(source));
	}

	/** The texts of all QR codes in the picture (empty when none, or no picture). */
	public static List<String> parseMultiQRCode(Bitmap bitmap) {
		List<String> texts = new ArrayList<String>();
		if (bitmap == null) {
			return texts;
		}
		try {
			// decodeMultiple throws NotFoundException, a ReaderException, when the picture holds
			// no code; the list then stays empty.
			for (Result result : new QRCodeMultiReader().decodeMultiple(binaryBitmap(bitmap), hints())) {
				texts.add(result.getText());
			}
		} catch (ReaderException e) {
			// no code found
		}
		return texts;
	}

	/** The text of the QR code in the picture, or null. */
	public static String parseQRCode(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		try {
			// Reads a single code. Any ReaderException (none found, checksum or format error)
			// gives null.
			return new QRCodeReader().decode(binaryBitmap(bitmap), hints()).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	/** Asks the server what the QR text means; the answer (or null on failure) comes on the main thread. */
	public static void checkQRCodeType(final Activity activity, final String text, final QRCodeProcessResult result) {
		// Errors are turned into a null answer, so the listener hears failures as null rather than
		// not at all.
		new MAsyncTask<Void, Void, MReturnData<MCommand>>(new DataCallbackHandler<Void, Void, MReturnData<MCommand>>() {
			@Override
			public void onSuccess(MReturnData<MCommand> data) {
				result.onCodeProcessResult(data);
			}

			@Override
			public void onError(AppException e) {
				result.onCodeProcessResult(null);
			}
		}) {
			@Override
			protected MReturnData<MCommand> doBackground(Void... params) {
				// Runs in the background, since this is a network call.
				return ProviderFactory.getPortalHttpProvider(activity).checkQRCode(text);
			}
		}.execute();
	}

	/** Carries out a join action of a QR code for the signed-in person (failType 1: already a member). */
	public static void joinByQRCode(final Context context, final MAction action, DataCallbackHandler<Void, Void, MReturnObject> callback) {
		new MAsyncTask<Void, Void, MReturnObject>(callback) {
			@Override
			protected MReturnObject doBackground(Void... params) {
				// action must not be null. Its code and content go to the server as they are.
				return ProviderFactory.getPortalHttpProvider(context).joinByQRCode(action.getCode(), action.getContent());
			}
		}.execute();
	}
}
