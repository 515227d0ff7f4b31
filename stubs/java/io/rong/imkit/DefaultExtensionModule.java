// Stand-in for the RongCloud IMKit SDK (not served by any registry): the kit's own extension module.
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The kit's own module. It brings no plugins of its own; a subclass adds to the returned list.
 */
public class DefaultExtensionModule implements IExtensionModule {

	@Override
	public List<IPluginModule> getPluginModules(Conversation.ConversationType type) {
		return new ArrayList<IPluginModule>();
	}
}
