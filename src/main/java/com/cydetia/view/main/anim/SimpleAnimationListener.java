package com.cydetia.view.main.anim;

import android.view.animation.Animation;

/**
 * An AnimationListener that does nothing; override only the callbacks needed.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

	/**
	 * Not abstract, so it can be passed as-is where a listener is required but nothing should
	 * happen.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
