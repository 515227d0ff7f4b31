// Stand-in for Tencent MTA's com.tencent.stat.StatConfig: keeps the channel, sends nothing.
package com.tencent.stat;

/**
 * Statistics settings.
 */
public class StatConfig {

	private static String installChannel;

	public static void setInstallChannel(String channel) {
		installChannel = channel;
	}
}
