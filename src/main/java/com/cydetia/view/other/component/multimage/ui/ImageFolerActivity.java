/*
 * Shows the device's pictures in a grid after a camera cell and lets the user choose several or
 * take a photo instead. processLogic queries MediaStore for picture paths, newest first, and
 * builds the adapter. Each tap toggles a path in the selected list within maxCount, and showCount
 * puts the count into the Done button. Done returns the selected paths in the order they were
 * tapped; a photo taken from the camera cell ends the screen with its path instead.
 */
package com.cydetia.view.other.component.multimage.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydetia.mobile.android.framework.component.imageloader.ImageLoader;
import com.cydetia.mobile.android.tools.file.FileUtil;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.adapter.MBaseAdapter;
import com.cydetia.view.main.base.BaseTopActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks several pictures of the device (MediaStore), up to 9 together with the "haveSelectedCount"
 * already chosen. Done returns RESULT_OK and "image_paths"; the camera cell takes a photo instead and
 * returns RESULT_OK and its "capturePath".
 */
public class ImageFolerActivity extends BaseTopActivity {

	private static final int MAX_COUNT = 9;
	private static final int REQUEST_CAPTURE = 1;

	private GridView image_gv;
	private ImageAdapter adapter;
	private List<String> imagePaths = new ArrayList<String>();
	private ArrayList<String> selected = new ArrayList<String>();
	private int maxCount;
	private File capturePath;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_image_folder);
		// This is the room left for this pick; for example, 3 pictures already chosen elsewhere
		// leave 9 - 3 = 6.
		maxCount = MAX_COUNT - getIntent().getIntExtra("haveSelectedCount", 0);
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		topbarView.setTitle(R.string.title_image_folder);
		image_gv = (GridView) findViewById(R.id.image_gv);
		showCount();
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
		topbarView.setRightTVClickListener(this);
		image_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid position 0 is the camera cell, so each picture's position is one more than
				// its index in imagePaths.
				if (position == 0) {
					openCapture();
					return;
				}
				String path = imagePaths.get(position - 1);
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= maxCount) {
					showShortToast(getResources().getString(R.string.tips_overtop_pic_count2));
				} else {
					selected.add(path);
				}
				// The whole grid is redrawn because removing one path changes the order numbers
				// shown on every later chosen cell.
				adapter.notifyDataSetChanged();
				showCount();
			}
		});
	}

	@Override
	protected void processLogic() {
		// Only the file path column is read, sorted by date added, newest first; rows without a
		// path, or whose file no longer exists, are skipped.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (path != null && new File(path).isFile()) {
						imagePaths.add(path);
					}
				}
			} finally {
				// The cursor is closed in finally so it is released even if reading a row throws.
				cursor.close();
			}
		}
		adapter = new ImageAdapter();
		image_gv.setAdapter(adapter);
	}

	private void showCount() {
		topbarView.setRightTV(getResources().getString(R.string.btn_done) + " (" + selected.size() + "/" + maxCount + ")");
	}

	private void openCapture() {
		// The target file is kept in a field because the camera writes to it and onActivityResult
		// checks it later.
		capturePath = FileUtil.findUploadPicture(FileUtil.createPictureName());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturePath));
		startActivityForResult(intent, REQUEST_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful capture whose file exists ends the screen; a cancelled camera leaves
		// the grid as it was.
		if (requestCode == REQUEST_CAPTURE && resultCode == Activity.RESULT_OK && capturePath != null
				&& capturePath.exists()) {
			Intent result = new Intent();
			result.putExtra("capturePath", capturePath.getAbsolutePath());
			setResult(Activity.RESULT_OK, result);
			finish();
		}
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.topbar_left:
			finish();
			break;
		case R.id.topRightTV:
			Intent result = new Intent();
			// An empty selection still returns RESULT_OK, with an empty list.
			result.putStringArrayListExtra("image_paths", selected);
			setResult(Activity.RESULT_OK, result);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public String getPageID() {
		return null;
	}

	/** The camera cell, then one cell per picture with a mark when it is chosen. */
	private class ImageAdapter extends MBaseAdapter {

		private int cellHeight;

		ImageAdapter() {
			super(ImageFolerActivity.this);
			// 110 dp is converted to pixels for the current screen density, so every cell has the
			// same height.
			cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110,
					getResources().getDisplayMetrics());
		}

		@Override
		public int getCount() {
			return imagePaths.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position == 0 ? null : imagePaths.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is a FrameLayout built below, with the image at child 0 and the mark
			// at child 1; the lines after this rely on that order.
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				cell = new FrameLayout(mContext);
				cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
				ImageView image = new ImageView(mContext);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				TextView mark = new TextView(mContext);
				mark.setGravity(Gravity.CENTER);
				mark.setTextColor(getResources().getColor(R.color.color_white));
				cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
			}
			ImageView image = (ImageView) cell.getChildAt(0);
			TextView mark = (TextView) cell.getChildAt(1);
			if (position == 0) {
				// For the camera cell, a recycled picture cell must drop its image and take the
				// grey background and the centred label.
				image.setImageDrawable(null);
				image.setBackgroundColor(getResources().getColor(R.color.color_666666));
				mark.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				mark.setText(R.string.btn_take_photo);
				mark.setBackgroundColor(0);
				mark.setVisibility(View.VISIBLE);
			} else {
				String path = imagePaths.get(position - 1);
				image.setBackgroundColor(0);
				ImageLoader.displayImage(FileUtil.urlFromPath(path), image);
				// The layout params are set again on each bind because this cell may have been the
				// camera cell, with its mark centred, before.
				mark.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
				// The mark shows the pick order, so the first chosen path shows 1; for an unchosen
				// path indexOf gives -1, and the mark is hidden below.
				mark.setText(String.valueOf(selected.indexOf(path) + 1));
				mark.setBackgroundColor(getResources().getColor(R.color.topbar_blue));
				mark.setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
			}
			return cell;
		}
	}
}
