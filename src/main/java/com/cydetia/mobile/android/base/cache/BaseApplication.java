package com.cydetia.mobile.android.base.cache;

import android.app.Activity;
import android.app.Application;

import com.cydetia.mobile.android.framework.component.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Base of the app's Application. It keeps the live activities in {@link #aList}, which
 * {@link #exitApp()} finishes, and gives framework code the application context.
 */
public abstract class BaseApplication extends Application {

	private static BaseApplication instance;

	/** The activities that are alive, in creation order. */
	protected LinkedList<Activity> aList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else runs, because the error toasts and context-less image loads
		// fall back to this instance.
		instance = this;
		// Screens also use Universal Image Loader's singleton directly, so it is set up here.
		ImageLoader.init(this);
	}

	/** The running application, or null before its onCreate. */
	public static BaseApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		// The check keeps each activity listed once even if it is added twice.
		if (!aList.contains(activity)) {
			aList.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		aList.remove(activity);
	}

	/** Finishes every live activity. */
	public void exitApp() {
		// A copy is walked, so removals from aList while the loop runs cannot break the iteration.
		for (Activity activity : new ArrayList<Activity>(aList)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared at once instead of waiting for each activity's onDestroy to remove itself.
		aList.clear();
	}
}
