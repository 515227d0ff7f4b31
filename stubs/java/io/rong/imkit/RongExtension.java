// Stand-in for the RongCloud IMKit SDK (not served by any registry): the plugin bar of one conversation screen.
package io.rong.imkit;

import android.content.Intent;
import android.support.v4.app.Fragment;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugins of one conversation, gathered from the registered extension modules, and the
 * routing of their activity results.
 */
public class RongExtension {

	private final Fragment mFragment;
	private final Conversation.ConversationType mType;
	private final String mTargetId;
	private final List<IPluginModule> mPlugins = new ArrayList<IPluginModule>();

	public RongExtension(Fragment fragment, Conversation.ConversationType type, String targetId) {
		mFragment = fragment;
		mType = type;
		mTargetId = targetId;
		for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
			List<IPluginModule> plugins = module.getPluginModules(type);
			if (plugins != null) {
				mPlugins.addAll(plugins);
			}
		}
	}

	public Conversation.ConversationType getConversationType() {
		return mType;
	}

	public String getTargetId() {
		return mTargetId;
	}

	public List<IPluginModule> getPluginModules() {
		return mPlugins;
	}

	/** Starts the activity; its result goes to the plugin's onActivityResult. requestCode < 256. */
	public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
		if ((requestCode & ~0xff) != 0) {
			throw new IllegalArgumentException("requestCode must be less than 256");
		}
		mFragment.startActivityForResult(intent, ((mPlugins.indexOf(plugin) + 1) << 8) + requestCode);
	}

	/** Hands a result of startActivityForPluginResult to the plugin that asked for it. */
	public void onActivityPluginResult(int requestCode, int resultCode, Intent data) {
		int index = (requestCode >> 8) - 1;
		if (index >= 0 && index < mPlugins.size()) {
			mPlugins.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
		}
	}
}
