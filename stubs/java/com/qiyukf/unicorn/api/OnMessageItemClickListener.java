// Stand-in for the QiYu (Unicorn) customer-service SDK (not served by any registry): link taps in the chat.
package com.qiyukf.unicorn.api;

import android.content.Context;

/**
 * Told when a link in a service message is tapped.
 */
public interface OnMessageItemClickListener {
	void onURLClicked(Context context, String url);
}
