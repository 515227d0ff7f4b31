// Stand-in for the QiYu (Unicorn) customer-service SDK (not served by any registry): shop taps.
package com.qiyukf.unicorn.api.pop;

import android.content.Context;

/**
 * Taps on a shop entrance or the session list entrance; true = handled by the app.
 */
public interface OnShopEventListener {
	boolean onShopEntranceClick(Context context, String shopId);

	boolean onSessionListEntranceClick(Context context);
}
