/*
 * Provides a contact picker: an edit box at the top holds each chosen person or group as an inline
 * "[ID]" chunk, and a pull-to-refresh list below shows optional group rows, then individual rows
 * with an optional A–Z sidebar. Tapping a row or group toggles its entry in selectMap and appends
 * or cuts the matching chunk, while text typed after the last "]" filters the local rows by prefix
 * through a second adapter. In instruction mode the typed term goes to the remote contact search
 * through CommentService instead, and each term is stored with the user and community IDs and
 * shown again as tappable history chips. setData must run first, since it creates the adapter that
 * notifyDataSetChanged and the text watcher redraw.
 */
package com.cydetia.view.feed.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.activity.BaseActivity;
import com.cydetia.mobile.android.framework.activity.ProgressLoading;
import com.cydetia.mobile.android.framework.component.imageloader.ImageLoader;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.MAsyncTask;
import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.mobile.esn.model.common.MPageObject;
import com.cydetia.mobile.esn.model.personInfo.MContactPerson;
import com.cydetia.view.feed.model.InstructionSearch;
import com.cydetia.view.feed.model.ScopeModel;
import com.cydetia.view.feed.provider.impl.InstructionSearchDBProviderImpl;
import com.cydetia.view.feed.service.CommentService;
import com.cydetia.view.feed.util.IconViewUtils;
import com.cydetia.view.feed.util.ScopeConvertor;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.adapter.MBaseAdapter;
import com.cydetia.view.main.base.CydetiaBaseActivity;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.net.UrlUtil;
import com.cydetia.view.other.util.ArrayUtil;
import com.cydetia.view.other.util.LetterUtil;
import com.cydetia.view.other.util.PhoneUtil;
import com.cydetia.view.other.util.SpannableUtil;
import com.cydetia.view.other.view.HintView;
import com.cydetia.view.other.view.WarpLinearLayout;
import com.cydetia.view.other.view.base.MRelativeLayout;
import com.cydetia.view.other.widget.AtoZSlidingView;
import com.cydetia.view.other.widget.IconView;
import com.cydetia.view.other.widget.MListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ScopeSelectView extends MRelativeLayout {
	/**
	 * The rows after the group rows; setData stores the caller's list itself and initAtoz reorders
	 * it in place, so the caller sees the new order.
	 */
	private List<ScopeModel> data = new ArrayList<ScopeModel>();
	/**
	 * Screen width in pixels, filled by initInstructions and used with density to cap each history
	 * chip's width.
	 */
	private int deviceWidth;

	private View headView;
	private LinearLayout headView_ll;

	private TextView notifyTextView; // 无搜索结果时提示

	private TextView instructionNotifyTextView; // 无搜索结果时提示（指令）

	private LinearLayout ll_instruction_search_history;
	private LinearLayout ll_instruction_clear;
	private WarpLinearLayout instruction_warpContent;
	/**
	 * One group per inner list, each drawn as one clickable row ahead of the data rows; null means
	 * no group rows and no "icon_limit" section.
	 */
	private List<List<ScopeModel>> header;
	private EditText selected_et;
	private MListView contact_lv;
	private AtoZSlidingView contact_atoz;
	private HintView notifyView;
	private InputMethodManager inputManager;
	/**
	 * Section label to list position, rebuilt from scratch by each initAtoz call and read by
	 * LetterListViewListener.
	 */
	private Map<String, Integer> alphaIndexer;

	boolean isSupportAtoZ = false;
	/**
	 * When false, a new pick first clears every earlier pick and the editor text, and
	 * onScopeCheckedListener fires after the pick.
	 */
	boolean isSupportMulti = true;

	/**
	 * Keyed by ScopeModel ID; the same ID sits in the editor as "[ID]", and MOnClickListener,
	 * addPassedSelect and the text watcher's deletion check keep the two in step.
	 */
	private Map<String, ScopeModel> selectMap; // 已选择的人员
	private MAdapter mAdapter;
	/**
	 * Entries chosen before this view opened; their rows show a fixed selected look with no click
	 * handler, and getSelectMap merges them into the result.
	 */
	private Map<String, ScopeModel> mPassSelectPersonMap = null;

	/**
	 * Avatar source for rows: 1 loads person avatars, 2 group avatars within the cached community;
	 * any other value leaves the default drawable.
	 */
	private int type = 1;

	/***************************
	 * 指令
	 ****************************/
	private boolean mIsInstructions = false;// 是否是指令

	/**
	 * Remote contact search used only in instruction mode; set by initInstructions, so
	 * searchByKeyWord needs that call first.
	 */
	private CommentService commentService;
	private float density = 0;
	/**
	 * True while the list shows search results instead of the main adapter; afterTextChanged uses
	 * it to restore the main adapter, and MOnClickListener uses it to strip the typed term before
	 * appending a pick.
	 */
	private boolean isSearch;
	/**
	 * Set by the key listener for a DEL key and consumed by the next beforeTextChanged, so only
	 * key-driven deletions can drop a selection.
	 */
	private boolean isDelete;

	/**
	 * Task codes for InstructionSearchAsync: 1 saves searchKey if absent, 2 loads the history, 3
	 * deletes the loaded history.
	 */
	private static final int INSTRUCTION_SEARCH_INSERT = 1;

	// 搜索
	private SearchScopeAdapter mSearchGroupAdapter;
	/**
	 * Backing rows for mSearchGroupAdapter; one list object cleared and refilled by both the local
	 * and the remote search.
	 */
	private ArrayList<ScopeModel> mSearchDataList;

	private static final int INSTRUCTION_SEARCH_LIST = 2;

	private static final int INSTRUCTION_SEARCH_DELETE = 3;

	/**
	 * The chips shown: at most the first 10 rows of instructionSearchListAll after reversal, held
	 * as a subList view of it when there are more.
	 */
	private List<InstructionSearch> instructionSearchList;

	private InstructionSearchDBProviderImpl instructionSearchDBProvider;

	/**
	 * Every history row from the last load, reversed in place by onPostExecute; the clear button
	 * deletes exactly these rows.
	 */
	private List<InstructionSearch> instructionSearchListAll;

	/**
	 * Term shared by the background insert task and the remote query; set by
	 * instructionSearchContact (lowercased, at most 30 characters) or by a chip tap.
	 */
	private String searchKey = null;

	public ScopeSelectView(Context context) {
		super(context);
	}

	public ScopeSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScopeSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Inflates the layout, builds the list header that carries the no-results text, finds the
	 * instruction history views, then installs the listeners; the search adapter is created once
	 * here and reused by every search.
	 */
	@Override
	protected void initView() {
		selectMap = new HashMap<String, ScopeModel>();
		inflate(mContext, R.layout.view_scope_select, this);
		selected_et = (EditText) findViewById(R.id.selected_et);
		contact_lv = (MListView) findViewById(R.id.contact_lv);
		notifyView = (HintView) findViewById(R.id.notifyView);
		contact_atoz = (AtoZSlidingView) findViewById(R.id.contact_atoz);
		inputManager = (InputMethodManager) selected_et.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		headView = View.inflate(mContext, R.layout.view_listview_head, null);
		headView_ll = (LinearLayout) headView
				.findViewById(R.id.headView_ll);
		// The no-results text lives in a list header, so it shows above whatever adapter is set;
		// searchContact toggles it.
		notifyTextView = new TextView(mContext);
		notifyTextView.setText(getResources().getString(
				R.string.scope_select_no_data));
		notifyTextView.setGravity(Gravity.CENTER_VERTICAL);
		notifyTextView.setPadding(PhoneUtil.dip2px(mContext, 5),
				PhoneUtil.dip2px(mContext, 5), 0,
				PhoneUtil.dip2px(mContext, 5));
		notifyTextView.setTextColor(skinManager
				.getColorValue(R.color.color_333333));
		notifyTextView.setTextSize(16);
		notifyTextView.setVisibility(View.GONE);
		headView_ll.addView(notifyTextView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The header is added before any setAdapter call, which older ListView versions require.
		contact_lv.addHeaderView(headView);
		/***************************
		 * 指令
		 ****************************/

		ll_instruction_search_history = (LinearLayout) findViewById(R.id.ll_instruction_search_history);
		instruction_warpContent = (WarpLinearLayout) findViewById(R.id.instruction_warpContent);
		ll_instruction_clear = (LinearLayout) findViewById(R.id.ll_instruction_clear);
		instructionNotifyTextView = (TextView) findViewById(R.id.instructionNotifyTextView);

		// Listeners are attached only after every view they reference has been found.
		setListener();
		alphaIndexer = new HashMap<String, Integer>();

		mSearchDataList = new ArrayList<ScopeModel>();
		mSearchGroupAdapter = new SearchScopeAdapter(mContext);
	}

	public void setPullLoadEnable(boolean enable) {
		contact_lv.setPullLoadEnable(enable);
	}

	public void setPullRefreshEnable(boolean enable) {
		contact_lv.setPullRefreshEnable(enable);
	}

	/**
	 * Wires the list, editor and sidebar listeners once; the text watcher and key listener
	 * together decide when a deletion drops a selection.
	 */
	private void setListener() {
		contact_lv.setPullLoadEnable(true);
		contact_lv.setRefreshTimeVisiable(false);
		// With no OnLoadListener registered, both pull gestures just stop their spinners through
		// onLoad, so the list never stays in a loading state.
		contact_lv.setXListViewListener(new MListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (onLoadListener != null) {
					onLoadListener.onRefresh();
				} else {
					onLoad();
				}
			}

			@Override
			public void onLoadMore() {
				if (onLoadListener != null) {
					onLoadListener.onLoaderMore();
				} else {
					onLoad();
				}
			}
		});
		contact_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(final AbsListView view,
					final int scrollState) {
				// The keyboard is hidden as soon as the user
				// starts dragging the list.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					inputManager.hideSoftInputFromWindow(
							selected_et.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

			@Override
			public void onScroll(final AbsListView view,
					final int firstVisibleItem, final int visibleItemCount,
					final int totalItemCount) {
			}
		});
		// Keeps the cursor at the end so typed search text always follows the last "[ID]" chunk,
		// where afterTextChanged looks for it.
		selected_et.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 移动光标到最后
				selected_et.setSelection(selected_et.getText().toString()
						.length());
			}
		});
		selected_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Chunk deletion is tracked only outside instruction mode.
				if (!mIsInstructions) {
					// after == 0 with count != 0 means text is being removed; with isDelete set
					// and a trailing "]" this is taken as one whole "[ID]" chunk leaving. Trimming
					// one character from each end of the removed range leaves the key: removing
					// "[b2]" at start 4 from "[a1][b2]" gives subSequence(5, 7) = "b2".
					if (s.toString().endsWith("]") && after == 0 && isDelete
							&& !StringUtil.isEmpty(s.toString()) && count != 0) {
						// 删除一个完整的人名时
						String temp = s
								.subSequence(start + 1, start + count - 1)
								.toString();
						if (selectMap.containsKey(temp)) {
							selectMap.remove(temp);
							// 更新显示
							notifyDataSetChanged();

						}
					}

					// Reset after every change so a later programmatic deletion is not taken for a
					// DEL key press.
					if (isDelete) {
						isDelete = false;
					}
				}

			}

			@SuppressLint("DefaultLocale")
			public void afterTextChanged(Editable s) {

				// The search term is whatever follows the last "]"; text that is empty or ends
				// with "]" means no term is pending.
				if (!mIsInstructions) {
					String str = s.toString();
					notifyTextView.setVisibility(View.GONE);
					if (!StringUtil.isEmpty(str) && !s.toString().endsWith("]")) {
						isSearch = true;
						// 隐藏atoz,因为使用了搜索结果的adapter
						contact_atoz.setVisibility(View.GONE);
						// lastIndexOf returns -1 when there is no chunk, so start becomes 0 and
						// the whole text is searched; "[a1]zh" gives start 4 and term "zh".
						searchContact(str, str.lastIndexOf("]") + 1);
					} else {
						// The main adapter is restored only when leaving a search, so appending a
						// chunk while browsing does not reset the list.
						if (isSearch) {
							// 重设adapter
							contact_lv.setAdapter(mAdapter);

							// 显示atoz
							if (isSupportAtoZ) {
								contact_atoz.setVisibility(View.VISIBLE);
							}
							if (data.size() == 0) {
								notifyView.setVisibility(View.VISIBLE);
								notifyView.showEmptyMessage();
							} else {
								notifyView.setVisibility(View.GONE);
							}
						}
						isSearch = false;

					}
				} else {
					// In instruction mode typing alone starts nothing; the search runs from the
					// IME action set in initInstructions, and text that is empty or ends with "]"
					// brings back the history chips and reloads them.
					if (!StringUtil.isEmpty(s.toString())
							&& !s.toString().endsWith("]")) {

					} else {
						// 查询日志
						setSeachUI();
						executeAsyncTask(INSTRUCTION_SEARCH_LIST);
					}

				}

			}
		});

		selected_et.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// onKey runs before the editor applies the key, so the flag is already set when
				// beforeTextChanged sees the deletion; returning false still lets the editor
				// handle the key.
				if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					isDelete = true;
				} else {
					isDelete = false;
				}
				return false;
			}

		});
		contact_atoz
				.setOnTouchingLetterChangedListener(new LetterListViewListener());

		/**************************** 指令搜索的监听事件 *****************************/

		ll_instruction_clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes every history row from the last load; the cleared list the task returns
				// then hides the history panel through onPostExecute and buildNameList.
				executeAsyncTask(INSTRUCTION_SEARCH_DELETE);
			}
		});

	}

	/**
	 * Scrolls the list to the section of the touched sidebar label.
	 */
	private class LetterListViewListener implements
			AtoZSlidingView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			// The touched section is looked up as initAtoz stored it ("icon_limit" or a letter).
			// One more is added to the stored index, so both offsets must stay in step with the
			// header views in front of the adapter rows.
			Integer position = alphaIndexer.get(s);
			if (position != null) {
				contact_lv.setSelection(position + 1);
			}
		}
	}

	/**
	 * Rebuilds the sidebar sections for list and reorders it in place: rows whose py is empty or
	 * rejected by LetterUtil.isLetter move to the end in their original order, forming one "#"
	 * section. A section starts wherever a row's uppercased first py character differs from the
	 * previous row's, and its index skips the group rows plus one. Sections come out contiguous
	 * only when the caller's letter rows already arrive grouped by initial.
	 */
	public void initAtoz(List<List<ScopeModel>> header, List<ScopeModel> list) {
		alphaIndexer.clear();
		List<String> sel = new ArrayList<String>();
		List<ScopeModel> tempList = new ArrayList<ScopeModel>();
		if (header != null) {
			sel.add("icon_limit");
			// The group block is one section at index 0 and the first label; it is added whenever
			// header is non-null, even with no groups.
			alphaIndexer.put("icon_limit", 0);
		}

		int i = 0;
		for (i = 0; i < list.size(); i++) {
			String hypy = list.get(i).getPy();
			if (StringUtil.isEmpty(hypy)
					|| (StringUtil.isNotEmpty(hypy) && !LetterUtil
					.isLetter(hypy))) {
				tempList.add(list.get(i));
				// Stepping i back after the removal keeps the loop on the element that slid into
				// slot i.
				list.remove(i);
				i--;
			}
		}
		list.addAll(tempList);
		// A sentinel that no single initial can equal, so the first row always opens a section.
		String previousStr = "_______";
		for (i = 0; i < list.size(); i++) {
			String hypy = list.get(i).getPy();
			String currentStr = null;
			if (!StringUtil.isEmpty(hypy)) {
				currentStr = hypy.substring(0, 1).toUpperCase(
						Locale.getDefault());
			}
			if (currentStr == null
					|| (currentStr != null && !LetterUtil
					.isLetter(currentStr))) {
				currentStr = "#";
			}
			if (!previousStr.equals(currentStr)) {
				// With 2 group lists, a first row at i = 0 is stored as 2 + 0 + 1 = 3, and
				// LetterListViewListener then selects row 4.
				alphaIndexer.put(currentStr, header != null ? header.size() + i
						+ 1 : i + 1);
				sel.add(currentStr);
			}
			previousStr = currentStr;
		}
		String[] sections = ArrayUtil.listToArray(sel);
		contact_atoz.setB(sections);

	}

	/**
	 * 搜索联系人
	 *
	 * @param str
	 * @param start
	 */
	@SuppressLint("DefaultLocale")
	private void searchContact(String str, int start) {
		// Filters data into mSearchDataList by prefix and swaps in the search adapter. Only the
		// term is lowercased, so a row matches when its stored name or py starts with that
		// lowercase text; "zh" matches py "zhangsan".
		notifyView.setVisibility(View.GONE);
		String term;
		if (start == -1) {
			term = str.toLowerCase();
		} else {
			term = str.substring(start).toLowerCase();
		}

		contact_lv.setAdapter(mSearchGroupAdapter);
		mSearchDataList.clear();
		for (ScopeModel card : data) {
			if ((StringUtil.isNotEmpty(card.getName()) && card.getName()
					.startsWith(term))
					|| (StringUtil.isNotEmpty(card.getPy()) && card.getPy()
					.startsWith(term))) {
				mSearchDataList.add(card);
			}
		}

		// notifyTextView sits in the list header, so with zero matches it is the only thing shown.
		if (mSearchDataList == null || mSearchDataList.size() == 0) {
			// 暂无结果
			notifyTextView.setVisibility(View.VISIBLE);
		} else {
			notifyTextView.setVisibility(View.GONE);
		}
		mSearchGroupAdapter.notifyDataSetChanged();

	}

	/**
	 * @param header          二维数组，每个sub List表示一个组
	 * @param data
	 * @param isSupportAtoZ
	 * @param type:1：person，2：group
	 */
	public void setData(List<List<ScopeModel>> header, List<ScopeModel> data,
						boolean isSupportAtoZ, int type) {
		// Replaces the groups, rows, sidebar setting and avatar type and builds a fresh MAdapter.
		// initAtoz runs before the adapter is attached, so rows are already in sidebar order when
		// first drawn.
		this.type = type;
		this.header = header;
		this.data = data;
		this.isSupportAtoZ = isSupportAtoZ;
		mAdapter = new MAdapter(mContext, type);
		if (isSupportAtoZ) {
			contact_atoz.setVisibility(View.VISIBLE);
			initAtoz(header, data);
		} else {
			contact_atoz.setVisibility(View.GONE);
		}
		contact_lv.setAdapter(mAdapter);
		if (data == null || data.size() == 0) {
			notifyView.setVisibility(View.VISIBLE);
			notifyView.showEmptyMessage();
		} else {
			notifyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新ListView
	 */
	public void notifyDataSetChanged() {
		// initAtoz keeps non-letter rows at the end, so repeating it here leaves an
		// already-ordered list unchanged while rebuilding the index.
		if (isSupportAtoZ) {
			contact_atoz.setVisibility(View.VISIBLE);
			initAtoz(header, data);
		} else {
			contact_atoz.setVisibility(View.GONE);
		}
		mAdapter.notifyDataSetChanged();
		if (data == null || data.size() == 0) {
			notifyView.setVisibility(View.VISIBLE);
			notifyView.showEmptyMessage();
		} else {
			notifyView.setVisibility(View.GONE);
		}


	}

	/**
	 * Positions 0 to header.size() - 1 are group rows (view type 0) and the rest are data rows
	 * offset by header.size(); with 2 groups, position 5 is data.get(3). Two view types let the
	 * list recycle each kind separately, so the tag cast in getView matches the inflated layout.
	 */
	private class MAdapter extends MBaseAdapter {

		private int type;

		public MAdapter(Context context, int type) {
			super(context);
			this.type = type;
		}

		@Override
		public int getCount() {
			return (header == null ? 0 : header.size()) + data.size();
		}

		@Override
		public Object getItem(int position) {
			int itemViewType = getItemViewType(position);
			return itemViewType == 0 ? header.get(position)
					: data.get(header == null ? position : position
					- header.size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return (header != null && position < header.size()) ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);

			if (viewType == 0) {
				final List<ScopeModel> scopeList = (List<ScopeModel>) getItem(position);
				if (convertView == null) {
					convertView = View.inflate(mContext, R.layout.header_scope,
							null);
					HeaderViewHolder headerViewHolder = new HeaderViewHolder();
					headerViewHolder.alpha = (TextView) convertView
							.findViewById(R.id.alpha);
					headerViewHolder.scope_name = (TextView) convertView
							.findViewById(R.id.scope_name);
					headerViewHolder.scope_count = (TextView) convertView
							.findViewById(R.id.scope_count);
					convertView.setTag(headerViewHolder);
				}
				HeaderViewHolder headerViewHolder = (HeaderViewHolder) convertView
						.getTag();
				// Only the first group row shows its section label, matching the "icon_limit"
				// section at index 0.
				if (isSupportAtoZ && position == 0) {
					headerViewHolder.alpha.setVisibility(View.VISIBLE);
				} else {
					headerViewHolder.alpha.setVisibility(View.GONE);
				}
				// Joins member names with "、"; the empty check stops a separator before the first
				// name.
				StringBuilder sb = new StringBuilder();
				for (ScopeModel scopeModel : scopeList) {
					if (!"".equals(sb.toString())) {
						sb.append("、");
					}
					sb.append(scopeModel.getName());
				}
				headerViewHolder.scope_name.setText(sb.toString());
				headerViewHolder.scope_count.setText("("
						+ scopeList.size()
						+ ScopeSelectView.this.getResources().getString(
						R.string.scope_select_person) + ")");
				// Tapping a group adds each member not yet in selectMap, appending one chunk per
				// member, then redraws once.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for (ScopeModel scopeModel : scopeList) {
							if (!selectMap.containsKey(scopeModel.getID())) {
								addPassedSelect(scopeModel);
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				});
			} else {
				int thisPosition;
				// Data rows are offset by the group count; a null or empty header means no offset.
				if (header != null && header.size() != 0) {
					thisPosition = position - header.size();
				} else {
					thisPosition = position;
				}
				ScopeModel mUser = data.get(thisPosition);
				if (convertView == null) {
					ViewHolder holder = new ViewHolder();
					convertView = View.inflate(mContext,
							R.layout.adapter_scope_option_person, null);
					holder.alpha = (TextView) convertView
							.findViewById(R.id.alpha);
					holder.user_name = (TextView) convertView
							.findViewById(R.id.user_name);
					holder.adapter_user_msg = (TextView) convertView
							.findViewById(R.id.adapter_user_msg);
					holder.scope_option = (IconView) convertView
							.findViewById(R.id.scope_option);
					holder.user_icon = (ImageView) convertView
							.findViewById(R.id.user_icon);
					convertView.setTag(holder);
				}
				ViewHolder holder = (ViewHolder) convertView.getTag();
				// A default avatar is chosen from two configuration comparisons and shown until
				// ImageLoader replaces it; setting it on every bind also covers a recycled row's
				// previous image.
				if (Configuration.getAppCode(mContext, R.string.app_code)
						.equals("026")) {
					holder.user_icon
							.setImageResource(R.drawable.user_head_def_xlt);
				} else if (mContext.getString(R.string.company_key).equals(
						"6816471952741844684")) {
					holder.user_icon
							.setImageResource(R.drawable.user_head_def_jth);
				} else {
					holder.user_icon.setImageResource(R.drawable.user_head_def);
				}
				holder.user_icon.setTag(position);
				// With an empty ID no remote image is requested and the default stays.
				if (!StringUtil.isEmpty(mUser.getID())) {
					if (type == 1) {
						ImageLoader.displayImage(
								UrlUtil.getPersonAvatarUrl(mUser.getID(), "1"),
								holder.user_icon);
					} else if (type == 2) {
						ImageLoader.displayImage(UrlUtil.getGroupAvatarUrl(
								DJCacheUtil.readCommunityID(), mUser.getID(),
								"1"), holder.user_icon);
					}
				}
				// Recomputes the initial the same way initAtoz does for this row and the row
				// before, so the letter bar appears on the first row of each sidebar section; the
				// first data row compares against the sentinel and always shows it.
				if (isSupportAtoZ) {

					String hypy = mUser.getPy();
					String currentStr = null;
					if (!StringUtil.isEmpty(hypy)) {
						currentStr = hypy.substring(0, 1).toUpperCase(
								Locale.getDefault());
					}
					if (currentStr == null || (currentStr != null && !LetterUtil.isLetter(currentStr))) {
						currentStr = "#";
					}
					String previousStr = null;
					if (thisPosition - 1 >= 0) {
						String preHypy = data.get(thisPosition - 1)
								.getPy();
						if (!StringUtil.isEmpty(preHypy)) {
							previousStr = preHypy.substring(0, 1).toUpperCase(
									Locale.getDefault());
						}
						if (previousStr == null
								|| (previousStr != null && !LetterUtil
								.isLetter(previousStr))) {
							previousStr = "#";
						}
					} else {
						previousStr = "_______";
					}
					if (!previousStr.equals(currentStr)) {
						holder.alpha.setVisibility(View.VISIBLE);
						holder.alpha.setText(currentStr);
					} else {
						holder.alpha.setVisibility(View.GONE);
					}
				} else {
					holder.alpha.setVisibility(View.GONE);
				}
				// 初始化选项的按钮
				if (mPassSelectPersonMap != null
						&& mPassSelectPersonMap.containsKey(mUser.getID())) {
					convertView.setOnClickListener(null);
					IconViewUtils.setupSelectPassedView(mContext,
							holder.scope_option);
				} else {
					if (selectMap.containsKey(mUser.getID())) {
						IconViewUtils.setupSelectView(mContext,
								holder.scope_option, true);

					} else {
						IconViewUtils.setupSelectView(mContext,
								holder.scope_option, false);
					}
					// item的按钮点击事件
					convertView.setOnClickListener(new MOnClickListener(mUser,
							holder.scope_option));
				}

				// 初始化选项及组信息
				if (!StringUtil.isEmpty(mUser.getName())) {
					holder.user_name.setText(mUser.getName());
				} else {
					// Cleared explicitly because a recycled row may still show the previous name.
					holder.user_name.setText("");
				}
				holder.adapter_user_msg.setText(mUser.getDesc());

			}
			return convertView;
		}
	}

	/**
	 * item项按钮的事件
	 */
	private class MOnClickListener implements OnClickListener {

		IconView scopeOption;
		ScopeModel card;

		public MOnClickListener(ScopeModel card, IconView scopeOption) {
			this.scopeOption = scopeOption;
			this.card = card;
		}

		/**
		 * Deselecting removes the key and cuts the first "[ID]" occurrence from the editor.
		 * Selecting, in single mode, first empties the map and editor; while searching it cuts the
		 * typed term after the last "]" ("[a1]zh" becomes "[a1]"), so the new chunk lands right
		 * after the earlier ones. Outside instruction mode that cut leaves text ending in "]", so
		 * the watcher switches the list back to the main adapter.
		 */
		@Override
		public void onClick(View v) {
			if (selectMap.containsKey(card.getID())) {
				IconViewUtils.setupSelectView(mContext, scopeOption, false);
				selectMap.remove(card.getID());
				int start = selected_et.getText().toString()
						.indexOf("[" + card.getID() + "]");
				selected_et
						.getText()
						.delete(start,
								("[" + card.getID() + "]").length() + start);
				selected_et.setSelection(selected_et.getText().toString()
						.length());
			} else {
				/**
				 * 单选
				 */
				if (!isSupportMulti) {
					selectMap.clear();
					selected_et.getEditableText().clear();
				}
				IconViewUtils.setupSelectView(mContext, scopeOption, true);
				selectMap.put(card.getID(), card);
				if (isSearch) {
					selected_et.getEditableText().delete(
							selected_et.getText().toString().lastIndexOf("]") + 1,
							selected_et.getText().length());
				}
				addPassedSelect(card);
				/**
				 * 单选回调
				 */
				if (!isSupportMulti && onScopeCheckedListener != null) {
					onScopeCheckedListener.onScopeChecked();
				}
				// In instruction mode a pick ends the search: the history chips come back and are
				// reloaded.
				if (mIsInstructions) {
					setSeachUI();
					executeAsyncTask(INSTRUCTION_SEARCH_LIST);

				}
			}
		}
	}

	/**
	 * Receives the list's pull-to-refresh and load-more gestures; onLoad stops both spinners when
	 * the owner is done.
	 */
	public interface OnLoadListener {
		void onRefresh();

		void onLoaderMore();
	}

	/**
	 * Fired only in single-select mode, after a row tap adds a pick.
	 */
	public interface OnScopeCheckedListener {
		void onScopeChecked();
	}

	public void hideSoftInput() {
		inputManager.hideSoftInputFromWindow(selected_et.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public Map<String, ScopeModel> getSelectMap() {
		// The pre-chosen entries are merged into selectMap itself, so they stay in it afterwards,
		// and the caller gets the live map.
		if (mPassSelectPersonMap != null) {
			selectMap.putAll(mPassSelectPersonMap);
		}
		return selectMap;
	}

	/**
	 * Rows read this map at bind time, so it takes effect on the next redraw.
	 */
	public void setPassSelectPersonMap(
			Map<String, ScopeModel> mPassSelectPersonMap) {
		this.mPassSelectPersonMap = mPassSelectPersonMap;
	}

	/***
	 * 添加选中
	 *
	 * @param scopeModel
	 */
	public void addPassedSelect(ScopeModel scopeModel) {
		// Records the pick, appends its span at the end and moves the cursor after it. It does not
		// check selectMap first, so callers skip IDs already present to avoid a second chunk.
		Editable editableText = selected_et.getEditableText();
		selectMap.put(scopeModel.getID(), scopeModel);
		editableText.insert(editableText.length(), SpannableUtil
				.getSpannableString(mContext, scopeModel.getID(),
						scopeModel.getName()));
		// 移动光标到最后
		selected_et.setSelection(selected_et.getText().toString().length());
	}

	/**
	 * 初始化选中
	 *
	 * @param spannable
	 * @param selectMap
	 */
	public void initPassedSelect(SpannableStringBuilder spannable,
								 Map<String, ScopeModel> selectMap) {
		// The caller supplies text and map that match; setText replaces the whole editor and runs
		// the text watcher.
		this.selectMap.putAll(selectMap);
		selected_et.setText(spannable);
		// 移动光标到最后
		selected_et.setSelection(selected_et.getText().toString().length());
	}

	/**
	 * Stops both the refresh and the load-more spinner.
	 */
	public void onLoad() {
		contact_lv.stopRefresh();
		contact_lv.stopLoadMore();
	}

	private OnLoadListener onLoadListener;

	private OnScopeCheckedListener onScopeCheckedListener;

	private class ViewHolder {
		TextView alpha;
		ImageView user_icon;
		TextView user_name;
		TextView adapter_user_msg;
		IconView scope_option;
	}

	public class HeaderViewHolder {
		TextView alpha;
		TextView scope_name;
		TextView scope_count;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public void setSupportMulti(boolean isSupportMulti) {
		this.isSupportMulti = isSupportMulti;
	}

	public void setOnScopeCheckedListener(OnScopeCheckedListener onScopeCheckedListener) {
		this.onScopeCheckedListener = onScopeCheckedListener;
	}


	/****************************
	 * 指令的方法
	 *
	 ****************************/
	public EditText getSelected_et() {
		return selected_et;
	}

	/**
	 * 初始化指令
	 */
	public void initInstructions(boolean isInstructions,
								 CommentService commentService) {

		// Turns on instruction mode and, only in it, opens the history store, shows the history
		// panel, loads the history and makes the editor a single-line search box; screen metrics
		// are read in either mode.
		this.mIsInstructions = isInstructions;
		this.commentService = commentService;

		// Requires the view to be hosted in a CydetiaBaseActivity. Width and density set the maximum
		// width of the history chips.
		DisplayMetrics metric = new DisplayMetrics();
		((CydetiaBaseActivity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		deviceWidth = metric.widthPixels; // 屏幕宽度（像素）

		density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）

		if (mIsInstructions) {
			instructionSearchDBProvider = new InstructionSearchDBProviderImpl(
					mContext);
			setSeachUI();
			executeAsyncTask(INSTRUCTION_SEARCH_LIST);

			/**
			 * 指令搜索的输入框的设置
			 */
			selected_et.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			selected_et.setInputType(InputType.TYPE_CLASS_TEXT);
			selected_et.setHint(mContext.getResources().getString(
					R.string.new_no_choose_cantact));
			selected_et.setSingleLine(true);
			selected_et
					.setOnEditorActionListener(new OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
													  KeyEvent event) {
							// The search action or an unspecified action starts a remote search on
							// the term after the last "]"; returning true consumes the action, and
							// empty text or text ending in "]" only shows a toast.
							if ((actionId == EditorInfo.IME_ACTION_SEARCH
									|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == KeyEvent.KEYCODE_SEARCH)) {

								String str = selected_et.getEditableText()
										.toString();
								notifyTextView.setVisibility(View.GONE);
								if (!StringUtil.isEmpty(str)
										&& !str.endsWith("]")) {
									instructionSearchContact(str,
											str.lastIndexOf("]") + 1);// 以“]”结尾的话 +1 =0 if return -1
								} else {
									ToastUtil.showMessage(
											mContext,
											mContext.getResources().getString(
													R.string.text));
								}
								return true;
							}
							return false;
						}

					});
		}

	}

	/**
	 * 指令搜索联系人
	 *
	 * @param str
	 * @param start
	 */
	private void instructionSearchContact(String str, int start) {
		// Keeps the term after the last "]", lowercased and cut to 30 characters (a 35-character
		// term keeps its first 30), stores it in searchKey for the insert task, then starts the
		// remote search with the same term.
		instructionNotifyTextView.setVisibility(View.GONE);
		String term;
		if (start == -1) {
			term = str.toLowerCase();
		} else {
			term = str.substring(start).toLowerCase();
		}
		if (term.length() > 30) {
			term = term.substring(0, 30);
		}
		searchKey = term;

		executeAsyncTask(INSTRUCTION_SEARCH_INSERT);
		searchByKeyWord(searchKey, true);
	}

	/**
	 * Shows or hides the shared progress dialog around a remote search.
	 */
	private void showProgressDialog(boolean isShowDialog) {
		if (isShowDialog) {
			ProgressLoading.progressShow(mContext, mContext.getResources()
					.getString(R.string.processing_loading), true);
		} else {
			ProgressLoading.progressHide();

		}

	}

	/**
	 * Each call builds and runs a new InstructionSearchAsync for one task code.
	 */
	private void executeAsyncTask(int taskType) {
		InstructionSearchAsync instructionSearchAsync = new InstructionSearchAsync(
				new DataCallbackHandler<Integer, Void, Object>() {
					@Override
					public boolean onPreExecute() {
						return super.onPreExecute();

					}

					@Override
					public void onError(AppException e) {
						super.onError(e);
					}
				});
		instructionSearchAsync.setTaskType(taskType);
		instructionSearchAsync.execute();

	}

	/**
	 * Runs one history operation chosen by taskType in doInBackground; onPostExecute turns any
	 * List result into chips.
	 */
	class InstructionSearchAsync extends
			MAsyncTask<Integer, Void, Object> {

		private int taskType;
		private DataCallbackHandler handler;

		public InstructionSearchAsync(
				DataCallbackHandler<Integer, Void, Object> handler) {
			super(handler);
			this.handler = handler;
		}

		public void setTaskType(int taskType) {
			this.taskType = taskType;
		}

		@Override
		protected Object doInBackground(Integer... params) {

			// Every operation uses the cached user and community IDs on the query object.
			InstructionSearch instructionSearch = new InstructionSearch();
			instructionSearch.setUid(DJCacheUtil.readPersonID());
			instructionSearch.setcID(DJCacheUtil.readCommunityID());
			List<InstructionSearch> instructionSearchListInDb = null;
			switch (taskType) {
				// Saves the term only when find returns no row for the same user, community and
				// name, so a repeated term is stored once; this case returns the base result, and
				// onPostExecute redraws chips only for a List.
				case INSTRUCTION_SEARCH_INSERT:
					instructionSearch.setsName(searchKey);
					instructionSearchListInDb = instructionSearchDBProvider
							.find(instructionSearch);
					if (instructionSearchListInDb == null
							|| instructionSearchListInDb.size() == 0) {
						instructionSearchDBProvider.save(instructionSearch);
					}
					break;
				case INSTRUCTION_SEARCH_LIST:
					instructionSearchListInDb = instructionSearchDBProvider
							.find(instructionSearch);
					return instructionSearchListInDb;
				case INSTRUCTION_SEARCH_DELETE:
					// Deletes exactly the rows from the last load, then clears the shown list;
					// when that is a subList view, clearing it also removes those rows from
					// instructionSearchListAll.
					if (instructionSearchListAll != null
							&& instructionSearchListAll.size() > 0) {
						for (InstructionSearch search : instructionSearchListAll) {
							instructionSearchDBProvider.delete(search);

						}
					}
					instructionSearchList.clear();
					return instructionSearchList;
				default:
					break;
			}
			return super.doInBackground(params);
		}

		@Override
		protected Object doBackground(Integer... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			// Reverses the loaded rows in place and keeps at most the first 10; with 14 rows,
			// instructionSearchList becomes a view of positions 0 to 9 of the reversed list. An
			// empty result gets a fresh empty list, so buildNameList shows the empty hint.
			int listSize = 0;
			if (o != null && o instanceof List) {
				instructionSearchListAll = (List<InstructionSearch>) o;
				listSize = instructionSearchListAll.size();
				if (listSize > 0) {
					Collections.reverse(instructionSearchListAll);
					if (listSize > 10) {
						instructionSearchList = instructionSearchListAll
								.subList(0, 10);
					} else {
						instructionSearchList = instructionSearchListAll;
					}

				} else {
					instructionSearchList = new ArrayList<InstructionSearch>();

				}
				buildNameList();
			}

			super.onPostExecute(o);
		}

		@Override
		protected void setError(AppException e) {
			// Errors go to the base class and then to the handler.
			super.setError(e);
			handler.onError(e);
		}

	}

	private void buildNameList() {
		// Shows the empty hint and hides the history panel when there are no rows; otherwise
		// rebuilds one chip per row from scratch.
		int size = instructionSearchList.size();

		if (size <= 0) {
			ll_instruction_search_history.setVisibility(View.GONE);
			notifyView
					.setBlankIconAndText(
							R.string.icon_search,
							mContext.getResources().getString(
									R.string.global_search_empty));// 没有找到相关结果的提示
			notifyView.setVisibility(View.VISIBLE);
			notifyView.showEmptyMessage();
		} else {
			notifyView.setVisibility(View.GONE);
			instruction_warpContent.removeAllViews();
			setSeachUI();

			for (int i = 0; i < size; i++) {
				final InstructionSearch instructionSearch = instructionSearchList
						.get(i);

				TextView tv = new TextView(mContext);
				// Caps each chip at the screen width minus 20 dp; at 1080 px and density 3 that is
				// 1080 - 60 = 1020 px, and middle ellipsizing keeps both ends of a long term
				// visible.
				int maxWidth = deviceWidth - (int) (10 * 2 * density);
				tv.setMaxWidth(maxWidth);
				tv.setSingleLine(true);
				tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				tv.setText(instructionSearch.getsName());
				// Padding is in raw pixels while the text size is in dp.
				tv.setPadding(10, 10, 10, 10);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				tv.setBackgroundResource(R.drawable.bg_track_gray_globalsearch);
				instruction_warpContent.addView(tv);
				// Tapping a chip searches its term again without saving it, then cuts any typed
				// text after the last "]".
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 根据历史记录搜索人员
						searchKey = instructionSearch.getsName();
						searchByKeyWord(instructionSearch.getsName(), false);
						String str = selected_et.getText().toString();
						// 把光标前多余的字符删除掉
						selected_et
								.getText()
								.delete(str.lastIndexOf("]") + 1, str.length());

					}

				});
			}

		}

	}

	/**
	 * 根据关键字查询指令人员信息
	 *
	 * @param searchKey
	 * @param needInsert
	 */
	private void searchByKeyWord(final String searchKey,
								 final boolean needInsert) {
		// Queries the community's contacts by key and shows them in the search adapter; an empty
		// result falls back to the history panel with a no-data message and a history reload.
		showProgressDialog(true);

		commentService.getCompanyContactPerson(
				DJCacheUtil.readCommunityID(), searchKey,
				new DataCallbackHandler<Void, Void, MPageObject<MContactPerson>>(
						BaseActivity.errorHandler) {

					@Override
					public void onSuccess(
							MPageObject<MContactPerson> mContactPersonMPageObject) {
						super.onSuccess(mContactPersonMPageObject);
						contact_lv.setAdapter(mSearchGroupAdapter);
						mSearchDataList.clear();

						List<MContactPerson> result = mContactPersonMPageObject
								.getContent();
						if (result != null && result.size() > 0) {
							// Entries whose pID equals the cached person ID are collected and
							// removed from the returned list itself, so the current user never
							// appears.
							List<MContactPerson> temp = new LinkedList<MContactPerson>();
							for (MContactPerson mPersonCard : result) {
								if (DJCacheUtil.readPersonID().equals(
										mPersonCard.getpID())) {
									temp.add(mPersonCard);
								}
							}
							if (null != temp) {
								result.removeAll(temp);
							}

						}

						if (result != null) {
							for (MContactPerson person : result) {
								mSearchDataList.add(ScopeConvertor
										.contactToScope(person));
							}
						}

						if (mSearchDataList != null
								&& mSearchDataList.size() != 0) {

							// isSearch marks results as shown; setListUI hides the history panel
							// and both notices.
							isSearch = true;
							setListUI();
						} else {

							setSeachUI();

							instructionNotifyTextView.setVisibility(View.VISIBLE);
							instructionNotifyTextView.setText(mContext
									.getResources().getString(
											R.string.scope_select_no_data));// 没有找到相关结果的提示

							executeAsyncTask(INSTRUCTION_SEARCH_LIST);
						}
						mSearchGroupAdapter.notifyDataSetChanged();
						// The progress dialog is hidden on both success and failure.
						showProgressDialog(false);
					}

					@Override
					public void onError(AppException e) {
						super.onError(e);

						// On failure the history panel returns with a network message and the
						// history is reloaded.
						setSeachUI();

						instructionNotifyTextView.setVisibility(View.VISIBLE);
						instructionNotifyTextView.setText(mContext
								.getResources().getString(
										R.string.text_no_network));

						executeAsyncTask(INSTRUCTION_SEARCH_LIST);
						showProgressDialog(false);
					}
				});

	}

	/**
	 * 展示已搜索的布局ui设置
	 */
	public void setListUI() {

		// Shows the result list and hides the history panel and both notice views.
		instructionNotifyTextView.setVisibility(View.GONE);

		ll_instruction_search_history.setVisibility(View.GONE);

		contact_lv.setVisibility(View.VISIBLE);
		notifyView.setVisibility(View.GONE);

	}

	/**
	 * 搜索历史记录的ui布局设置
	 */

	public void setSeachUI() {
		// Shows the history panel and hides the list; it leaves the notice views alone, so callers
		// set those themselves.
		ll_instruction_search_history.setVisibility(View.VISIBLE);
		contact_lv.setVisibility(View.GONE);

	}

	/**
	 * 当前搜索的Listview是不是展示的搜索历史记录
	 */

	public boolean isSearchUI() {
		// Reports true when the list is hidden, which is when the history panel is showing.
		boolean isSearchUI = (contact_lv.getVisibility()==View.VISIBLE);
		return !isSearchUI;

	}

	/**
	 *搜索的每一项人员名字更换逻辑
	 */
	public class SearchScopeAdapter extends BaseAdapter {
		/**
		 * The adapter renders mSearchDataList with the same row layout and selection handling as
		 * MAdapter's data rows, including MOnClickListener, but without letter bars; avatars
		 * follow the outer type.
		 */
		private Context mContext;

		public SearchScopeAdapter(Context ctx) {
			this.mContext = ctx;
		}

		@Override
		public int getCount() {
			return mSearchDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mSearchDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
							ViewGroup viewGroup) {
			ScopeModel mUser = mSearchDataList.get(position);
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				convertView = View.inflate(mContext,
						R.layout.adapter_scope_option_person, null);
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				// Letter bars are hidden once at inflation; nothing in this adapter shows them
				// again.
				holder.alpha.setVisibility(View.GONE);
				holder.user_name = (TextView) convertView
						.findViewById(R.id.user_name);
				holder.adapter_user_msg = (TextView) convertView
						.findViewById(R.id.adapter_user_msg);
				holder.scope_option = (IconView) convertView
						.findViewById(R.id.scope_option);
				holder.user_icon = (ImageView) convertView
						.findViewById(R.id.user_icon);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (Configuration.getAppCode(mContext, R.string.app_code).equals(
					"026")) {
				holder.user_icon.setImageResource(R.drawable.user_head_def_xlt);
			} else if (mContext.getString(R.string.company_key).equals(
					"6816471952741844684")) {
				holder.user_icon.setImageResource(R.drawable.user_head_def_jth);
			} else {
				holder.user_icon.setImageResource(R.drawable.user_head_def);
			}

			if (!StringUtil.isEmpty(mUser.getID())) {
				if (type == 1) {
					ImageLoader.displayImage(
							UrlUtil.getPersonAvatarUrl(mUser.getID(), "1"),
							holder.user_icon);
				} else if (type == 2) {
					ImageLoader.displayImage(UrlUtil.getGroupAvatarUrl(
							DJCacheUtil.readCommunityID(), mUser.getID(), "1"),
							holder.user_icon);
				}
			}
			// 初始化选项的按钮
			if (mPassSelectPersonMap != null
					&& mPassSelectPersonMap.containsKey(mUser.getID())) {
				convertView.setOnClickListener(null);
				IconViewUtils.setupSelectPassedView(mContext,
						holder.scope_option);
			} else {
				if (selectMap.containsKey(mUser.getID())) {
					IconViewUtils.setupSelectView(mContext,
							holder.scope_option, true);

				} else {
					IconViewUtils.setupSelectView(mContext,
							holder.scope_option, false);
				}
				// item的按钮点击事件
				convertView.setOnClickListener(new MOnClickListener(mUser,
						holder.scope_option));
			}

			// 初始化选项及组信息
			if (!StringUtil.isEmpty(mUser.getName())) {
				holder.user_name.setText(mUser.getName());
			} else {
				holder.user_name.setText("");
			}
			holder.adapter_user_msg.setText(mUser.getDesc());

			return convertView;
		}
	}
}
