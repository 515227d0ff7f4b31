// Stand-in for Tencent Bugly's com.tencent.bugly.beta.Beta (upgrades and hot fixes): keeps its settings, fetches nothing.
package com.tencent.bugly.beta;

import com.tencent.bugly.beta.interfaces.BetaPatchListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

/**
 * Upgrade and patch settings. No upgrade or patch ever arrives, so the listeners are never called.
 */
public class Beta {

	public static boolean enableHotfix;
	public static boolean canAutoDownloadPatch;
	public static boolean canNotifyUserRestart;
	public static boolean canAutoPatch;
	public static UpgradeStateListener upgradeStateListener;
	public static BetaPatchListener betaPatchListener;

	private static boolean tinkerInstalled;

	/** Readies patching; there is no patch engine here. */
	public static void installTinker() {
		tinkerInstalled = true;
	}
}
