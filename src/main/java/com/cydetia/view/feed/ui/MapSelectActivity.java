/*
 * Builds a location from the device's current position plus a name and address typed by the user,
 * and returns it as the activity result. loadLayout reads any passed location, and processLogic
 * prefills the fields, starts location updates and shows the coordinates. The done button
 * recomputes the coordinates through coords at tap time, so a position that arrived after the page
 * opened is used. Subclasses reach the views, the passed location, showCoords and returnLocation
 * through their protected access.
 */
package com.cydetia.view.feed.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.service.LocationService;
import com.cydetia.mobile.esn.model.feed.MLocation;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;

/**
 * Picks a location: the device's last known position, with a place name and address the user types
 * (the "location" extra, when given, is the starting point). Done returns RESULT_OK and "location".
 */
public class MapSelectActivity extends BaseTopActivity {

	protected TextView map_coords;
	protected EditText map_name;
	protected EditText map_addr;

	/** The location passed in, or null. */
	protected MLocation location;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_map_select);
		location = (MLocation) getIntent().getSerializableExtra("location");
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		topbarView.setTitle(R.string.title_map_select);
		topbarView.setRightTV(getResources().getString(R.string.btn_done));
		map_coords = (TextView) findViewById(R.id.map_coords);
		map_name = (EditText) findViewById(R.id.map_name);
		map_addr = (EditText) findViewById(R.id.map_addr);
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
		topbarView.setRightTVClickListener(this);
	}

	@Override
	protected void processLogic() {
		if (location != null) {
			map_name.setText(location.getName());
			map_addr.setText(location.getAddr());
		}
		// Starts location updates. The coordinates shown right after may still be old or zero
		// values, since coords reads whatever the service holds at that moment.
		LocationService.getInstance().startLocation(true);
		showCoords(coords());
	}

	/** The position to use: the device's when known, else the one passed in; null when neither. */
	private String[] coords() {
		// A position counts as known when either value is non-zero; only a reading of exactly 0, 0
		// falls back to the passed location.
		if (LocationService.getLatitude() != 0 || LocationService.getLongitude() != 0) {
			return new String[] { String.valueOf(LocationService.getLatitude()),
					String.valueOf(LocationService.getLongitude()) };
		}
		// The passed location is used only when it has a latitude.
		if (location != null && StringUtil.isNotEmpty(location.getLat())) {
			return new String[] { location.getLat(), location.getLon() };
		}
		return null;
	}

	protected void showCoords(String[] coords) {
		// Shows "lat, lon", or the location-unknown text when coords is null.
		map_coords.setText(coords == null ? getResources().getString(R.string.location_unknown) : coords[0] + ", "
				+ coords[1]);
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.topbar_left:
			finish();
			break;
		case R.id.topRightTV:
			String[] coords = coords();
			// With no position at all the user gets a toast and the page stays open.
			if (coords == null) {
				showShortToast(getResources().getString(R.string.location_unknown));
				return;
			}
			MLocation picked = new MLocation();
			picked.setLat(coords[0]);
			picked.setLon(coords[1]);
			String name = map_name.getText().toString().trim();
			// A blank name falls back to the coordinates, for example "31.2, 121.4".
			picked.setName(StringUtil.isEmpty(name) ? coords[0] + ", " + coords[1] : name);
			picked.setAddr(map_addr.getText().toString().trim());
			returnLocation(picked);
			break;
		default:
			break;
		}
	}

	protected void returnLocation(MLocation picked) {
		Intent data = new Intent();
		data.putExtra("location", picked);
		// The caller reads the picked location from the "location" extra of the result.
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public String getPageID() {
		return null;
	}
}
