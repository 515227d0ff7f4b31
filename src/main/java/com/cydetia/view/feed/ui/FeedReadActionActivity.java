/*
 * Lists the people who have read one feed item, 20 per page, fetched through FeedActionService.
 * The feed arrives as the "feed" serializable extra, and its stored read count titles the screen
 * until a page reports the server total. loadPersonList serves the first load, reloads from the
 * hint view and load-more. On success it merges the page, sets whether load-more is allowed and,
 * when the server total differs from the stored count, retitles, broadcasts the updated feed and
 * saves it through the feed service. On an error the list is replaced by an error hint.
 */
package com.cydetia.view.feed.ui;

import android.content.Intent;
import android.view.View;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.esn.model.common.MPageObject;
import com.cydetia.mobile.esn.model.feed.MActionPerson;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.feed.adapter.PraisePersonListAdapter;
import com.cydetia.view.feed.service.FeedActionService;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.listener.ReloadListener;
import com.cydetia.view.other.view.HintView;
import com.cydetia.view.other.widget.MUListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FeedReadActionActivity extends BaseTopActivity {
    /**
     * 已读人员列表
     */
    private MUListView person_lv;
    /**
     * loadLayout reads this from the intent and at once calls getFeedID and getRead on it, so the
     * extra and its read data must be present.
     */
    private MFeed mFeed;
    private String mFeedID;
    private String mCommunityID;
    private int readCount = 0;
    /**
     * Last page requested: it starts at 1, a reload sets it back to 1, and each load-more
     * increments it before the request.
     */
    private int page = 1;

    private FeedActionService feedActionService;
    private List<MActionPerson> mPersonList;
    private PraisePersonListAdapter personListAdapter;
    private HintView hintView;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_readaction_person_list);

        mCommunityID = DJCacheUtil.readCommunityID();
        feedActionService = ServiceFactory.getFeedActionService(mContext);

        mFeed = (MFeed) getIntent().getSerializableExtra("feed");

        mFeedID = mFeed.getFeedID();
        readCount = mFeed.getRead().getCount();
        mPersonList = new ArrayList<MActionPerson>();
        personListAdapter = new PraisePersonListAdapter(mContext, mPersonList);
    }

    @Override
    protected void findView() {
        topbarView.setLeftImage(R.drawable.button_back);
        topbarView.setTitle(getResources().getString(R.string.btn_action_read) + " (" + readCount + ")");

        person_lv = (MUListView) findViewById(R.id.person_lv);
        hintView = (HintView) findViewById(R.id.hint_view);

        hintView.setReloadListener(new ReloadListener() {

            public void reloadData() {
                hintView.setState(HintView.STATE_LOADING);
                // Going back to page 1 makes onSuccess clear the old entries instead of appending
                // to them.
                page = 1;
                loadPersonList(mFeedID, mCommunityID, page, 20);
            }
        });

        person_lv.setXListViewListener(new MUListView.IXListViewListener() {
            @Override
            public void onLoadMore() {
                // The pre-increment stores the new page number in the field and sends it in the
                // same step.
                loadPersonList(mFeedID, mCommunityID, ++page, 20);
            }
        });
    }

    /**
     * The final parameter page hides the field, so the callback compares the page this request was
     * for, not a value changed by a later call.
     */
    private void loadPersonList(String feedID, String communityID, final int page, int pageSize) {
        feedActionService.getFeedReadPerson(feedID, communityID, page, pageSize, new DefaultDataCallbackHandler<Void, Void, MPageObject<MActionPerson>>(errorHandler) {
            @Override
            public void onSuccess(MPageObject<MActionPerson> actionPersons) {
                if (actionPersons != null && actionPersons.getContent() != null) {
                    // Page one (the first load or a reload) replaces what is listed.
                    if (page == 1) {
                        mPersonList.clear();
                    }
                    mPersonList.addAll(actionPersons.getContent());

                    // With totalPage 3, page 3 turns load-more off and page 2 leaves it on.
                    if (page >= actionPersons.getTotalPage()) {
                        person_lv.setPullLoadEnable(false);
                    }else {
                        person_lv.setPullLoadEnable(true);
                    }

                    resetNullNotification();
                    personListAdapter.notifyDataSetChanged();

                    Long totalNumber = actionPersons.getTotalNumber();
                    // getTotalNumber must not be null here, because it is unboxed for the
                    // comparison.
                    if (readCount != totalNumber.longValue()) {

                        topbarView.setTitle(getResources().getString(R.string.btn_action_read) + "(" + totalNumber + ")");

                        Intent msgIntent = new Intent();
                        msgIntent.setAction("feed");
                        List<String> types = new ArrayList<String>();
                        types.add("feed_read");
                        // The cast picks the Serializable overload of putExtra for the list.
                        msgIntent.putExtra("type", (Serializable) types);

                        // The count is changed on the same mFeed object that is then broadcast and
                        // passed to updateFeed, so both carry the server total.
                        mFeed.getRead().setCount(totalNumber.intValue());
                        msgIntent.putExtra("feed", mFeed);
                        mContext.sendBroadcast(msgIntent);

                        ServiceFactory.getFeedService(mContext).updateFeed(mCommunityID, mFeed);
                    }
                } else {
                    // A null page or null content turns load-more off and leaves the list and hint
                    // as they were.
                    person_lv.setPullLoadEnable(false);

                }
                super.onSuccess(actionPersons);
            }

            @Override
            public void onError(AppException error) {
                // After an error the list is hidden even if earlier pages had loaded; the reload
                // listener starts again from page 1.
                person_lv.setVisibility(View.INVISIBLE);

                hintView.setVisibility(View.VISIBLE);
                hintView.setState(HintView.STATE_ERROR);
                super.onError(error);
            }
        });
    }

    private void resetNullNotification() {
        // An empty list shows the empty hint; otherwise the list is shown and the hint is removed
        // from layout.
        if (mPersonList.size() == 0) {
            person_lv.setVisibility(View.INVISIBLE);

            hintView.setVisibility(View.VISIBLE);
            hintView.setState(HintView.STATE_EMPTY);
        } else {
            person_lv.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        topbarView.setLeftClickListener(this);
    }

    @Override
    protected void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.topbar_left:
                finish();
                break;
        }
    }

    @Override
    protected void processLogic() {
        // Load-more stays off until the first page reports that more pages exist.
        person_lv.setPullLoadEnable(false);
        person_lv.setAdapter(personListAdapter);

        loadPersonList(mFeedID, mCommunityID, page, 20);
    }

    @Override
    public String getPageID() {
        return "ReadPersonList";
    }
}
