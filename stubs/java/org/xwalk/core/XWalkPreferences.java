// Stand-in for Crosswalk's org.xwalk.core.XWalkPreferences: keeps the values; XWalkView reads them.
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide web view preferences, kept by key.
 */
public class XWalkPreferences {

	private static final Map<String, Boolean> values = new HashMap<String, Boolean>();

	public static synchronized void setValue(String key, boolean enabled) {
		values.put(key, enabled);
	}

	/** The value set for the key, or the given default when none was set. */
	static synchronized boolean getValue(String key, boolean defaultValue) {
		Boolean value = values.get(key);
		return value != null ? value : defaultValue;
	}
}
