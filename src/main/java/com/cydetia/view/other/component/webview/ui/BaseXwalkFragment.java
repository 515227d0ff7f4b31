package com.cydetia.view.other.component.webview.ui;

import android.content.DialogInterface;

import com.cydetia.mobile.android.framework.activity.ProgressLoading;
import com.cydetia.mobile.android.framework.component.dialog.DialogUtil;
import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.view.main.base.BaseFragment;

/**
 * Base of the fragments that show a web page in an XWalkView: the progress dialog, prompts and
 * toasts they use, and the hooks onPageStarted and getTagName (the page group of the usage log).
 */
public abstract class BaseXwalkFragment extends BaseFragment {

	/** Called when the web view starts loading url; the default does nothing. */
	public void onPageStarted(String url) {
	}

	/**
	 * Null means the page belongs to no usage-log group. Subclasses override this to name one.
	 */
	public String getTagName() {
		return null;
	}

	/**
	 * progressHide takes no argument, so it closes whatever ProgressLoading is showing. Pair each
	 * show with one hide.
	 */
	public void progressShow(String msg, boolean cancelable) {
		ProgressLoading.progressShow(mContext, msg, cancelable);
	}

	public void progressHide() {
		ProgressLoading.progressHide();
	}

	public void showConfirmPrompt(String title, String msg, String negative, DialogInterface.OnClickListener negativeListener,
			String positive, DialogInterface.OnClickListener positiveListener) {
		DialogUtil.showAlert(mContext, title, msg, negative, negativeListener, positive, positiveListener, true);
	}

	public void showShortToast(String msg) {
		ToastUtil.showMessage(mContext, msg);
	}
}
