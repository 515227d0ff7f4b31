// Stand-in for Chromium's org.chromium.base.ApplicationStatus (used by Crosswalk): keeps the application.
package org.chromium.base;

import android.app.Application;

/**
 * Holds the application that the web engine runs in.
 */
public class ApplicationStatus {

	private static Application application;

	public static void initialize(Application app) {
		application = app;
	}
}
