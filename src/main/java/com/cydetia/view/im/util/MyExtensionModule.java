package com.cydetia.view.im.util;

import com.cydetia.view.im.provider.GroupDIYPlugin;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.RongContext;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * The chat's extension module: the kit's own plugins plus the group card (GroupDIYPlugin).
 */
public class MyExtensionModule extends DefaultExtensionModule {

	@Override
	public List<IPluginModule> getPluginModules(Conversation.ConversationType type) {
		// The group card comes after the kit's own plugins, for every conversation type.
		List<IPluginModule> plugins = super.getPluginModules(type);
		plugins.add(new GroupDIYPlugin(RongContext.getInstance()));
		return plugins;
	}
}
