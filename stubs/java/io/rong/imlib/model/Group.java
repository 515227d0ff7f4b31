// Stand-in for the RongCloud IMLib SDK (not served by any registry): a group's name and portrait.
package io.rong.imlib.model;

import android.net.Uri;

/**
 * Name and portrait of an IM group, as the app's GroupInfoProvider gives them.
 */
public class Group {

	/**
	 * No getters here, unlike the SDK.
	 */
	private final String id;
	private final String name;
	private final Uri portraitUri;

	public Group(String id, String name, Uri portraitUri) {
		this.id = id;
		this.name = name;
		this.portraitUri = portraitUri;
	}
}
