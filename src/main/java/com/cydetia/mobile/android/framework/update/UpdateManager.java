package com.cydetia.mobile.android.framework.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.base.BaseConfiguration;
import com.cydetia.mobile.android.framework.activity.ProgressLoading;
import com.cydetia.mobile.android.framework.component.dialog.DialogUtil;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.MAsyncTask;
import com.cydetia.mobile.android.framework.provider.BaseHttpProvider;
import com.cydetia.mobile.android.tools.PhoneUtil;
import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.mobile.android.tools.file.FileUtil;
import com.cydetia.view.htcd.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks whether the server has a newer version of the app than the installed one and, when the
 * user accepts, downloads it and opens the installer.
 * <p>
 * The server answers a GET of fw_app_version_path (parameter platform=android) with
 * {"success":true,"content":{"versionName":"2.1.0","downloadUrl":"/app/x.apk","description":"..."}};
 * versions are compared number by number ("2.10" is newer than "2.9").
 */
public class UpdateManager {

	/** Told when the installer is opened, or when the check ends without an install. */
	public interface OnOperateListener {
		void onInstall();

		void onFinish();
	}

	private final OnOperateListener listener;
	private final boolean force;

	/** With force the user cannot put the update off: the prompt has no "later" and cannot be cancelled. */
	private UpdateManager(OnOperateListener listener, boolean force) {
		this.listener = listener;
		this.force = force;
	}

	public static UpdateManager getUpdateManager(OnOperateListener listener, boolean force) {
		return new UpdateManager(listener, force);
	}

	/**
	 * Asks the server for the newest version. With showUI the user is also told when the app is
	 * already the newest or when the check failed; a newer version is always offered.
	 */
	public void checkAppUpdate(final Context context, final boolean showUI) {
		new MAsyncTask<Void, Void, VersionInfo>(new DataCallbackHandler<Void, Void, VersionInfo>() {
			@Override
			public void onSuccess(VersionInfo info) {
				// A null info counts as no update. An installed version of "" makes any version
				// above 0 newer.
				if (info != null && isNewer(info.versionName, PhoneUtil.getAppVersion(context))) {
					offer(context, info);
					return;
				}
				if (showUI) {
					ToastUtil.showMessage(context, context.getString(R.string.fw_update_latest));
				}
				finish();
			}

			@Override
			public void onError(AppException e) {
				if (showUI) {
					ToastUtil.showMessage(context, context.getString(R.string.fw_update_failed));
				}
				finish();
			}
		}) {
			@Override
			protected VersionInfo doBackground(Void... params) {
				return new UpdateProvider(context).newest();
			}
		}.execute();
	}

	/** True when version is a higher version than installed, for example "1.10" against "1.9". */
	static boolean isNewer(String version, String installed) {
		if (StringUtil.isBlank(version)) {
			return false;
		}
		// Missing parts count as 0, so "2.1" and "2.1.0" are equal.
		String[] a = version.trim().split("\\.");
		String[] b = installed == null ? new String[0] : installed.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? number(a[i]) : 0;
			int y = i < b.length ? number(b[i]) : 0;
			if (x != y) {
				// The first part that differs decides: "2.10" against "2.9" compares 10 with 9 and
				// gives true.
				return x > y;
			}
		}
		// Equal versions give false, so the installed version is never offered again.
		return false;
	}

	private static int number(String part) {
		// Keeps only a part's leading digits: "10b" gives 10 and "rc1" gives 0. Digits too many
		// for an int make parseInt throw.
		String digits = part.replaceAll("[^0-9].*$", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}

	private void offer(final Context context, final VersionInfo info) {
		// The prompt is not shown on a finishing activity; the check ends as if the user had put
		// it off.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			finish();
			return;
		}
		String msg = context.getString(R.string.fw_update_found, info.versionName)
				+ (StringUtil.isNotEmpty(info.description) ? "\n" + info.description : "");
		DialogUtil.showAlert(context, context.getString(R.string.fw_update_title), msg,
				force ? null : context.getString(R.string.fw_update_later), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}, context.getString(R.string.fw_update_now), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download(context, info);
					}
				}, !force);
	}

	private void download(final Context context, final VersionInfo info) {
		ProgressLoading.progressShow(context, context.getString(R.string.fw_update_downloading), false);
		new MAsyncTask<Void, Void, File>(new DataCallbackHandler<Void, Void, File>() {
			@Override
			public void onSuccess(File apk) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				// Needed for startActivity when context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				// After the installer opens, only onInstall is called; the other endings call
				// onFinish.
				if (listener != null) {
					listener.onInstall();
				}
			}

			@Override
			public void onError(AppException e) {
				ToastUtil.showMessage(context, context.getString(R.string.fw_update_failed));
				finish();
			}

			@Override
			public void onHandleFinal() {
				ProgressLoading.progressHide();
			}
		}) {
			@Override
			protected File doBackground(Void... params) {
				return new UpdateProvider(context).download(info.downloadUrl);
			}
		}.execute();
	}

	private void finish() {
		if (listener != null) {
			listener.onFinish();
		}
	}

	/** The newest version as the server describes it. */
	static class VersionInfo {
		String versionName;
		String downloadUrl;
		String description;
	}

	/**
	 * Field names must match the JSON keys "success" and "content".
	 */
	private static class VersionAnswer {
		boolean success;
		VersionInfo content;
	}

	private static class UpdateProvider extends BaseHttpProvider {

		UpdateProvider(Context context) {
			super(context);
		}

		VersionInfo newest() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("platform", "android");
			VersionAnswer answer = JSONUtil.parseJSON(
					requestGet(BaseConfiguration.getUrl(mContext, R.string.fw_app_version_path), params),
					VersionAnswer.class);
			// A failed answer gives null, which checkAppUpdate treats as "no newer version".
			return answer != null && answer.success ? answer.content : null;
		}

		File download(String url) {
			// Anything not starting with "http" is a path on the web host: "/app/x.apk" becomes
			// the host followed by that path.
			if (!url.startsWith("http")) {
				url = BaseConfiguration.getWebHost(mContext) + url;
			}
			// Every download targets the same update.apk in the update folder.
			return requestDownload(url, new File(FileUtil.getUpdateFolder(), "update.apk"), null);
		}
	}
}
