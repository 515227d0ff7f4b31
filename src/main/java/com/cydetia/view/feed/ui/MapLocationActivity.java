package com.cydetia.view.feed.ui;

import android.view.View;

import com.cydetia.view.htcd.R;

/**
 * Shows a fixed location (the "location" extra), which cannot be changed: its coordinates, place
 * name and address. Done returns it with RESULT_OK.
 */
public class MapLocationActivity extends MapSelectActivity {

	@Override
	protected void processLogic() {
		// The name and address cannot be edited. Unlike the parent, this never starts locating the
		// device.
		map_name.setEnabled(false);
		map_addr.setEnabled(false);
		if (location != null) {
			map_name.setText(location.getName());
			map_addr.setText(location.getAddr());
			showCoords(new String[] { location.getLat(), location.getLon() });
		} else {
			showCoords(null);
		}
	}

	@Override
	protected void onClickEvent(View view) {
		// Done returns the passed location unchanged; with none, the page closes without setting a
		// result.
		if (view.getId() == R.id.topRightTV) {
			if (location != null) {
				returnLocation(location);
			} else {
				finish();
			}
		} else {
			super.onClickEvent(view);
		}
	}
}
