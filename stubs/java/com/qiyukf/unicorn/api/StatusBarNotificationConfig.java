// Stand-in for the QiYu (Unicorn) customer-service SDK (not served by any registry): notification settings.
package com.qiyukf.unicorn.api;

import android.app.Activity;

/**
 * How service notifications look and which activity they open.
 */
public class StatusBarNotificationConfig {
	public Class<? extends Activity> notificationEntrance;
	public int notificationSmallIconId;
	public String bigIconUri;
}
