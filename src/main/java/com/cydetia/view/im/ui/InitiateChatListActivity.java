/*
 * Lets the user pick one contact and start a private RongIM chat. processLogic loads the
 * community's contacts from local storage, or from the network otherwise, and drops the current
 * user. It converts the contacts to ScopeModel, then loads recent-contact groups on a background
 * task and gives both lists to the ScopeSelectView. Pull-to-refresh reloads the full user list
 * through getAllUsers and refreshes that view in place. Picking a contact first asks the server
 * whether chatting is allowed; only a successful answer opens the chat and closes this screen.
 */
package com.cydetia.view.im.ui;

import android.os.AsyncTask;
import android.view.View;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.mobile.android.framework.activity.BaseActivity;
import com.cydetia.mobile.android.framework.activity.ProgressLoading;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.mobile.esn.im.util.IMUserUtil;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.mobile.esn.model.personInfo.MContactPerson;
import com.cydetia.view.contact.service.CommunityService;
import com.cydetia.view.feed.model.ScopeModel;
import com.cydetia.view.feed.service.RecentContactService;
import com.cydetia.view.feed.util.ScopeConvertor;
import com.cydetia.view.feed.view.ScopeSelectView;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 主动发起聊天页面
 */
public class InitiateChatListActivity extends BaseTopActivity {

