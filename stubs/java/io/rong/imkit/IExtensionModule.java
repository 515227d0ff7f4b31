// Stand-in for the RongCloud IMKit SDK (not served by any registry): an extension module of the conversation screen.
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * Adds plugins (the "+" actions) to the conversation screen.
 */
public interface IExtensionModule {

	/** The plugins offered in a conversation of this type. */
	List<IPluginModule> getPluginModules(Conversation.ConversationType type);
}
