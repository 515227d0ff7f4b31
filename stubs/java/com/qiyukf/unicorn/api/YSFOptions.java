// Stand-in for the QiYu (Unicorn) customer-service SDK (not served by any registry): init options.
package com.qiyukf.unicorn.api;

import com.qiyukf.unicorn.api.pop.OnShopEventListener;

/**
 * Options handed to Unicorn.init.
 */
public class YSFOptions {
	public StatusBarNotificationConfig statusBarNotificationConfig;
	public SavePowerConfig savePowerConfig;
	public OnMessageItemClickListener onMessageItemClickListener;
	public OnShopEventListener onShopEventListener;
	public UICustomization uiCustomization;
}
