package com.cydetia.view.other.libs.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * A horizontal picker (a Gallery) whose items away from the centre are drawn smaller, fainter,
 * greyer and turned about their vertical axis, the more the farther they are, up to one action
 * distance (Integer.MAX_VALUE: one item's width).
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	private float unselectedAlpha = 0.3f;
	private float unselectedSaturation = 0f;
	private float unselectedScale = 0.75f;
	private int maxRotation = 75;
	private float scaleDownGravity = 0.5f;
	private int actionDistance = Integer.MAX_VALUE;
	private final Camera camera = new Camera();

	public FancyCoverFlow(Context context) {
		super(context);
		// Without this, Gallery never calls getChildStaticTransformation, and items are drawn
		// untransformed.
		setStaticTransformationsEnabled(true);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		super.setUnselectedAlpha(unselectedAlpha);
		// Also kept here, since getChildStaticTransformation computes each item's alpha from this
		// value.
		this.unselectedAlpha = unselectedAlpha;
	}

	/** 1 keeps the colours of items away from the centre, 0 turns them grey. */
	public void setUnselectedSaturation(float saturation) {
		this.unselectedSaturation = saturation;
	}

	public void setUnselectedScale(float scale) {
		this.unselectedScale = scale;
	}

	/** Degrees an item one action distance away is turned. */
	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
	}

	/** Where a smaller item stays anchored: 0 top, 0.5 centre, 1 bottom. */
	public void setScaleDownGravity(float gravity) {
		this.scaleDownGravity = gravity;
	}

	public void setActionDistance(int actionDistance) {
		this.actionDistance = actionDistance;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int width = child.getWidth();
		int height = child.getHeight();
		// At least 1 px, so a child that isn't laid out yet (width 0) doesn't divide by zero.
		int distance = actionDistance == Integer.MAX_VALUE ? Math.max(1, width) : Math.max(1, actionDistance);
		int centre = getWidth() / 2;
		int childCentre = child.getLeft() + width / 2;
		// -1 .. 1: how far (and to which side) the item is from the centre
		float effect = Math.max(-1f, Math.min(1f, (float) (childCentre - centre) / distance));
		// For example, in a 1000 px gallery an item 200 px wide at left 500 has its centre at 600.
		// That gives effect 0.5, alpha 0.65, scale 0.875 and a turn of -37.5°.
		float amount = Math.abs(effect);

		// Starts from identity and full alpha, so nothing from an earlier call carries over.
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		t.setAlpha(1f - (1f - unselectedAlpha) * amount);

		Matrix matrix = t.getMatrix();
		if (maxRotation != 0) {
			// save and restore keep the turns of earlier items from adding up on the shared
			// Camera.
			camera.save();
			camera.rotateY(-effect * maxRotation);
			camera.getMatrix(matrix);
			camera.restore();
			// The camera turns about the top-left corner. Moving the centre there first and back
			// afterwards turns the item about its own centre.
			matrix.preTranslate(-width / 2f, -height / 2f);
			matrix.postTranslate(width / 2f, height / 2f);
		}
		float scale = 1f - (1f - unselectedScale) * amount;
		// The scale is applied after the turn, about the horizontal centre. At gravity 0.5 the
		// item shrinks toward its middle; at 1 its bottom edge stays in place.
		matrix.postScale(scale, scale, width / 2f, height * scaleDownGravity);

		if (child instanceof ImageView) {
			ColorMatrix colors = new ColorMatrix();
			// The filter is set on every pass, so an item that moves back to the centre gets its
			// colours back.
			colors.setSaturation(1f - (1f - unselectedSaturation) * amount);
			((ImageView) child).setColorFilter(new ColorMatrixColorFilter(colors));
		}
		return true;
	}
}
