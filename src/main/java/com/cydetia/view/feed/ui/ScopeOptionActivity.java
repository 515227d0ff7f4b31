/*
 * Lets the user pick a visibility scope of either people or groups, and returns the picks to the
 * caller. The result is a JSON map from id to contact or group, sent back through setResult.
 * processLogic restores any selection passed in the "result" extra and calls switchCategory, which
 * shows one of the two ScopeSelectView lists and starts its first load. People come from a
 * community user query, plus recent contacts read on a background thread; groups are loaded in
 * pages of 20, with curPage and totalPage tracking progress. A dropdown under the title switches
 * category, or closes the screen with result code 1.
 */
package com.cydetia.view.feed.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.esn.model.common.MPageObject;
import com.cydetia.mobile.esn.model.groupInfo.MGroup;
import com.cydetia.mobile.esn.model.personInfo.MContactPerson;
import com.cydetia.view.contact.service.CommunityService;
import com.cydetia.view.contact.service.GroupService;
import com.cydetia.view.feed.adapter.OptionAdapter;
import com.cydetia.view.feed.model.ScopeModel;
import com.cydetia.view.feed.service.CommentService;
import com.cydetia.view.feed.service.RecentContactService;
import com.cydetia.view.feed.util.ScopeConvertor;
import com.cydetia.view.feed.view.ScopeSelectView;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.util.AnimationUtil;
import com.cydetia.view.other.util.ArrayUtil;
import com.cydetia.view.other.util.SpannableUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 可见范围的界面
 */
public class ScopeOptionActivity extends BaseTopActivity {

    /**
     * Passed as the last argument of the person list's setData call in initAllPerson.
     */
    public static final int SUPPORT_PERSON = 1;

    /**
     * Default for the "category" extra and the category picked by the second dropdown row;
     * switchCategory treats the value 2 as the person list.
     */
    public static final int SUPPORT_GROUP = 2;

    /**
     * Category value 3 shows the group list; it is also the result code used whenever groups are
     * returned.
     */
    public static final int SUPPORT_GROUP_PERSON = 3;

    /**
     * Source of paged groups outside instructions mode.
     */
    private GroupService groupService;

    /**
     * Source of paged groups in instructions mode; it is also handed to the person list by
     * initInstructions.
     */
    private CommentService commentService;

    private ListView new_point_list;

    private LinearLayout new_point_ll;

    private OptionAdapter messageTypeAdapter;

    /**
     * Dropdown row labels from R.array.new_point; rows 0, 1 and 2 map to categories 5, 2 and 3 in
     * the item click handler.
     */
    private String[] newPoints;

    private LinearLayout new_point_container;

    /**
     * True while the dropdown under the title is open; each click path that closes it also removes
     * the item listener.
     */
    private boolean isNewPointShow = false;

    private ScopeSelectView groupScopeSelectView;

    private ScopeSelectView personScopeSelectView;

    /**
     * Current category: 2 shows people and 3 shows groups; 5 closes at once with result code 1,
     * and any other value leaves the screen as it is.
     */
    private int mCategory;

    //是否多选
    private boolean isGroupSupportMuti;

    /**
     * Read from the "isPersonSupportMuti" extra, default true; when false, a single check returns
     * at once and the done button is hidden.
     */
    private boolean isPersonSupportMuti;

    /**
     * All community members except the signed-in user. The same list instance is handed to the
     * person view by setData and then refilled in place, so it is cleared rather than replaced.
     */
    private List<ScopeModel> mAllDataList;

    /**
     * Recent contacts as a list of sublists; it stays null when the recent-contact query returns
     * nothing.
     */
    private List<List<ScopeModel>> recentContactList;

    /**
     * Shared with groupScopeSelectView through setData in processLogic. The load callbacks clear
     * and append to this same instance and then call notifyDataSetChanged, so assigning a new list
     * would leave the view showing the old one.
     */
    private List<ScopeModel> mGroupList;

    private RecentContactService recentContactService;

    /**
     * Instructions mode takes groups from commentService and keeps pull-to-refresh off for people.
     * It also skips the full member load, and the back button first switches the person view to
     * its search UI.
     */
    private boolean mIsInstructions;

    /**
     * Group left out of a first-page load outside instructions mode; null or empty keeps every
     * group.
     */
    private String mCurrentGroupId;

