/*
 * Shows a fixed list of seven background-music labels and lets the user pick one. processLogic
 * builds the list and passes it to BgmAdapter, which fills each row with its label. Tapping a row
 * returns that row's position to the calling screen through setResult and closes this one. The top
 * bar's left button closes it without a result.
 */
package com.cydetia.view.feed.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydetia.view.htcd.R;
import com.cydetia.view.main.adapter.MBaseAdapter;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.other.widget.MUListView;

import java.util.ArrayList;
import java.util.List;

public class ChooseBGMActivity extends BaseTopActivity {

	private BgmAdapter adapter;
	private MUListView bgm_lv;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_choose_bgm);
		topbarView.setTitle(getResources().getString(R.string.btn_bgm));
		topbarView.setLeftImage(R.drawable.button_back);
	}

	@Override
	protected void findView() {
		bgm_lv = (MUListView) findViewById(R.id.bgm_lv);
		// Loading more is turned off because the list only ever holds the seven labels added in
		// processLogic.
		bgm_lv.setPullLoadEnable(false);
	}

	@Override
	protected void processLogic() {
		List<String> bgmList = new ArrayList<String>();
		bgmList.add("欢快");
		bgmList.add("回忆");
		bgmList.add("陪伴");
		bgmList.add("轻快");
		bgmList.add("清晨");
		bgmList.add("生日快乐");
		bgmList.add("祝福");
		adapter = new BgmAdapter(mContext, bgmList);
		bgm_lv.setAdapter(adapter);
		bgm_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The position is sent one-based: tapping the first row returns 1, and tapping the
				// last of the seven returns 7. The caller must check for result code 514, not
				// RESULT_OK.
				data.putExtra("position", position + 1);
				setResult(514, data);
				finish();
			}

		});
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
		topbarView.setLeftClickListener(this);
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.topbar_left:
			finish();
			break;
		}
	}

	@Override
	protected void addCutomeViews() {
		super.addCutomeViews();
	}

	@Override
	public String getPageID() {
		return null;
	}

	/**
	 * Serves the given list of labels, held by reference. The count and items come straight from
	 * that list, and each item's id is just its position.
	 */
	public class BgmAdapter extends MBaseAdapter {

		public class ViewHolder {
			ImageView iv_bgm_logo;
			TextView tv_bgm_name;
		}

		private List<String> bgmList;

		public BgmAdapter(Context mContext, List<String> bgmList) {
			super(mContext);
			this.bgmList = bgmList;
		}

		@Override
		public int getCount() {
			return bgmList.size();
		}

		@Override
		public Object getItem(int position) {
			return bgmList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String bgm = bgmList.get(position);
			ViewHolder holder;
			// A row is inflated and its holder stored as the tag only when no recycled view is
			// supplied. In every case the holder is then read back from the tag and the text is
			// set again, so a recycled row never shows another position's label.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.adapter_bgm_template, null);
				holder.iv_bgm_logo = (ImageView) convertView.findViewById(R.id.iv_bgm_logo);
				holder.tv_bgm_name = (TextView) convertView.findViewById(R.id.tv_bgm_name);
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			holder.tv_bgm_name.setText(bgm);
			return convertView;
		}

	}

}
