// Stand-in for the RongCloud IMKit SDK (not served by any registry): the registered extension modules.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the extension modules that conversation screens use, starting with a DefaultExtensionModule.
 */
public class RongExtensionManager {

	private static final RongExtensionManager INSTANCE = new RongExtensionManager();

	private final List<IExtensionModule> mModules = new ArrayList<IExtensionModule>();

	private RongExtensionManager() {
		mModules.add(new DefaultExtensionModule());
	}

	public static RongExtensionManager getInstance() {
		return INSTANCE;
	}

	/** A copy of the modules, in registration order. */
	public synchronized List<IExtensionModule> getExtensionModules() {
		return new ArrayList<IExtensionModule>(mModules);
	}

	public synchronized void registerExtensionModule(IExtensionModule module) {
		if (!mModules.contains(module)) {
			mModules.add(module);
		}
	}

	public synchronized void unregisterExtensionModule(IExtensionModule module) {
		mModules.remove(module);
	}
}
