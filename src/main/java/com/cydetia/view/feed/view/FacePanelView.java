/*
 * Shows a grid of face icons and a delete button, and reports taps to one FacePanelListener. A
 * face tap passes that face's text, and a delete tap calls onFaceDeleted.
 */
package com.cydetia.view.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cydetia.view.feed.adapter.GridAdapter;
import com.cydetia.view.feed.util.Expression;
import com.cydetia.view.htcd.R;
import com.cydetia.view.other.view.base.MRelativeLayout;

public class FacePanelView extends MRelativeLayout {

	private GridView faceGv;
	private View face_delete;
	private FacePanelListener facePanelListener;

	public FacePanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FacePanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FacePanelView(Context context) {
		super(context);
	}

	@Override
	protected void initView() {

		inflate(mContext, R.layout.view_face_panel, this);
		faceGv = (GridView) findViewById(R.id.faceGv);
		face_delete = findViewById(R.id.face_delete);
		// The adapter gets the text and icon arrays together, and the click handler maps the
		// tapped position back into faceStrs, so both arrays must keep the same order.
		faceGv.setAdapter(new GridAdapter(mContext, Expression.faceStrs, Expression.faceIcons));
		faceGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no listener set, taps are ignored.
				if (facePanelListener != null) {
					facePanelListener.onFaceClicked(Expression.faceStrs[position]);
				}
			}
		});

		face_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (facePanelListener != null) {
					facePanelListener.onFaceDeleted();
				}
			}
		});

		super.initView();
	}

	/**
	 * Replaces any earlier listener. Passing null stops all callbacks.
	 */
	public void setFacePanelListener(FacePanelListener facePanelListener) {
		this.facePanelListener = facePanelListener;
	}

	public interface FacePanelListener {
		void onFaceClicked(String faceText);

		void onFaceDeleted();
	}
}
