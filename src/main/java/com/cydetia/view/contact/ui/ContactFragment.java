/*
 * Shows the community's contacts in a pull-to-refresh list with a search header row, first-letter
 * section labels on rows and a side A-Z strip for jumping. processLogic creates mCardList and an
 * adapter over that same list, then loads contacts through CommunityService. Each successful load
 * refills mCardList, puts the count in the title, calls initAtoz to reorder the list and rebuild
 * the letter-to-position map, then notifies the adapter. Pull-down refresh and onForceRefresh
 * reload with getAllUsers, and every load ends in onLoad, which stops the refresh indicators.
 * alphaIndexer is filled by initAtoz and read by LetterListViewListener to scroll the list.
 */
package com.cydetia.view.contact.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.component.imageloader.ImageLoader;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.android.tools.log.MLogger;
import com.cydetia.mobile.esn.model.personInfo.MContactPerson;
import com.cydetia.view.app.ui.ContactOnlineSearchActivity;
import com.cydetia.view.contact.service.CommunityService;
import com.cydetia.view.contact.util.ContactCacheUtil;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.adapter.MBaseAdapter;
import com.cydetia.view.main.base.BaseFragment;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.me.ui.PersonActivity;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.net.UrlUtil;
import com.cydetia.view.other.util.ArrayUtil;
import com.cydetia.view.other.util.LetterUtil;
import com.cydetia.view.other.util.Utils;
import com.cydetia.view.other.view.BlankView;
import com.cydetia.view.other.widget.AtoZSlidingView;
import com.cydetia.view.other.widget.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ContactFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private MListView contact_lv;
    /**
     * The adapter holds this same list object, so loads clear and refill it instead of replacing
     * it; a new list would leave the adapter showing the old rows.
     */
    private List<MContactPerson> mCardList;
    private MListAdapter contactAdapter;

    private BlankView contact_blankView;

    /** 首字母索引 */
    private AtoZSlidingView contact_atoz;
    /**
     * Maps a section label ("*", an upper-case letter or "#") to the list position to scroll to;
     * initAtoz clears and rebuilds it on every load.
     */
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Labels in list order, handed to the A-Z strip so it only offers sections that exist.
     */
    private String[] sections;
    /** 回退后要显示的列表位置 */
    private int curSelection;

    /**
     * Search row inside the list header; setListener registers its click, so initHeader must have
     * run first.
     */
    private RelativeLayout searchRL;

    @Override
    protected int getContentView()
    {
        return R.layout.fragment_contact;
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        // Created before any load so initAtoz and the letter listener never see a null map.
        alphaIndexer = new HashMap<String, Integer>();
    }

    @Override
    protected void findView()
    {
        // 设置标题
        setTitle(R.string.menu_contact);
        setLeftImage(R.drawable.button_back);
        contact_lv = (MListView) findViewById(R.id.contact_lv);
        // 隐藏加载更多按钮
        contact_lv.setPullLoadEnable(false);
        // 隐藏刷新时间
        contact_lv.setRefreshTimeVisiable(false);

        contact_atoz = (AtoZSlidingView) findViewById(R.id.contact_atoz);
        // 设置列表框右侧的首字母控件监听事件
        contact_atoz.setOnTouchingLetterChangedListener(new LetterListViewListener());
        contact_blankView = (BlankView) findViewById(R.id.contact_blankView);
        contact_blankView.setBlankImageAndText(R.string.icon_empty_email, R.string.no_friend_jth);

        // Needs contact_lv already found, because the header is added to it.
        initHeader();

    }

    public void initHeader()
    {
        View headView = View.inflate(mContext, R.layout.header_contact, null);
        searchRL = (RelativeLayout) headView.findViewById(R.id.searchRL);
        // A click on the header outside searchRL still reaches onClickEvent, but that only acts on
        // the searchRL and topbar_right ids.
        headView.setOnClickListener(this);

        contact_lv.addHeaderView(headView);
    }

    @Override
    protected void setListener()
    {
        // When app_code is "110" no item listener is set, so tapping a contact opens nothing.
        if (!mContext.getString(R.string.app_code).equals("110"))
        {
            contact_lv.setOnItemClickListener(this);
        }
        contact_lv.setXListViewListener(new MListView.IXListViewListener() {

            @Override
            public void onRefresh()
            {

                MLogger.onEvent(mContext, "PullDown", "Contact");
                CommunityService communityService = ServiceFactory.getCommunityService(mContext);
                // Pull-down reload; unlike the initial load and onForceRefresh, this handler gets
                // no errorHandler.
                communityService.getAllUsers(DJCacheUtil.readCommunityID(), null, new DefaultDataCallbackHandler<Void, String, List<MContactPerson>>() {
                    @Override
                    public void onSuccess(List<MContactPerson> result)
                    {
                        // A null result keeps the current list and title, but onHandleFinal still
                        // calls onLoad to stop the indicators.
                        if (result != null)
                        {
                            mCardList.clear();
                            mCardList.addAll(result);
                            setTitle(mContext.getResources().getString(R.string.title_contact_all2, mCardList.size()));
                            // initAtoz runs before notifyDataSetChanged because it reorders
                            // mCardList in place, and the adapter must redraw the reordered rows.
                            initAtoz(mCardList);
                            contactAdapter.notifyDataSetChanged();

                        }
                        super.onSuccess(result);
                    }

                    @Override
                    public void onHandleFinal()
                    {
                        onLoad();
                        super.onHandleFinal();
                    }

                    @Override
                    public void onProgressUpdate(String... values)
                    {
                        super.onProgressUpdate(values);
                    }

                });
            }

            @Override
            public void onLoadMore()
            {

            }

        });

        searchRL.setOnClickListener(this);
    }

    private void onLoad()
    {
        contact_lv.stopRefresh();
        contact_lv.stopLoadMore();
        // 显示隐藏空视图
        if (mContext.getString(R.string.company_key).equals("6816471952741844684"))
        {
            if (mCardList == null || mCardList.size() < 1)
            {
                contact_blankView.setVisibility(View.VISIBLE);
            }

            if (mCardList != null && mCardList.size() > 0)
            {
                contact_blankView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClickEvent(View v)
    {
        Intent intent = null;
        switch (v.getId())
        {
            case R.id.searchRL:
            {
                // Saved so onActivityResult can put the list back where it was after the search
                // screen closes.
                curSelection = contact_lv.getFirstVisiblePosition();
                contact_lv.setSelection(2); // 设置到在ListView的头部
                intent = new Intent(mContext, ContactSearchActivity.class);
                // Request code 4097 is what onActivityResult matches to restore curSelection.
                startActivityForResult(intent, 4097);
            }
            break;
            case R.id.topbar_right:
            {
                intent = new Intent(mContext, ContactOnlineSearchActivity.class);
                startActivity(intent);
            }
            default:
                break;
        }
    }

    @Override
    protected void processLogic()
    {
        initTitle();
        /*******************
         * Start My Contact *
         *******************/
        mCardList = new ArrayList<MContactPerson>();
        // The adapter gets the same list object the load callbacks refill.
        contactAdapter = new MListAdapter(mContext, mCardList);
        contact_lv.setAdapter(contactAdapter);

        // Shows the refresh indicator now; onLoad, called from onHandleFinal, stops it.
        contact_lv.startListViewRefresh();
        CommunityService communityService = ServiceFactory.getCommunityService(mContext);
        // The first load uses getUserFromLocalElseNet, while later reloads use getAllUsers; both
        // replace the list the same way.
        communityService.getUserFromLocalElseNet(DJCacheUtil.readCommunityID(), null, new DefaultDataCallbackHandler<Void, String, List<MContactPerson>>(errorHandler) {
            @Override
            public void onSuccess(List<MContactPerson> result)
            {
                if (result != null)
                {
                    mCardList.clear();
                    mCardList.addAll(result);
                    setTitle(mContext.getResources().getString(R.string.title_contact_all2, mCardList.size()));
                    initAtoz(mCardList);
                    contactAdapter.notifyDataSetChanged();

                }
                super.onSuccess(result);
            }

            @Override
            public void onHandleFinal()
            {
                onLoad();
                super.onHandleFinal();
            }

            @Override
            public void onProgressUpdate(String... values)
            {
                super.onProgressUpdate(values);
            }

        });
        /*******************
         * End My Contact *
         *******************/

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 4097:
            {
                // Restores the first visible position saved when the search row was tapped.
                contact_lv.setSelection(curSelection); // 设置到在ListView的原来位置
            }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /***************
     * 联系人适配器--开始
     ***************/
    private class MListAdapter extends MBaseAdapter {

        private List<MContactPerson> list;

        public MListAdapter(Context mContext, List<MContactPerson> mCardList) {
            super(mContext);
            // Keeps a reference to the fragment's list, so the fragment's clear and addAll show up
            // on the next notifyDataSetChanged.
            this.list = mCardList;
        }

        @Override
        public int getCount()
        {
            return this.list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Ids are just positions, so an id means nothing once the list is reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            MContactPerson mUser = list.get(position);
            // Views are inflated only for new rows; recycled rows reuse the ViewHolder stored in
            // the tag.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.adapter_contact_user, null);
                holder.adapter_user_name = (TextView) convertView.findViewById(io.rong.imkit.R.id.user_name);
                holder.adapter_user_msg = (TextView) convertView.findViewById(R.id.adapter_user_msg);
                holder.adapter_user_icon = (ImageView) convertView.findViewById(R.id.user_icon);
                holder.adapter_user_level = (ImageView) convertView.findViewById(R.id.adapter_user_level);
                holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            // 积分
            if (Configuration.getAppCode(mContext, R.string.app_code).equals("024"))
            {
                Integer mMemberIntegral = ContactCacheUtil.loadIntegralByPersonID(mUser.getpID());
                if (null == mMemberIntegral || mMemberIntegral == 0)
                {
                    holder.adapter_user_level.setVisibility(View.GONE);
                }
                else
                {
                    holder.adapter_user_level.setVisibility(View.VISIBLE);
                    holder.adapter_user_level.setBackgroundResource(Utils.getCrownDrawble(mMemberIntegral));
                }
            }
            // The default avatar is set on each bind, before any network avatar is requested for
            // this person.
            if (Configuration.getAppCode(mContext, R.string.app_code).equals("026"))
            {
                holder.adapter_user_icon.setImageResource(R.drawable.user_head_def_xlt);
            }
            else if (ContactFragment.this.getString(R.string.company_key).equals("6816471952741844684"))
            {
                // 头像
                holder.adapter_user_icon.setImageResource(R.drawable.user_head_def_jth);
            }
            else
            {
                // 头像
                holder.adapter_user_icon.setImageResource(R.drawable.user_head_def);
            }
            if (!StringUtil.isEmpty(mUser.getpID()))
            {
                // The avatar is requested only when the person has a non-empty id, since the URL
                // is built from it.
                ImageLoader.displayImage(UrlUtil.getPersonAvatarUrl(mUser.getpID(), "1"), holder.adapter_user_icon);
            }

            // 根据position获取拼音首字母
            String hypy = this.list.get(position).getPy();
            String currentStr = null;
            if (!StringUtil.isEmpty(hypy))
            {
                // Only the first pinyin character is used, upper-cased, as the section label.
                currentStr = hypy.substring(0, 1).toUpperCase(Locale.getDefault());
            }
            // Empty pinyin or a first character that LetterUtil does not count as a letter both
            // fall under "#", the same rule initAtoz uses, so row labels match the strip.
            if (currentStr == null || (currentStr != null && !LetterUtil.isLetter(currentStr)))
            {
                currentStr = "#";
            }

            // 上一个姓名的索引
            String previewStr = null;
            if (position - 1 >= 0)
            {
                String preHypy = this.list.get(position - 1).getPy();
                if (!StringUtil.isEmpty(preHypy))
                {
                    previewStr = preHypy.substring(0, 1).toUpperCase(Locale.getDefault());
                }
                if (previewStr == null || (previewStr != null && !LetterUtil.isLetter(previewStr)))
                {
                    previewStr = "#";
                }
            }
            else
            {
                // Seven underscores never equal a one-character label, so the first row always
                // shows its label.
                previewStr = "_______";
            }

            // A label is shown only on the first row of a run with the same initial; for initials
            // A, A, B the first and third rows show "A" and "B".
            if (!previewStr.equals(currentStr))
            {
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(currentStr);
            }
            else
            {
                holder.alpha.setVisibility(View.GONE);
            }
            // 显示姓名
            if (!StringUtil.isEmpty(mUser.getpName()))
            {
                holder.adapter_user_name.setText(mUser.getpName());
            }
            else
            {
                holder.adapter_user_name.setText("");
            }
            // 显示职位
            if (StringUtil.isEmpty(mUser.getPos()) && StringUtil.isEmpty(mUser.getCom()))
            {
                holder.adapter_user_msg.setText("");
            }
            else
            {
                // Company comes first, then two spaces, then position: company "Sales" with
                // position "Manager" gives "Sales  Manager", and a missing part leaves only the
                // other one.
                StringBuilder sb = new StringBuilder();
                if (!StringUtil.isEmpty(mUser.getCom()))
                {
                    sb.append(mUser.getCom());
                }
                if (!StringUtil.isEmpty(mUser.getPos()))
                {
                    if (!StringUtil.isEmpty(mUser.getCom()))
                    {
                        sb.append("  " + mUser.getPos());
                    }
                    else
                    {
                        sb.append(mUser.getPos());
                    }
                }
                holder.adapter_user_msg.setText(sb.toString());

            }
            return convertView;
        }

        private class ViewHolder {
            TextView adapter_user_name;
            TextView adapter_user_msg;
            ImageView adapter_user_icon;
            ImageView adapter_user_level;
            TextView alpha;
        }

    }

    /*******************
     * 联系人适配器--结束 *************
     */

    private class LetterListViewListener implements AtoZSlidingView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s)
        {
            // Only the first character of the touched label is looked up; labels with no map entry
            // leave the list where it is.
            Integer position = alphaIndexer.get(s.substring(0, 1));
            if (position != null)
            {
                contact_lv.setSelection(position);
            }
        }
    }

    /**
     * Reorders the given list in place and rebuilds alphaIndexer and sections from it; callers
     * pass mCardList, so the adapter sees the new order. Sections follow the list's existing order
     * and only change where neighbouring rows differ. For rows with pinyin "an", "bo", "bai" and
     * "" after the first loop, the map becomes *=0, A=2, B=3, #=5 and the strip shows *, A, B, #.
     */
    public void initAtoz(List<MContactPerson> list)
    {
        alphaIndexer.clear();
        // "*" always points to position 0, the very top of the list above the contacts.
        alphaIndexer.put("*", 0);
        List<String> sel = new ArrayList<String>();
        List<MContactPerson> tempList = new ArrayList<MContactPerson>();
        sel.add("*");
        // 拼音为空或非字母开头的联系人移到列表末尾
        for (int i = 0; i < list.size() ; i++)
        {
            String hypy = list.get(i).getPy();
            // These rows are moved to the end in their original relative order; i-- makes the loop
            // check the element that shifted into slot i after the removal.
            if (StringUtil.isEmpty(hypy) || ( StringUtil.isNotEmpty(hypy) && !LetterUtil.isLetter(hypy)) )
            {
                tempList.add(list.get(i));
                list.remove(i);
                i--;
            }
        }
        list.addAll(tempList);
        String currentStr = "*";
        String previewStr = "_______";
        for (int i = 0; i < list.size(); i++)
        {
            // 当前首字母
            String hypy = list.get(i).getPy();
            // Empty pinyin starts from nothing, so it goes under "#" like in the list rows.
            currentStr = null;
            if (!StringUtil.isEmpty(hypy))
            {
                currentStr = hypy.substring(0, 1).toUpperCase(Locale.getDefault());
            }
            if (currentStr == null || (currentStr != null && !LetterUtil.isLetter(currentStr)))
            {
                currentStr = "#";
            }
            // A new section starts only where a row's label differs from the row before it.
            if (!previewStr.equals(currentStr))
            {
                // Row i is stored as position i + 2, the same offset onItemClick assumes when it
                // ignores positions below 2.
                alphaIndexer.put(currentStr, i + 2);
                sel.add(currentStr);
            }
            previewStr = currentStr;
        }
        sections = ArrayUtil.listToArray(sel);
        // The strip gets the rebuilt labels after every load, so it never offers letters from an
        // older list.
        contact_atoz.setB(sections);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions below 2 are header rows, not contacts; parent.getItemAtPosition handles the
        // offset into the adapter.
        if (position >= 2)
        {
            MContactPerson personCard = (MContactPerson) parent.getItemAtPosition(position);
            Intent intent = new Intent(mContext, PersonActivity.class);
            intent.putExtra("personID", personCard.getpID());
            intent.putExtra("pName", personCard.getpName());
            mActivity.startActivity(intent);
        }
    }

    public void initTitle()
    {
        // The setting is stored per community and read with a default of 3, so when nothing is
        // stored the add-friend button appears unless app_code is "110".
        int contactSetType = DJCacheUtil.readInt(mContext, "ContactSetType_" + DJCacheUtil.readCommunityID(), 3);
        if (contactSetType == 3 && !mContext.getString(R.string.app_code).equals("110"))
        {
            mActivity.setRightTV(mContext.getResources().getString(R.string.add_for_friend));
            // The right button click is routed to onClickEvent under the topbar_right id, which
            // opens the online contact search.
            mActivity.setRightClickListener(this);
        }
    }

    @Override
    public void onForceRefresh()
    {
        CommunityService communityService = ServiceFactory.getCommunityService(mContext);
        // Forced reload with getAllUsers; its callbacks replace the list and stop the indicators
        // just like the pull-down refresh.
        communityService.getAllUsers(DJCacheUtil.readCommunityID(), null, new DefaultDataCallbackHandler<Void, String, List<MContactPerson>>(errorHandler) {
            @Override
            public void onSuccess(List<MContactPerson> result)
            {
                if (result != null)
                {
                    mCardList.clear();
                    mCardList.addAll(result);
                    setTitle(mContext.getResources().getString(R.string.title_contact_all2, mCardList.size()));
                    initAtoz(mCardList);
                    contactAdapter.notifyDataSetChanged();

                }
                super.onSuccess(result);
            }

            @Override
            public void onHandleFinal()
            {
                onLoad();
                super.onHandleFinal();
            }

            @Override
            public void onProgressUpdate(String... values)
            {
                super.onProgressUpdate(values);
            }

        });
        // The base class's forced refresh runs after the reload is only started, not after it
        // finishes.
        super.onForceRefresh();
    }


    @Override
    public String getPageID()
    {
        // Fixed page id returned to BaseFragment for this screen.
        return "Contact";
    }

}
