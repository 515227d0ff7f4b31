package com.cydetia.view.other.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.cydetia.view.main.anim.SimpleAnimationListener;

/**
 * Fade animations that show or hide a view.
 */
public class AnimationUtil {

	/** Shows the view and fades it in over duration ms. */
	public static Animation getFadeInAnimation(View view, long duration) {
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(duration);
		// Made visible first, because a GONE view isn't drawn and the fade would not show.
		view.setVisibility(View.VISIBLE);
		view.startAnimation(animation);
		return animation;
	}

	/** Fades the view out over duration ms, then hides the container (GONE). */
	public static Animation getFadeOutAnimation(final View container, View view, long duration) {
		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(duration);
		animation.setAnimationListener(new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// An AlphaAnimation doesn't keep its final alpha, so without this the view would
				// reappear at the end. The container may be the view itself or hold it.
				container.setVisibility(View.GONE);
			}
		});
		view.startAnimation(animation);
		return animation;
	}
}
