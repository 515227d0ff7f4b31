// Stand-in for the RongCloud IMKit SDK (not served by any registry): a "+" action of the conversation screen.
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;

/**
 * One action of the conversation screen's plugin bar.
 */
public interface IPluginModule {

	Drawable obtainDrawable(Context context);

	String obtainTitle(Context context);

	void onClick(Fragment currentFragment, RongExtension extension);

	/** The result of an activity started with RongExtension.startActivityForPluginResult. */
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
