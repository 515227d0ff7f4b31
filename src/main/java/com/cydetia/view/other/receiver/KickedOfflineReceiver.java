package com.cydetia.view.other.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.util.ConnectRongUtils;
import com.cydetia.view.im.util.NormalUtils;
import com.cydetia.view.other.context.GlobalApplication;
import com.cydetia.view.other.ui.CommonActivity;

/**
 * The IM account was signed in on another device (ConnectRongUtils.kickdeBroadcast): tells the
 * member and logs out to the login screen, as the Settings logout does.
 */
public class KickedOfflineReceiver extends BroadcastReceiver {

	/** Listens for the app's own kicked-off broadcast while the app runs. */
	public static void register(Context context) {
		IntentFilter filter = new IntentFilter(ConnectRongUtils.ACTION_KICKED_OFFLINE);
		// RECEIVER_NOT_EXPORTED exists from Android 13 on. With it, only this app's own broadcast
		// is received; older versions register without a flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(new KickedOfflineReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(new KickedOfflineReceiver(), filter);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The cast holds only while the application class is GlobalApplication.
		GlobalApplication application = (GlobalApplication) context.getApplicationContext();
		ToastUtil.showMessage(application, application.getString(R.string.im_kicked_offline));
		CommonActivity common = application.getInstanceCommonActivity();
		if (common != null) {
			common.myFinish();
		}
		// the login screen opens from the application, so in a task of its own
		NormalUtils.doLogout(new ContextWrapper(application) {
			@Override
			public void startActivity(Intent next) {
				// An application context can't start an activity without NEW_TASK. This adds the
				// flag to every start doLogout makes through the wrapper.
				super.startActivity(next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}, application, false);
	}
}
