package com.cydetia.view.test;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.esn.model.personInfo.MPersonCard;
import com.cydetia.view.main.service.ServiceFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Logs a member in through the app's own LoginService and follows the screens it starts. */
public class TestSession {

	/** Logs in (login name or mobile, password) as the login screen does; fails the test if refused. */
	public static MPersonCard login(String user, String password) {
		// This one-slot array lets the callback hand back its result: the card on success, or the
		// AppException.
		final Object[] outcome = new Object[1];
		ServiceFactory.getLoginService(RuntimeEnvironment.getApplication()).login(user, password, null,
				new DataCallbackHandler<Void, Void, MPersonCard>() {
					@Override
					public void onSuccess(MPersonCard result) {
						outcome[0] = result;
					}

					@Override
					public void onError(AppException e) {
						outcome[0] = e;
					}
				});
		// If the login succeeds with a null card, this never holds and the wait fails after 10 s.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return outcome[0] != null;
			}
		});
		if (outcome[0] instanceof AppException) {
			// Thrown as it is, so the test fails with the service's own error.
			throw (AppException) outcome[0];
		}
		return (MPersonCard) outcome[0];
	}

	/** Creates, starts and resumes the Activity that was started last (from anywhere in the app). */
	public static <T extends Activity> T follow(Class<T> expected) {
		// the shadow hands out the most recent start first; the older ones are dropped
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		assertNotNull("no Activity was started", next);
		// This compares class names; an intent without an explicit component throws a
		// NullPointerException here.
		if (!expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + expected.getName());
		}
		// setup() runs create, start and resume, with this intent as the Activity's getIntent().
		return Robolectric.buildActivity(expected, next).setup().get();
	}
}
