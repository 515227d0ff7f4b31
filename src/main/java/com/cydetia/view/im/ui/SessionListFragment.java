/*
 * Shows the customer-service chat sessions that POPManager holds, limited to contacts that match a
 * merchant list cached per person as JSON. When the activity is created it binds the views, builds
 * the list and registers as a session-list listener, and it unregisters in onDestroy.
 * setupListView deletes sessions with no matching merchant, may add a placeholder session, sorts
 * newest first and binds a new adapter over sessionList. The listener callbacks then edit that
 * same list in place and notify the adapter. Tapping a row opens a chat with the matching
 * merchant, a long press asks to delete the session, and showing the fragment again rebuilds
 * everything.
 */
package com.cydetia.view.im.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.mobile.android.framework.component.dialog.DialogUtil;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.util.SyQiYuManager;
import com.cydetia.view.main.base.BaseFragment;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.view.BlankView;
import com.cydetia.view.pay.model.MProduct4Qy;
import com.google.gson.reflect.TypeToken;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;
import com.qiyukf.unicorn.api.msg.SessionStatusEnum;
import com.qiyukf.unicorn.api.pop.OnSessionListChangedListener;
import com.qiyukf.unicorn.api.pop.POPManager;
import com.qiyukf.unicorn.api.pop.Session;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SessionListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, OnSessionListChangedListener {

    private ListView sessionListView;

    private List<Session> sessionList;

    private SessionListAdapter adapter;

    private BlankView blankView;

    /**
     * Orders sessions by time, newest first: with o1 at 100 and o2 at 200 it returns 1, so o1
     * sorts after o2; equal times return 0.
     */
    private static Comparator<Session> comp = new Comparator<Session>() {

        @Override
        public int compare(Session o1, Session o2) {
            return o2.getTime() < o1.getTime() ? -1 : (o2.getTime() == o1.getTime() ? 0 : 1);
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.fragment_session_list;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void findView() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onClickEvent(View v) {

    }

    @Override
    protected void processLogic() {

    }

    /**
     * findViews must run before setupListView, which uses both views, and the observer is
     * registered last because onSessionUpdate dereferences sessionList and adapter, which exist
     * only after setupListView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews(getView());
        setupListView();
        registerObserver(true);
    }

    @Override
    public void onDestroy() {
        // Removes the listener added in onActivityCreated so session callbacks stop reaching this
        // fragment once it is destroyed.
        registerObserver(false);
        super.onDestroy();
    }

    @Override
    public String getPageID() {
        return null;
    }

    private void findViews(View view) {
        sessionListView = (ListView) view.findViewById(R.id.ysf_session_list_view);
        blankView = (BlankView) view.findViewById(R.id.blankView);
        // The empty-state image and text are set once here; later code only toggles visibility
        // between this view and the list.
        blankView.setBlankImageAndText(R.string.icon_empty_email, R.string.no_news_session);
    }

    private void setupListView() {
        // The cache key ends with the current person ID, so each person has their own merchant
        // list; if that JSON is empty, mMProduct4QyList stays null and the else branch below
        // deletes every session.
        List<Session> lists = POPManager.getSessionList();
        List<MProduct4Qy> mMProduct4QyList = null;
        String json = CacheAppData.read(getActivity(), "mMProduct4QyListJson" + DJCacheUtil.readPersonID());
        if (StringUtil.isNotEmpty(json)) {
            mMProduct4QyList = JSONUtil.parseJSON(json,
                    new TypeToken<List<MProduct4Qy>>() {
                    }.getType());
        }
        // 删除不在商户列表中的会话
        if (lists != null) {
            if (mMProduct4QyList != null) {
                // A session survives if any merchant has a non-empty id equal to its contact id,
                // or any merchant has an empty id while the contact id is "-1". Example: merchants
                // "A" and "" with sessions "A", "B", "-1" deletes only "B".
                for (int i = 0; i < lists.size(); i++) {
                    String shopId = lists.get(i).getContactId();
                    boolean isClear = true;
                    for (int j = 0; j < mMProduct4QyList.size(); j++) {
                        if (StringUtil.isNotEmpty(mMProduct4QyList.get(j).getQyMerchantId()) && mMProduct4QyList.get(j).getQyMerchantId().equals(shopId)) {
                            isClear = false;
                        } else if (StringUtil.isEmpty(mMProduct4QyList.get(j).getQyMerchantId()) && "-1".equals(shopId)) {
                            isClear = false;
                        }
                    }
                    if (isClear) {
                        POPManager.deleteSession(shopId, false);
                    }
                }
            } else {
                for (int i = 0; i < lists.size(); i++) {
                    POPManager.deleteSession(lists.get(i).getContactId(), false);
                }
            }
        }


        // Read again after the deletions so the list reflects them; this instance is the one the
        // adapter and the listener callbacks edit afterwards.
        sessionList = POPManager.getSessionList();

//        商户会话列表为空时,客服也一直显示
        if(mMProduct4QyList != null && mMProduct4QyList.size() ==1 && StringUtil.isEmpty(mMProduct4QyList.get(0).getQyMerchantId()) && sessionList.size() == 0){
            Session mSession = new Session() {

                @Override

                public String getContactId() {

                    return "-1";

                }

                @Override

                public SessionStatusEnum getSessionStatus() {

                    return null;

                }

                @Override

                public MsgStatusEnum getMsgStatus() {

                    return null;

                }

                @Override

                public int getUnreadCount() {

                    return 0;

                }

                @Override

                public String getContent() {

                    return "";

                }

                @Override

                public long getTime() {

                    // The time is read on each call, so the placeholder always looks like the
                    // newest session when sorted.
                    return System.currentTimeMillis();

                }

            };
            sessionList.add(mSession);
        }

        // Chooses between the list and the empty-state view by whether any session, placeholder
        // included, remains.
        if (sessionList != null && sessionList.size() > 0) {
            sessionListView.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.GONE);
        } else {
            sessionListView.setVisibility(View.GONE);
            blankView.setVisibility(View.VISIBLE);
        }

        sortSessionList(sessionList);
        adapter = new SessionListAdapter(sessionList, getActivity());
        sessionListView.setAdapter(adapter);
        sessionListView.setOnItemClickListener(this);
        // Long-press deletion is enabled unless the configured app code equals "128".
        if(!(Configuration.getAppCode(mContext,R.string.app_code).equals("128"))){
            sessionListView.setOnItemLongClickListener(this);
        }
    }

    /**
     * Passes the flag straight to POPManager: true adds this fragment as a listener, false removes
     * it.
     */
    private void registerObserver(boolean register) {
        POPManager.addOnSessionListChangedListener(this, register);
    }

    @Override
    public void onSessionUpdate(List<Session> sessionList) {
        // Merges by contact id: any existing entry with the same id is removed and the new session
        // appended, then the list is sorted again. Example: [A t=5, B t=3] updated with B t=9
        // becomes [B, A].
        for (Session s : sessionList) {
            int index = -1;
            for (int i = 0; i < this.sessionList.size(); i++) {
                if (s.getContactId().equals(this.sessionList.get(i).getContactId())) {
                    index = i;
                    break;
                }
            }

            if (index >= 0) {
                this.sessionList.remove(index);
            }

            this.sessionList.add(s);
        }

        sortSessionList(this.sessionList);
        adapter.notifyDataSetChanged();
        sessionListView.setVisibility(this.sessionList.isEmpty() ? View.GONE : View.VISIBLE);
        blankView.setVisibility(this.sessionList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSessionDelete(String sessionId) {
        // Removes only the first session with this id; breaking right after remove also stops the
        // for-each loop before it would advance over a changed list, which would throw
        // ConcurrentModificationException.
        for (Session s : this.sessionList) {
            if (s.getContactId().equals(sessionId)) {
                this.sessionList.remove(s);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private void sortSessionList(List<Session> list) {
        if (!list.isEmpty()) {
            Collections.sort(list, comp);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes sessionList directly because the adapter was built over that same list.
        final String shopId = sessionList.get(position).getContactId();
        List<MProduct4Qy> mMProduct4QyList = null;
        // The merchant cache is read again on each tap so the current person's latest list is
        // used; with no cache or no matching merchant, the tap does nothing.
        String json = CacheAppData.read(getActivity(), "mMProduct4QyListJson" + DJCacheUtil.readPersonID());
        if (StringUtil.isNotEmpty(json)) {
            mMProduct4QyList = JSONUtil.parseJSON(json,
                    new TypeToken<List<MProduct4Qy>>() {
                    }.getType());
        }
        if (mMProduct4QyList != null) {
            // The first merchant that matches wins, by the same two rules setupListView uses to
            // keep a session.
            for (int i = 0; i < mMProduct4QyList.size(); i++) {
                if (StringUtil.isNotEmpty(mMProduct4QyList.get(i).getQyMerchantId()) && mMProduct4QyList.get(i).getQyMerchantId().equals(shopId)) {
                    MProduct4Qy mMProduct4Qy = mMProduct4QyList.get(i);
                    SyQiYuManager.mSyQiYuManager.startCustomServiceChat(mMProduct4Qy, true);
                    break;

                } else if (StringUtil.isEmpty(mMProduct4QyList.get(i).getQyMerchantId()) && "-1".equals(shopId)) {
                    MProduct4Qy mMProduct4Qy = mMProduct4QyList.get(i);
                    SyQiYuManager.mSyQiYuManager.startCustomServiceChat(mMProduct4Qy, true);
                    break;
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Deletion happens only after the user confirms; cancel just dismisses the dialog.
        final String shopId = sessionList.get(position).getContactId();
        DialogUtil.showAlert(getActivity(), getActivity().getResources()
                        .getString(R.string.deleteCurrentChat), getActivity().getResources()
                        .getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {//cancelListener
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getActivity().getResources().getString(R.string.btn_submit),
                new DialogInterface.OnClickListener() {//okListener
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only POPManager is asked to delete here; the visibility check below
                        // reads sessionList as it is at that moment.
                        POPManager.deleteSession(shopId, false);
                        if (sessionList != null && sessionList.size() > 0) {
                            sessionListView.setVisibility(View.VISIBLE);
                            blankView.setVisibility(View.GONE);
                        } else {
                            sessionListView.setVisibility(View.GONE);
                            blankView.setVisibility(View.VISIBLE);
                        }
                        dialog.dismiss();
                    }
                }, false);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * 刷新消息列表
     */
    public void refreshView() {
        setupListView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Refreshes only when the fragment becomes visible, so sessions removed while it was
        // hidden disappear and new ones show.
        if (!hidden) {
            refreshView();
        }
        super.onHiddenChanged(hidden);
    }

}