    /**
     * Page count from the last successful group response; it is set before each comparison with
     * curPage in the same callback.
     */
    private Integer totalPage;

    /**
     * One-based page index of the group list; reset to 1 on refresh, pre-incremented on load-more
     * and stepped back when a load-more fails.
     */
    int curPage = 1;

    /**
     * Reads every intent extra before the views are built. Missing extras give category 2, single
     * choice for groups, multiple choice for people and instructions mode off.
     */
    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_scope_option);
        groupService = ServiceFactory.getGroupService(mContext);
        commentService = ServiceFactory.getCommentService(mContext);
        mCategory = getIntent().getIntExtra("category", SUPPORT_GROUP);
        isGroupSupportMuti = getIntent().getBooleanExtra("isGroupSupportMuti", false);
        isPersonSupportMuti = getIntent().getBooleanExtra("isPersonSupportMuti", true);
        mAllDataList = new ArrayList<>();
        recentContactService = ServiceFactory.getRecentContactService(mContext);
        mIsInstructions = getIntent().getBooleanExtra("isInstructions",false);
        mCurrentGroupId = getIntent().getStringExtra("currentGroupId");
    }

    /**
     * 查找 View
     */
    @Override
    protected void findView() {
        topbarView.setLeftImage(R.drawable.button_back);
        topbarView.setRightTV(mContext.getResources().getString(R.string.btn_done));

        // Shown when a first-page group load reports fewer pages than curPage.
        blankView.setBlankImageAndText(R.string.icon_feed_empty, R.string.no_group);

        personScopeSelectView = (ScopeSelectView) findViewById(R.id.personScopeSelectView);
        personScopeSelectView.setSupportMulti(isPersonSupportMuti);
        // Load-more is never turned on for the person list; its pull-to-refresh goes through
        // getAllPerson.
        personScopeSelectView.setPullLoadEnable(false);
        // In instructions mode the person view receives commentService and pull-to-refresh is
        // turned off.
        if (mIsInstructions) {
            personScopeSelectView.initInstructions(mIsInstructions, commentService);
            personScopeSelectView.setPullRefreshEnable(false);
        }
        groupScopeSelectView = (ScopeSelectView) findViewById(R.id.groupScopeSelectView);
        groupScopeSelectView.setSupportMulti(isGroupSupportMuti);
        

        new_point_container = (LinearLayout) findViewById(R.id.new_point_container);
        new_point_ll = (LinearLayout) findViewById(R.id.new_point_ll);
        new_point_list = (ListView) findViewById(R.id.new_point_list);

        newPoints = mContext.getResources().getStringArray(R.array.new_point);

        // Adapter rows follow newPoints order; switchCategory highlights the row for the current
        // category through changeSelected.
        messageTypeAdapter = new OptionAdapter(mContext, ArrayUtil.arrayToList(newPoints));
        new_point_list.setAdapter(messageTypeAdapter);
    }

    /**
     * 设置对象的监听
     */
    @Override
    protected void setListener() {
        // The activity itself is the click listener; onClickEvent dispatches on the view id.
        topbarView.setLeftClickListener(this);
        topbarView.setCenterClickListener(this);
        topbarView.setRightTVClickListener(this);

        new_point_ll.setOnClickListener(this);

        //群组可见范围选择的回调
        groupScopeSelectView.setOnScopeCheckedListener(new ScopeSelectView.OnScopeCheckedListener() {
            @Override
            public void onScopeChecked() {
                // A group check returns right away whether or not multiple choice is on. The
                // selection becomes a JSON map from id to MGroup, the result code is 3 and the
                // screen closes.
                Gson gson = new Gson();
                Intent resultIntent = new Intent();
                Map<String, ScopeModel> selectMap = groupScopeSelectView.getSelectMap();
                Map<String, MGroup> selectGroup = new HashMap<>();
                for (Map.Entry<String, ScopeModel> entry : selectMap.entrySet()) {
                    selectGroup.put(entry.getKey(), ScopeConvertor.scopeToGroup(entry.getValue()));
                }
                resultIntent.putExtra("result", gson.toJson(selectGroup));
                setResult(SUPPORT_GROUP_PERSON, resultIntent);
                finish();
            }
        });

        personScopeSelectView.setOnLoadListener(new ScopeSelectView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh of the person list refetches every member through getAllPerson.
                getAllPerson();
            }

            // Load-more is turned off for the person list in findView, so nothing is done here.
            @Override
            public void onLoaderMore() {

            }
        });

        //个人可见范围选择的回调
        personScopeSelectView.setOnScopeCheckedListener(new ScopeSelectView.OnScopeCheckedListener() {
            @Override
            public void onScopeChecked() {
                if(!isPersonSupportMuti) {
                    //如果不是多选的话，选择后直接返回结果
                    Gson gson = new Gson();
                    Intent resultIntent = new Intent();
                    // Same JSON shape as the group path, but the map values are MContactPerson and
                    // the result code is 2.
                    Map<String, ScopeModel> selectMap = personScopeSelectView.getSelectMap();
                    Map<String, MContactPerson> selectPerson = new HashMap<>();
                    for (Map.Entry<String, ScopeModel> entry : selectMap.entrySet()) {
                        selectPerson.put(entry.getKey(), ScopeConvertor.scopeToContact(entry.getValue()));
                    }
                    resultIntent.putExtra("result", gson.toJson(selectPerson));
                    setResult(2, resultIntent);
                    finish();
                }
            }
        });

        groupScopeSelectView.setOnLoadListener(new ScopeSelectView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 with action 1, which replaces the list; load-more
                // asks for the next page with action 3, which appends.
                curPage = 1;
                loadLvGroupData(curPage, 20, DJCacheUtil.readPersonID(), DJCacheUtil.readCommunityID(), 1);
            }

            @Override
            public void onLoaderMore() {
                loadLvGroupData(++curPage, 20, DJCacheUtil.readPersonID(), DJCacheUtil.readCommunityID(), 3);
            }
        });
    }

    /**
     * 处理事件
     */
    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.topbar_left: {
                // The back button first closes an open dropdown. Otherwise, in instructions mode,
                // it switches the person view to its search UI when that is not showing and stays
                // on screen; only after that does it finish.
                if (isNewPointShow) {
                    AnimationUtil.getFadeOutAnimation(new_point_container, new_point_list, 300);
                    new_point_list.setOnItemClickListener(null);
                    isNewPointShow = false;
                } else {
                    if(mIsInstructions){
                        boolean searchUI = personScopeSelectView.isSearchUI();
                        if(!searchUI){
                            personScopeSelectView.setSeachUI();
                            break;
                        }
                    }
                    finish();
                }
            }
            break;
            case R.id.topbar_center: {
                new_point_container.setVisibility(View.VISIBLE);
                // The title toggles the dropdown; the item listener is set when it opens and
                // removed when it closes.
                if (!isNewPointShow) {
                    AnimationUtil.getFadeInAnimation(new_point_list, 300);
                    new_point_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            AnimationUtil.getFadeOutAnimation(new_point_container, new_point_list, 300);
                            new_point_list.setOnItemClickListener(null);
                            isNewPointShow = false;
                            // Rows 0, 1 and 2 give categories 5, 2 and 3; any other row leaves
                            // category 0, which switchCategory stores without changing the screen.
                            int category = 0;
                            switch (position) {
                                case 0:
                                    category = 5;
                                    break;
                                case 1:
                                    category = SUPPORT_GROUP;
                                    break;
                                case 2:
                                    category = SUPPORT_GROUP_PERSON;
                                    break;
                                default:
                                    break;
                            }
                            switchCategory(category);
                        }
                    });
                } else {
                    AnimationUtil.getFadeOutAnimation(new_point_container, new_point_list, 300);
                    new_point_list.setOnItemClickListener(null);
                }
                isNewPointShow = !isNewPointShow;
            }
            break;
            case R.id.topRightTV: {
                // The done button first closes an open dropdown. Otherwise it returns the person
                // or group selection for the current category and finishes; other categories
                // finish without setting a result.
                if (isNewPointShow) {
                    AnimationUtil.getFadeOutAnimation(new_point_container, new_point_list, 300);
                    new_point_list.setOnItemClickListener(null);
                    isNewPointShow = false;
                } else {
                    Intent resultIntent = new Intent();
                    Gson gson = new Gson();
                    if (mCategory == 2) {
                        // Drops typed text after the last chip bracket. For example,
                        // "[Ann][Bob]xy" has its last "]" at index 9, so characters 10 to 12 are
                        // deleted, leaving "[Ann][Bob]". With no "]", lastIndexOf gives -1 and the
                        // whole text is removed.
                        String selectedText = personScopeSelectView.getSelected_et().getText().toString();
                        personScopeSelectView.getSelected_et().getText().delete(
                                selectedText.lastIndexOf("]") + 1, selectedText.length());

                        // The trimmed text is kept in a static field on BaseNewActivity;
                        // processLogic reuses it on a later open instead of rebuilding the chips
                        // from the passed map.
                        BaseNewActivity.spannableString = (SpannableStringBuilder) personScopeSelectView.getSelected_et().getText();
                        personScopeSelectView.hideSoftInput();
                        Map<String, MContactPerson> mSelectPersonMap = new HashMap<>();
                        Map<String, ScopeModel> selectMap = personScopeSelectView.getSelectMap();
                        for (Map.Entry<String, ScopeModel> entry : selectMap.entrySet()) {
                            MContactPerson contactPerson = ScopeConvertor.scopeToContact(entry.getValue());
                            mSelectPersonMap.put(entry.getKey(), contactPerson);
                        }
                        resultIntent.putExtra("result", gson.toJson(mSelectPersonMap));
                        setResult(2, resultIntent);
                    } else if (mCategory == SUPPORT_GROUP_PERSON) {
                        groupScopeSelectView.hideSoftInput();
                        Map<String, MGroup> mSelectGroupMap = new HashMap<>();
                        Map<String, ScopeModel> selectMap = groupScopeSelectView.getSelectMap();
                        for (Map.Entry<String, ScopeModel> entry : selectMap.entrySet()) {
                            MGroup group = ScopeConvertor.scopeToGroup(entry.getValue());
                            mSelectGroupMap.put(entry.getKey(), group);
                        }
                        resultIntent.putExtra("result", gson.toJson(mSelectGroupMap));
                        setResult(SUPPORT_GROUP_PERSON, resultIntent);
                        finish();
                    }
                    finish();
                }
            }
            break;
            case R.id.new_point_ll:
                // Tapping the area around the dropdown closes it.
                if (isNewPointShow) {
                    AnimationUtil.getFadeOutAnimation(new_point_container, new_point_list, 300);
                    new_point_list.setOnItemClickListener(null);
                    isNewPointShow = false;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void processLogic() {
        // Categories other than 2 and 3 restore nothing and load no list here.
        switch (mCategory) {
            case 2://选择用户
                // The caller may pass an earlier selection as JSON in "result", in the same map
                // shape this screen returns; it is converted to ScopeModel entries and marked as
                // already selected.
                String result = getIntent().getStringExtra("result");
                if (!StringUtil.isEmpty(result)) {
                    Gson gson = new Gson();
                    Map<String, MContactPerson> selectPersonMap = gson.
                            fromJson(result, new TypeToken<HashMap<String, MContactPerson>>() {}.getType());
                    Map<String, ScopeModel> persons = new HashMap<>();
                    for (Map.Entry<String, MContactPerson> entry : selectPersonMap.entrySet()) {
                        persons.put(entry.getKey(), ScopeConvertor.contactToScope(entry.getValue()));
                    }
                    if (BaseNewActivity.spannableString == null) {
                        BaseNewActivity.spannableString = SpannableUtil.getSpannableString(mContext, persons);
                    }
                    personScopeSelectView.initPassedSelect(BaseNewActivity.spannableString, persons);
                }
                // The group view gets an empty list even when people are shown, so a later switch
                // to groups has a list for the load callbacks to fill.
                mGroupList = new ArrayList<>();
                groupScopeSelectView.setData(null, mGroupList, false, 1);
                switchCategory(mCategory);
                break;
            case SUPPORT_GROUP_PERSON://选择群组
                String resultGP = getIntent().getStringExtra("result");
                if (!StringUtil.isEmpty(resultGP)) {
                    Gson gson = new Gson();
                    Map<String, MGroup> selectGroupMap = gson.
                            fromJson(resultGP, new TypeToken<HashMap<String, MGroup>>() {}.getType());
                    // Each earlier group pick is marked as selected before the first page loads.
                    for (Map.Entry<String, MGroup> entry : selectGroupMap.entrySet()) {
                        groupScopeSelectView.addPassedSelect(ScopeConvertor.groupToScope(entry.getValue()));
                    }
                }
                mGroupList = new ArrayList<>();
                groupScopeSelectView.setData(null, mGroupList, false, 2);
                switchCategory(mCategory);
                break;

            default:
                break;
        }
    }

    private void switchCategory(int category) {
        // Stored first so the done button acts on the category now showing.
        mCategory = category;
        switch (category) {
            case 2:
                messageTypeAdapter.changeSelected(1);
                // For people, the done button appears only with multiple choice, since single
                // choice returns on the check itself.
                if (!isPersonSupportMuti) {
                    topbarView.setRightTVVisibility(View.GONE);
                } else {
                    topbarView.setRightTVVisibility(View.VISIBLE);
                }
                topbarView.setCenterScopeDetail(mContext.getResources().getString(R.string.scope_option_appoint_person));
                
                personScopeSelectView.setVisibility(View.VISIBLE);
                groupScopeSelectView.setVisibility(View.GONE);
                
                // Members are fetched once per screen, and a later switch back to people reuses
                // mAllDataList; instructions mode never loads them here.
                if (mAllDataList.isEmpty() && !mIsInstructions) {
                	initAllPerson();
                }
                break;
            case 3:
                messageTypeAdapter.changeSelected(2);
                // Single choice hides the done button for groups; this branch never makes it
                // visible again.
                if (!isGroupSupportMuti) {
                    topbarView.setRightTVVisibility(View.GONE);
                }
                personScopeSelectView.setVisibility(View.GONE);
                groupScopeSelectView.setVisibility(View.VISIBLE);

                // With the "isRongCloud" extra the title becomes a plain select-group title
                // instead of the scope detail text.
                boolean isRongCloud = getIntent().getBooleanExtra("isRongCloud", false);
                if (isRongCloud) {
                    topbarView.setTitle(R.string.select_group);
                } else {
                    topbarView.setCenterScopeDetail(mContext.getResources().getString(R.string.scope_option_appoint_group));
                }
                // The first page loads only while no group is listed; load-more stays off until a
                // response shows more pages.
                if (mGroupList.isEmpty()) {
                    curPage = 1;
                    groupScopeSelectView.setPullLoadEnable(false);
                    loadLvGroupData(curPage, 20, DJCacheUtil.readPersonID(), DJCacheUtil.readCommunityID(), 1);
                }
                break;
            case 5:
                messageTypeAdapter.changeSelected(0);
                // Category 5 closes with result code 1 and no data; with no break it falls through
                // to default, which does nothing.
                setResult(1);
                finish();
            default:
                break;
        }
    }

    /**
     * 初始化全部人员
     */
    private void initAllPerson() {
        // The progress dialog is hidden in onPostExecute, after both the member query and the
        // recent-contact query have returned.
        progressShow(mContext.getResources().getString(R.string.processing_loading), false);
        CommunityService communityService = ServiceFactory.getCommunityService(mContext);
        communityService.getUserFromLocalElseNet(DJCacheUtil.readCommunityID(),null, new DataCallbackHandler<Void, String, List<MContactPerson>>(
                errorHandler) {
        	
			@Override
			public void onSuccess(List<MContactPerson> result) {
				if (result != null) {
					 // 移除自己
				    if (result != null && result.size() > 0) {
                        // Every entry whose pID equals the signed-in person's id is collected and
                        // removed, so the user cannot pick themselves.
                        List<MContactPerson> temp = new LinkedList<MContactPerson>();
                        for (MContactPerson mPersonCard : result) {
                            if (DJCacheUtil.readPersonID().equals(mPersonCard.getpID())) {
                                temp.add(mPersonCard);
                            }
                        }
                        if (temp != null) {
                            result.removeAll(temp);
                        }
                    }
				    for (MContactPerson person : result) {
				        mAllDataList.add(ScopeConvertor.contactToScope(person));
				    }
				}
				// Recent contacts are read in doInBackground, off the main thread; the lists are
				// converted and handed to the view in onPostExecute on the main thread.
				new AsyncTask<Void, Void, List<List<MContactPerson>>>() {
				
				    @Override
				    protected List<List<MContactPerson>> doInBackground(Void... params) {
				    	List<List<MContactPerson>> queryContactList = recentContactService.queryContactList();
				    	return queryContactList;
				    }
				
				    @Override
				    protected void onPostExecute(List<List<MContactPerson>> queryContactList) {
				    	if (queryContactList != null && queryContactList.size() > 0) {
				    		recentContactList = new ArrayList<>();
				    		for (List<MContactPerson> list : queryContactList) {
				    			List<ScopeModel> scopeList = new ArrayList<>();
				    			for (MContactPerson contactPerson : list) {
				    				scopeList.add(ScopeConvertor.contactToScope(contactPerson));
				    			}
				    			recentContactList.add(scopeList);
				    		}
				    	}
				        // The A-to-Z index is shown only outside instructions mode.
				        boolean isSupportAtoZ = false;
				        if(!mIsInstructions) {
				        	isSupportAtoZ = true;
				        }
				       
				        personScopeSelectView.setData(recentContactList, mAllDataList, isSupportAtoZ, SUPPORT_PERSON);
				        progressHide();
				    }
				}.execute();
			}   	
		});
    }

    /**
     * 加载群组数据
     *
     * @param page
     * @param countPerPage
     * @param personID
     * @param communityID
     * @param action
     */
    private void loadLvGroupData(final int page, int countPerPage, String personID, String communityID, final int
            action) {
        // Instructions mode asks commentService for groups by community only; personID is used
        // only by the other branch.
        if(mIsInstructions){
            commentService.findUserGroupsByPage(communityID, page, countPerPage, new DataCallbackHandler<Void, Void,
                    MPageObject<MGroup>>(errorHandler) {
    
                @Override
                public void onSuccess(MPageObject<MGroup> mPageObject) {
                    super.onSuccess(mPageObject);
                    // 停止刷新
                    groupScopeSelectView.onLoad();
    
                    // The page checks compare totalPage with curPage, which every caller passes as
                    // page. With totalPage 3, pages 1 and 2 keep load-more on and page 3 turns it
                    // off. A page past 3 also turns it off, showing the blank view on refresh and
                    // a toast on load-more.
                    if (mPageObject != null) {
                        totalPage = mPageObject.getTotalPage();
                        switch (action) {
                            // Action 1 replaces the list with this page; action 3 appends this
                            // page to it.
                            case 1:
                                if (curPage > totalPage) {
                                    groupScopeSelectView.setPullLoadEnable(false);
                                    // A refresh past the last page, such as totalPage 0 with
                                    // curPage 1, shows the blank view.
                                    blankView.setVisibility(View.VISIBLE);
                                } else {
                                    blankView.setVisibility(View.GONE);
                                    if (curPage == totalPage) {
                                        groupScopeSelectView.setPullLoadEnable(false);
                                    } else {
                                        groupScopeSelectView.setPullLoadEnable(true);
                                    }
                                    // Cleared in place, not replaced, since the group view holds
                                    // this list.
                                    mGroupList.clear();
                                    if (mPageObject.getContent() != null) {
                                        for (MGroup group : mPageObject.getContent()) {
                                            mGroupList.add(ScopeConvertor.groupToScope(group));
                                        }
                                    }
                                    groupScopeSelectView.notifyDataSetChanged();
                                }
                                break;
                            case 3:
                                if (curPage > totalPage) {
                                    // A load-more past the last page only tells the user there is
                                    // no more data.
                                    showShortToast(mContext.getResources().getString(R.string.text_no_more_data));
                                    groupScopeSelectView.setPullLoadEnable(false);
                                } else {
                                    if (curPage == totalPage) {
                                        groupScopeSelectView.setPullLoadEnable(false);
                                    } else {
                                        groupScopeSelectView.setPullLoadEnable(true);
                                    }
                                    if (mPageObject.getContent() != null) {
                                        for (MGroup group : mPageObject.getContent()) {
                                            mGroupList.add(ScopeConvertor.groupToScope(group));
                                        }
                                    }
                                    groupScopeSelectView.notifyDataSetChanged();
                                }
                                break;
                            default:
                                break;
                        }
                    }
    
                }
    
                @Override
                public void onError(AppException e) {
                    super.onError(e);
                    // Stops the indicator, and a failed load-more is asked for again next time.
                    groupScopeSelectView.onLoad();
                    if (action == 3) {
                        curPage--;
                    }
                    showErrorToast(mContext.getResources().getString(R.string.tips_get_failed));
                }
            });
        }else {
            // Outside instructions mode, groups are fetched for the person and community ids read
            // from DJCacheUtil.
            groupService.getUserGroups(page, countPerPage, personID, communityID, new DataCallbackHandler<Void,
                    Void, MPageObject<MGroup>>(errorHandler) {
    
                @Override
                public void onSuccess(MPageObject<MGroup> obj) {
                    super.onSuccess(obj);
                    // 停止刷新
                    groupScopeSelectView.onLoad();
    
                    if (obj != null) {
                        totalPage = obj.getTotalPage();
                        switch (action) {
                            case 1:
                                if (curPage > totalPage) {
                                    groupScopeSelectView.setPullLoadEnable(false);
                                    blankView.setVisibility(View.VISIBLE);
                                } else {
                                    blankView.setVisibility(View.GONE);
                                    if (curPage == totalPage) {
                                        groupScopeSelectView.setPullLoadEnable(false);
                                    } else {
                                        groupScopeSelectView.setPullLoadEnable(true);
                                    }
                                    mGroupList.clear();
                                    if (obj.getContent() != null) {
                                        for (MGroup group : obj.getContent()) {
                                            // Leaves out the group whose gID equals
                                            // mCurrentGroupId when that id is set; an empty id
                                            // keeps every group.
                                            if(StringUtil.isEmpty(mCurrentGroupId) || !group.getgID().equals
                                                    (mCurrentGroupId)) {
                                                mGroupList.add(ScopeConvertor.groupToScope(group));
                                            }
                                        }
                                    }
                                    groupScopeSelectView.notifyDataSetChanged();
                                }
                                break;
                            case 3:
                                if (curPage > totalPage) {
                                    showShortToast(mContext.getResources().getString(R.string.text_no_more_data));
                                    groupScopeSelectView.setPullLoadEnable(false);
                                } else {
                                    if (curPage == totalPage) {
                                        groupScopeSelectView.setPullLoadEnable(false);
                                    } else {
                                        groupScopeSelectView.setPullLoadEnable(true);
                                    }
                                    if (obj.getContent() != null) {
                                        for (MGroup group : obj.getContent()) {
                                            mGroupList.add(ScopeConvertor.groupToScope(group));
                                        }
                                    }
                                    groupScopeSelectView.notifyDataSetChanged();
                                }
                                break;
                            default:
                                break;
                        }
                    }
    
                }
    
                @Override
                public void onError(AppException e) {
                    super.onError(e);
                    // Stops the indicator, and a failed load-more is asked for again next time.
                    groupScopeSelectView.onLoad();
                    if (action == 3) {
                        curPage--;
                    }
                    showErrorToast(mContext.getResources().getString(R.string.tips_get_failed));
                }
            });
        }
    }

    /**
     * 获取全部的人员
     */
    private void getAllPerson() {
        CommunityService communityService = ServiceFactory.getCommunityService(mContext);
        communityService.getAllUsers(DJCacheUtil.readCommunityID(),null, new DefaultDataCallbackHandler<Void,
                String,
                List<MContactPerson>>(errorHandler) {
    
            @Override
            public void onSuccess(List<MContactPerson> result) {
                // Only a non-empty result replaces the list; an empty or null result keeps the
                // members already shown.
                if (result != null && result.size() > 0) {
                    // Holds the last entry whose pID matches the signed-in person's id, and that
                    // entry is removed.
                    MContactPerson temp = null;
                    for (MContactPerson mPersonCard : result) {
                        if (DJCacheUtil.readPersonID().equals(mPersonCard.getpID())) {
                            temp = mPersonCard;
                        }
                    }
                    if (temp != null) {
                        result.remove(temp);
                    }
                    // Cleared in place because the person view holds this same list from setData.
                    mAllDataList.clear();
                    for (MContactPerson mContactPerson : result) {
                        mAllDataList.add(ScopeConvertor.contactToScope(mContactPerson));
                    }
                    
                    personScopeSelectView.notifyDataSetChanged();
                }
                super.onSuccess(result);
            }
    
            @Override
            public void onHandleFinal() {
            	// Stops the pull indicator once the request has ended.
            	personScopeSelectView.onLoad();
                super.onHandleFinal();
            }
        });
    }
    
    @Override
    public String getPageID() {
        // Fixed page identifier for this screen.
        return "SendRange";
    }
}
