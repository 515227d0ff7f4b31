// Stand-in for Tencent Bugly's com.tencent.bugly.beta.interfaces.BetaPatchListener.
package com.tencent.bugly.beta.interfaces;

/**
 * Told how a hot-fix patch goes.
 */
public interface BetaPatchListener {

	void onPatchReceived(String patchFileUrl);

	void onDownloadReceived(long savedLength, long totalLength);

	void onDownloadSuccess(String patchFilePath);

	void onDownloadFailure(String msg);

	void onApplySuccess(String msg);

	void onApplyFailure(String msg);

	void onPatchRollback();
}
