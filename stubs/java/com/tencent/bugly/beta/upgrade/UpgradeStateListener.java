// Stand-in for Tencent Bugly's com.tencent.bugly.beta.upgrade.UpgradeStateListener.
package com.tencent.bugly.beta.upgrade;

/**
 * Told how a whole-app upgrade goes.
 */
public interface UpgradeStateListener {

	void onUpgradeFailed(boolean isManual);

	void onUpgradeSuccess(boolean isManual);

	void onUpgradeNoVersion(boolean isManual);

	void onUpgrading(boolean isManual);

	void onDownloadCompleted(boolean isManual);
}
