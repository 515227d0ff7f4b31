// Stand-in for Tencent MTA's com.tencent.mta.track.StatisticsDataAPI: keeps the context, sends nothing.
package com.tencent.mta.track;

import android.content.Context;

/**
 * Event tracking, one instance per process.
 */
public class StatisticsDataAPI {

	private static StatisticsDataAPI instance;

	private final Context context;

	private StatisticsDataAPI(Context context) {
		this.context = context;
	}

	public static synchronized StatisticsDataAPI instance(Context context) {
		if (instance == null) {
			instance = new StatisticsDataAPI(context);
		}
		return instance;
	}
}
