/*
 * Displays a location's name, address, time and coordinates, and hands the coordinates to an
 * installed map app through a geo: view intent. loadLayout reads the location before processLogic
 * fills the fields. processLogic hides the open button when there is no location or it lacks
 * coordinates, and onClickEvent relies on that when it reads location without a check.
 */
package com.cydetia.view.feed.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.esn.model.feed.MLocation;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.other.util.DJToastUtil;

/**
 * A location (extra location): its name, address, time and coordinates; the button shows it in a
 * map app.
 */
public class MapViewActivity extends BaseTopActivity {

	private MLocation location;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_map_view);
		location = (MLocation) getIntent().getSerializableExtra("location");
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		topbarView.setTitle(R.string.title_map_view);
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
		findViewById(R.id.map_open).setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		if (location == null) {
			findViewById(R.id.map_open).setVisibility(View.GONE);
			return;
		}
		((TextView) findViewById(R.id.map_name)).setText(location.getName());
		((TextView) findViewById(R.id.map_address)).setText(location.getAddr());
		((TextView) findViewById(R.id.map_time)).setText(location.getGpsTimestamp());
		// Both latitude and longitude must be non-empty; otherwise the coordinates text is left
		// unset and the map button is hidden.
		if (hasCoordinates()) {
			((TextView) findViewById(R.id.map_coords)).setText(location.getLat() + ", " + location.getLon());
		} else {
			findViewById(R.id.map_open).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
			case R.id.topbar_left:
				finish();
				break;
			case R.id.map_open:
				// With lat 31.2, lon 121.4 and name Office, the URI becomes
				// geo:31.2,121.4?q=31.2,121.4 followed by the encoded "(Office)", the label a map
				// app can show for the point.
				String point = location.getLat() + "," + location.getLon();
				String label = StringUtil.isNotEmpty(location.getName()) ? "(" + location.getName() + ")" : "";
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point + Uri.encode(label))));
				} catch (ActivityNotFoundException e) {
					DJToastUtil.showMessage(mContext, getString(R.string.tips_open_fail));
				}
				break;
		}
	}

	private boolean hasCoordinates() {
		return StringUtil.isNotEmpty(location.getLat()) && StringUtil.isNotEmpty(location.getLon());
	}

	@Override
	public String getPageID() {
		return "MapView";
	}
}