    private RecentContactService   recentContactService;
    private ScopeSelectView        ssv_chat_list;
    /**
     * The same instance is handed to the view by setData, and getAllPerson later clears and
     * refills it in place before calling notifyDataSetChanged.
     */
    private List<ScopeModel>       mAllDataList;
    /**
     * Stays null when the recent-contact query returns null or an empty list, and is passed to
     * setData as it is.
     */
    private List<List<ScopeModel>> recentContactList;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_initiate_chat_list);
        mAllDataList = new ArrayList<>();
        recentContactService = ServiceFactory.getRecentContactService(mContext);
    }

    @Override
    protected void findView() {
        topbarView.setLeftImage(R.drawable.button_back);
        topbarView.setTitle(R.string.title_initiate_chat);
        ssv_chat_list = (ScopeSelectView) findViewById(R.id.ssv_chat_list);
        // Loading more is turned off; only pull-to-refresh reloads data, which is why onLoaderMore
        // is empty.
        ssv_chat_list.setPullLoadEnable(false);
    }

    @Override
    protected void setListener() {
        topbarView.setLeftClickListener(this);
        ssv_chat_list.setOnLoadListener(new ScopeSelectView.OnLoadListener() {
            @Override
            public void onRefresh() {
                getAllPerson();
            }

            @Override
            public void onLoaderMore() {

            }
        });

        // Single selection is set, and the checked listener reads only the first entry of the
        // selection map.
        ssv_chat_list.setSupportMulti(false);
        ssv_chat_list.setOnScopeCheckedListener(new ScopeSelectView.OnScopeCheckedListener() {
            @Override
            public void onScopeChecked() {
                Map<String, ScopeModel> selectMap = ssv_chat_list.getSelectMap();
                if (selectMap != null) {
                    // An empty selection, for example after unchecking, sends no request.
                    if (selectMap.entrySet().iterator().hasNext()) {
                        final Map.Entry<String, ScopeModel> entry = selectMap.entrySet().iterator().next();
                        // The check sends the selected contact's ID with the cached community ID;
                        // failures go to the activity's shared errorHandler.
                        ServiceFactory.getPersonService(mContext).getIMChatCheck(entry.getValue().getID(), DJCacheUtil.readCommunityID(), new DataCallbackHandler<Void,Void,MReturnData<Boolean>>(BaseActivity.errorHandler) {
                            @Override
                            public boolean onPreExecute() {
                                ProgressLoading.progressNoneBgShow(mContext, mContext.getResources().getString(R.string.refresh_loading), true);
                                return super.onPreExecute();
                            }

                            @Override
                            public void onSuccess(MReturnData<Boolean> booleanMReturnData) {
                                super.onSuccess(booleanMReturnData);
                                // The loading overlay shown in onPreExecute is hidden here before
                                // the result is inspected.
                                ProgressLoading.progressNoneBgHide();
                                if (booleanMReturnData != null) {
                                    if (booleanMReturnData.isSuccess()) {
                                        // The contact ID is converted to an IM user ID, the
                                        // contact's name becomes the chat title, and this picker
                                        // then finishes.
                                        RongIM.getInstance().startPrivateChat(mContext, IMUserUtil.convertPIDToIMUserID(entry.getValue().getID()), entry.getValue().getName());
                                        finish();
                                    } else {
                                        // A failType of 1 shows the not-a-friend message; any
                                        // other failure type shows the generic cannot-send
                                        // message.
                                        if (booleanMReturnData.getFailType() == 1) {
                                            ToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.friend_not));
                                        } else {
                                            ToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.send_messages_no));
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(AppException e) {
                                super.onError(e);
                            }

                        });

                    }
                }
            }
        });
    }

    @Override
    protected void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.topbar_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void processLogic() {
        initAllPerson();
    }


    private void initAllPerson() {
        // The progress dialog is hidden both in onHandleFinal and after setData in the
        // recent-contact task.
        progressShow(getResources().getString(R.string.processing_loading), false);
        CommunityService communityService = ServiceFactory.getCommunityService(mContext);
        communityService.getUserFromLocalElseNet(DJCacheUtil.readCommunityID(), null, new DataCallbackHandler<Void, String, List<MContactPerson>>(errorHandler) {
            @Override
            public void onSuccess(List<MContactPerson> result) {
                if (result != null) {
                    if (result != null && result.size() > 0) {
                        List<MContactPerson> temp = new LinkedList<>();
                        for (MContactPerson mPersonCard : result) {
                            // Collects every contact whose pID equals the logged-in person ID;
                            // removeAll then drops all of them from the result, including
                            // duplicates.
                            if (DJCacheUtil.readPersonID().equals(mPersonCard.getpID())) {
                                temp.add(mPersonCard);
                            }
                        }
                        if (temp != null) result.removeAll(temp);
                    }
                    // A null result skips conversion, leaving mAllDataList empty while the
                    // recent-contact load still runs.
                    for (MContactPerson person : result) {
                        mAllDataList.add(ScopeConvertor.contactToScope(person));
                    }
                }

                // The recent-contact query runs off the main thread, and the view is filled only
                // after it returns, so both lists arrive together.
                new AsyncTask<Void, Void, List<List<MContactPerson>>>() {

                    @Override
                    protected List<List<MContactPerson>> doInBackground(Void... params) {
                        return recentContactService.queryContactList();

                    }

                    @Override
                    protected void onPostExecute(List<List<MContactPerson>> queryContactList) {
                        // A null or empty query result leaves recentContactList unset, so only the
                        // full contact list is shown.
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
                        ssv_chat_list.setData(recentContactList, mAllDataList, true, 1);
                        progressHide();
                    }
                }.execute();
            }

            @Override
            public void onHandleFinal() {
                progressHide();
                super.onHandleFinal();
            }
        });
    }


    @Override
    public String getPageID() {
        return "ChoosePersonList";
    }

    @Override
    public String getTagName() {
        return "Im";
    }

    private void getAllPerson() {
        CommunityService communityService = ServiceFactory.getCommunityService(mContext);
        // Unlike initAllPerson, a refresh calls getAllUsers, which is given the same community ID
        // and a DefaultDataCallbackHandler.
        communityService.getAllUsers(DJCacheUtil.readCommunityID(), null, new DefaultDataCallbackHandler<Void, String, List<MContactPerson>>(errorHandler) {

            @Override
            public void onSuccess(List<MContactPerson> result) {
               // A null or empty result leaves the current list and view unchanged.
               if (result != null && result.size() > 0) {
                    MContactPerson temp = null;
                    for (MContactPerson mPersonCard : result) {
                        // The loop keeps only the last match, so at most one current-user entry is
                        // removed here, unlike the removeAll in initAllPerson.
                        if (DJCacheUtil.readPersonID().equals(mPersonCard.getpID()))
                            temp = mPersonCard;
                    }
                    if (temp != null)
                        result.remove(temp);
                   // Clears and refills the list the view already holds, so notifyDataSetChanged
                   // is enough and setData is not called again.
                   mAllDataList.clear();
                   for (MContactPerson mContactPerson : result){
                       mAllDataList.add(ScopeConvertor.contactToScope(mContactPerson));
                   }
                   ssv_chat_list.notifyDataSetChanged();
                }
                super.onSuccess(result);
            }

            @Override
            public void onHandleFinal() {
                // onLoad is called in onHandleFinal to end the pull-to-refresh state after the
                // request.
                ssv_chat_list.onLoad();
                super.onHandleFinal();
            }
        });
    }

}
