/*
 * Pages through a list of picture paths and toggles whether each one is chosen. loadLayout reads
 * the extras, processLogic builds a pager adapter and jumps to the start page, and showPage
 * refreshes the title and the chosen label after each page change or toggle. The selection is a
 * copy, so the caller's list changes only through the result that Done returns.
 */
package com.cydetia.view.other.component.multimage.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydetia.mobile.android.framework.component.imageloader.ImageLoader;
import com.cydetia.mobile.android.tools.file.FileUtil;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;

import java.util.ArrayList;

/**
 * Browses pictures ("extra_images", starting at "extra_index") and lets the user unchoose some of
 * the chosen ones ("extra_selected_images"). Done returns RESULT_OK and "image_paths", the pictures
 * still chosen in their order.
 */
public class ImageBrowseActivity extends BaseTopActivity {

	private ViewPager image_vp;
	private TextView browse_select;
	private ArrayList<String> images;
	private ArrayList<String> selected;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_image_browse);
		images = getIntent().getStringArrayListExtra("extra_images");
		if (images == null) {
			images = new ArrayList<String>();
		}
		ArrayList<String> passed = getIntent().getStringArrayListExtra("extra_selected_images");
		// The list is copied so that toggles here leave the intent's list untouched; a missing
		// extra starts with nothing chosen.
		selected = passed == null ? new ArrayList<String>() : new ArrayList<String>(passed);
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		topbarView.setRightTV(getResources().getString(R.string.btn_done));
		image_vp = (ViewPager) findViewById(R.id.image_vp);
		browse_select = (TextView) findViewById(R.id.browse_select);
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
		topbarView.setRightTVClickListener(this);
		browse_select.setOnClickListener(this);
		image_vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
	}

	@Override
	protected void processLogic() {
		image_vp.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(mContext);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoader.displayImage(FileUtil.urlFromPath(images.get(position)), image);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		int index = getIntent().getIntExtra("extra_index", 0);
		// An index outside the list falls back to the first page; for example, index 5 with 3
		// pictures shows page 1/3.
		if (index < 0 || index >= images.size()) {
			index = 0;
		}
		image_vp.setCurrentItem(index);
		// setCurrentItem fires no page-change callback when the index is already current (0 at
		// start), so the first page is drawn here.
		showPage(index);
	}

	private void showPage(int position) {
		// With no pictures the toggle is hidden, which also keeps its click from indexing into an
		// empty list.
		if (images.isEmpty()) {
			browse_select.setVisibility(View.GONE);
			return;
		}
		topbarView.setTitle((position + 1) + "/" + images.size());
		browse_select.setText(selected.contains(images.get(position)) ? R.string.image_chosen : R.string.image_not_chosen);
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.topbar_left:
			finish();
			break;
		case R.id.browse_select:
			String path = images.get(image_vp.getCurrentItem());
			// remove returns false when the path was not chosen, so one tap either unchooses the
			// path or appends it to the end.
			if (!selected.remove(path)) {
				selected.add(path);
			}
			showPage(image_vp.getCurrentItem());
			break;
		case R.id.topRightTV:
			ArrayList<String> kept = new ArrayList<String>();
			// The loop walks images rather than selected, so the result follows browsing order;
			// for example, images [a,b,c] with selected [c,a] returns [a,c]. Chosen paths that are
			// not among the images are dropped.
			for (String image : images) {
				if (selected.contains(image)) {
					kept.add(image);
				}
			}
			Intent result = new Intent();
			result.putStringArrayListExtra("image_paths", kept);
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
}
