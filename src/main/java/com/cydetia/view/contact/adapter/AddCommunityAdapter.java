/*
 * Backs a list of communities the user can join: each row shows a logo, a name, an optional
 * description and a join-state area whose look and click handling follow the community's status.
 * Tapping the join area calls onClickAddCommunity, which either sends the user to log in or asks
 * CommunityService to join and then reacts to the reply. Tapping the whole row instead reports the
 * community to the OnAddCommunityListener, joins it, or opens a web form, depending on the app
 * code and the community's flags. The join reply writes the new status into the MCommunity object
 * held in the list, and row views are changed only while their ViewHolder still points at that
 * object.
 */
package com.cydetia.view.contact.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.activity.BaseActivity;
import com.cydetia.mobile.android.framework.component.imageloader.ImageLoader;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.esn.model.community.MCommunity;
import com.cydetia.mobile.esn.model.community.MCommunityInfo;
import com.cydetia.view.contact.service.CommunityService;
import com.cydetia.view.htcd.R;
import com.cydetia.view.login.ui.LoginActivity;
import com.cydetia.view.main.adapter.MBaseAdapter;
import com.cydetia.view.main.base.CydetiaBaseActivity;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.main.ui.MainActivity;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.net.UrlUtil;
import com.cydetia.view.other.component.skin.ThemeEngine;
import com.cydetia.view.other.component.webview.ui.WebActivity;
import com.cydetia.view.other.util.DJToastUtil;
import com.cydetia.view.other.util.Utils;
import com.cydetia.view.other.widget.IconView;

import java.util.List;

public class AddCommunityAdapter extends MBaseAdapter {
    /**
     * The caller's list is kept by reference and read on every getCount, getItem and getView call;
     * the join callback changes status on the MCommunity objects inside it in place.
     */
    private List<MCommunity>    mCommunityList;
    /**
     * May be null, in which case tapping a row does nothing and a successful join only updates the
     * row.
     */
    private OnAddCommunityListener listener;
    private String callActivityName;

    /**
     * Stores the arguments as given, with no null checks; a null communityList makes getCount
     * throw.
     */
    public AddCommunityAdapter(Context context, List<MCommunity> communityList, String callActivityName,
            OnAddCommunityListener listener) {
        super(context);
        this.mCommunityList = communityList;
        this.listener = listener;
        this.callActivityName = callActivityName;
    }

    @Override
    public int getCount() {
        // The row count is the list's current size, so a list the caller has changed is picked up
        // the next time the view asks.
        return mCommunityList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommunityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the row position, so it does not follow a community when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final because the click listeners below capture both the community and its
        // holder.
        final MCommunity community = mCommunityList.get(position);
        final ViewHolder holder;
        // Views are inflated and looked up once per new row and then reused through the tag; every
        // field set below must be reset on each call, because a recycled row still carries the
        // previous community's state.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.adapter_add_community, null);
            holder.community_icon = (ImageView) convertView.findViewById(R.id.community_icon);
            holder.community_name = (TextView) convertView.findViewById(R.id.community_name);
            holder.community_state_ll = (LinearLayout) convertView.findViewById(R.id.community_state_ll);
            holder.community_state = (IconView) convertView.findViewById(R.id.community_state);
            holder.community_state_tv = (TextView) convertView.findViewById(R.id.community_state_tv);
            holder.community_desc = (TextView) convertView.findViewById(R.id.community_desc);
            holder.community_membership = (TextView) convertView.findViewById(R.id.community_membership);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A join answer updates the holder only while it still shows the community it was sent for.
        holder.community = community;
        // 由于加圈展示不需要显示圈子人数，因此设置gone
        holder.community_membership.setVisibility(View.GONE);
        holder.community_name.setText(StringUtil.filterNull(community.getcName()));
        // The default logo is set first so a recycled row never keeps the previous community's
        // image when this one has no logo, or while a remote image loads.
        holder.community_icon.setImageResource(R.drawable.community_logo_def);
        // Image source order: the logo URL if present, else an avatar URL built from the community
        // ID, else the default logo stays.
        if (!StringUtil.isEmpty(community.getLogoUrl())) {
            ImageLoader.displayImage(community.getLogoUrl(), holder.community_icon);
        }
        else if (!StringUtil.isEmpty(community.getcID())) {
            ImageLoader.displayImage(UrlUtil.getCommunityAvatarUrl(community.getcID(), "1"), holder.community_icon);
        }
        // The description is hidden when empty, which also clears text left over from a recycled
        // row.
        if (!StringUtil.isEmpty(community.getDesc())) {
            holder.community_desc.setVisibility(View.VISIBLE);
            holder.community_desc.setText(community.getDesc());
        }
        else {
            holder.community_desc.setVisibility(View.GONE);
        }
        // A null membership shows the label followed by 0; for example, a label "Members: "
        // becomes "Members: 0".
        if (community.getMembership() != null) {
            holder.community_membership.setText(mContext.getResources().getString(R.string.text_community_member)
                    + community.getMembership());
        }
        else {
            holder.community_membership.setText(mContext.getResources().getString(R.string.text_community_member) + 0);
        }
        // Both state views are made visible again here because the final else branch below hides
        // the state area, and a recycled row may still be hidden.
        holder.community_state.setVisibility(View.VISIBLE);
        holder.community_state_ll.setVisibility(View.VISIBLE);
        // Status 0 shows the joined look, 1 shows a clickable join button, 2 shows the reviewing
        // look, and null or any other value hides the state area. Each non-clickable state clears
        // the click listener so a recycled row that was joinable does not keep a join handler for
        // another community.
        if (community.getStatus() != null && community.getStatus() == 0) {
            holder.community_state_tv.setText(mContext.getResources().getString(R.string.btn_joined));
            holder.community_state_tv.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            holder.community_state.setText(mContext.getResources().getIdentifier("icon_attent_yes", "string",
                    mContext.getPackageName()));
            holder.community_state.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            holder.community_state_ll.setOnClickListener(null);
        }
        else if (community.getStatus() != null && community.getStatus() == 1) {
            holder.community_state.setText(mContext.getResources().getIdentifier("icon_attent_no", "string",
                    mContext.getPackageName()));
            // The join colour comes from the current theme's "titleColor", with topbar_blue as the
            // fallback.
            holder.community_state.setTextColor(ThemeEngine.getInstance().getColor("titleColor",R.color.topbar_blue));
            holder.community_state_tv.setText(mContext.getResources().getString(R.string.btn_join));
            holder.community_state_tv.setTextColor(ThemeEngine.getInstance().getColor("titleColor",R.color.topbar_blue));
            // Only the join area starts a join; the row click below has its own path that may also
            // call onClickAddCommunity.
            holder.community_state_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onClickAddCommunity(community, holder);
                }
            });
        }
        else if (community.getStatus() != null && community.getStatus() == 2) {
            holder.community_state.setText(mContext.getResources().getIdentifier("icon_exclamatory", "string",
                    mContext.getPackageName()));
            holder.community_state.setTextColor(mContext.getResources().getColor(R.color.color_ffa414));
            holder.community_state_tv.setText(mContext.getResources().getString(R.string.processing_reviewing));
            holder.community_state_tv.setTextColor(mContext.getResources().getColor(R.color.color_ffa414));
            holder.community_state_ll.setOnClickListener(null);
        }
        else {
            holder.community_state_ll.setVisibility(View.GONE);
        }

        // A new listener is set on each bind so the row always acts on the community it currently
        // shows, not the one it was created for.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    // For any app code other than these two values the tap only reports the
                    // community to the listener, with no join request and no form.
                    if (!Configuration.getAppCode(mContext, R.string.app_code).equals("026")
                            && !Configuration.getAppCode(mContext, R.string.app_code).equals("001")) {
                        listener.onAddSuccess(community.getcID(), community.getcName(), community.getShortChain());
                        return;
                    }

                    // A joinable community is joined here just as if the join area had been
                    // tapped.
                    if (community.getStatus() != null && community.getStatus() == 1) {
                        onClickAddCommunity(community, holder);
                    }
                    else {
                        // For other statuses, a community flagged with 1 for info collection opens
                        // a web form, and any other value reports the community to the listener at
                        // once.
                        if (community.getIsColInfo() != null && community.getIsColInfo() == 1) {
                            // 该圈子需要填写表格
                            Intent collectIntent = new Intent(mContext, WebActivity.class);
                            collectIntent.putExtra("category", 22);

                            // With the force-redirect flag set to 1 the form is opened with back
                            // navigation blocked and skipping turned off; otherwise skipping is
                            // allowed.
                            if (community.getIsForceRedirect() != null && community.getIsForceRedirect() == 1) {
                                collectIntent.putExtra("modifyGoBackKey", true);
                                collectIntent.putExtra("prohibitGoBack", true);
                                collectIntent.putExtra("canSkip", false);
                            }
                            else {
                                collectIntent.putExtra("canSkip", true);
                            }
                            // The form URL is built from the community by Utils; the whole
                            // MCommunity is also passed so the web page can use it.
                            collectIntent.putExtra("web_url", Utils.getAddClectFormUrl(mContext, community));

                            collectIntent.putExtra("community", community);
                            // The form is started for a result with request code 1001 on the
                            // Context cast to Activity, so its outcome goes to the hosting
                            // activity's onActivityResult and not to this adapter.
                            collectIntent.putExtra("title", community.getcName());
                            ((Activity) mContext).startActivityForResult(collectIntent, 1001);
                        }
                        else {
                            // 该圈子不需要填写表格
                            listener.onAddSuccess(community.getcID(), community.getcName(), community.getShortChain());
                        }
                    }
                }
            }
        });
        // The same view is returned whether it was inflated or recycled; the list view owns it
        // after this.
        return convertView;
    }

    /**
     * Shows an error toast with the prompt_error image; a null message shows nothing.
     */
    protected void showErrorToast(String errorMsg) {
        if (errorMsg != null) {
            DJToastUtil.showImageToast(mContext, errorMsg, R.drawable.prompt_error, 0);
        }
    }

    /**
     * Holds one row's looked-up views so getView avoids repeated findViewById calls, plus the
     * community the row is currently bound to.
     */
    private class ViewHolder {

        ImageView    community_icon;
        TextView     community_name;
        LinearLayout community_state_ll;
        IconView     community_state;
        TextView     community_state_tv;
        TextView     community_desc;
        TextView     community_membership;
        /**
         * Set on every bind and compared by reference in the join callback; a different or newer
         * object means the row has been reused and must not be updated.
         */
        MCommunity   community;
    }

    /**
     * Receives the chosen or joined community; the third argument is always the community's short
     * chain.
     */
    public interface OnAddCommunityListener {

        public void onAddSuccess(String communityID, String communityName, String weChatUrl);
    }

    /**
     * Joins the community for the logged-in person, or sends the user to log in first. The result
     * updates the given holder's views while the holder still shows this community.
     */
    private void onClickAddCommunity(final MCommunity community, final ViewHolder holder) {
        // 如果没登录过，则去登录
        if (DJCacheUtil.readToken() == null) {
            // With no stored token, no join request is sent; the login screen is given the
            // community ID and a needAdd flag instead.
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("communityID", community.getcID());
            intent.putExtra("needAdd", true);
            mContext.startActivity(intent);
        }
        else {
            // The adapter must be built with a BaseActivity context. The same context is also cast
            // to Activity and CydetiaBaseActivity in this class, and any other context type fails
            // here with a ClassCastException.
            final BaseActivity activity = ((BaseActivity) mContext);
            // A progress prompt is shown before the request is sent; the callback below does not
            // close it itself.
            activity.progressShow(mContext.getResources().getString(R.string.processing_joining), false);

            CommunityService communityService = ServiceFactory.getCommunityService(mContext);
            // The join request uses the cached person ID and this community's ID, and failures go
            // to BaseActivity's shared error handler.
            communityService.joinCommunity(DJCacheUtil.readPersonID(), community.getcID(),
                    new DefaultDataCallbackHandler<Void, Void, MCommunityInfo>(BaseActivity.errorHandler) {

                        @Override
                        public void onSuccess(MCommunityInfo model) {
                            // A null reply skips every branch and only reaches super.onSuccess at
                            // the end.
                            if (model != null) {
                                // Integer.valueOf(n).equals(...) is false for a null fail tag and
                                // avoids unboxing it, so a reply with no tag falls through to the
                                // final else branch.
                                if (Integer.valueOf(1).equals(model.getFailTag())) {
                                    ((CydetiaBaseActivity) mContext).showConfirmPrompt(null,
                                            mContext.getResources().getString(R.string.text_join_full), null, null,
                                            mContext.getResources().getString(R.string.btn_submit),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // On confirm the community ID, name and short chain
                                                    // are cached before MainActivity is opened; the same
                                                    // three keys are written in each of the prompts
                                                    // below.
                                                    DJCacheUtil.keepCommunityID(community.getcID());
                                                    DJCacheUtil.keep("communityName", community.getcName());
                                                    DJCacheUtil.keep("communityShortChain",
                                                            community.getShortChain());
                                                    Intent intentMain = new Intent(mContext, MainActivity.class);
                                                    mContext.startActivity(intentMain);
                                                }
                                            });
                                }
                                else if (Integer.valueOf(6).equals(model.getFailTag())) {
                                    // Before the form opens, the community's filled flag is cached
                                    // under the ID plus "filledcol"; for an ID "42" the key is
                                    // "42filledcol".
                                    if (community.getIsFilledCol() != null) {
                                        DJCacheUtil.keepInt(mContext, community.getcID() + "filledcol",
                                                community.getIsFilledCol());
                                    }
                                    // 打开填表页面
                                    Intent collectIntent = new Intent(mContext, WebActivity.class);
                                    collectIntent.putExtra("category", 22);
                                    // Skipping is always off on this path, unlike the row-click
                                    // form; only back navigation depends on the force-redirect
                                    // flag.
                                    collectIntent.putExtra("canSkip", false);
                                    // 该圈子为强制填表圈子
                                    if (model.getCommunity().getIsForceRedirect() != null
                                            && model.getCommunity().getIsForceRedirect() == 1) {
                                        collectIntent.putExtra("modifyGoBackKey", true);
                                        collectIntent.putExtra("prohibitGoBack", true);
                                    }
                                    collectIntent.putExtra("web_url", Utils.getAddClectFormUrl(mContext,
                                            community));

                                    collectIntent.putExtra("community", community);
                                    collectIntent.putExtra("title", community.getcName());
                                    // Started on the BaseActivity reference with request code
                                    // 1001, the same code the row-click form uses.
                                    activity.startActivityForResult(collectIntent, 1001);
                                }
                                else if (Integer.valueOf(2).equals(model.getFailTag())) {
                                    // The status is written to the shared object before the holder
                                    // check, so a reused row still shows reviewing when this
                                    // community is bound again.
                                    community.setStatus(2);
                                    // The view changes mirror getView's status 2 branch and run
                                    // only if the row still shows this community.
                                    if (holder.community == community) {
                                        holder.community_state.setText(mContext.getResources().getIdentifier(
                                                "icon_exclamatory", "string", mContext.getPackageName()));
                                        holder.community_state.setTextColor(mContext.getResources().getColor(
                                                R.color.color_ffa414));
                                        holder.community_state_tv.setText(mContext.getResources().getString(
                                                R.string.processing_reviewing));
                                        holder.community_state_tv.setTextColor(mContext.getResources().getColor(
                                                R.color.color_ffa414));
                                        holder.community_state_ll.setOnClickListener(null);
                                    }

                                    // Unlike the full-community prompt, this one has a title and
                                    // is shown through the BaseActivity reference.
                                    activity.showConfirmPrompt(
                                            mContext.getResources().getString(R.string.processing_join_auditing),
                                            mContext.getResources().getString(R.string.qrcode_by_audit), null, null,
                                            mContext.getResources().getString(R.string.btn_submit),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    DJCacheUtil.keepCommunityID(community.getcID());
                                                    DJCacheUtil.keep("communityName", community.getcName());
                                                    DJCacheUtil.keep("communityShortChain",
                                                            community.getShortChain());
                                                    Intent intentMain = new Intent(mContext, MainActivity.class);
                                                    mContext.startActivity(intentMain);
                                                }
                                            });
                                }
                                else {
                                    // 更好加圈之后的UI状况
                                    MCommunity communityReturn = model.getCommunity();
                                    // A reply with no community leaves the status and the row
                                    // unchanged.
                                    if (communityReturn != null) {
                                        // Copying the returned status, even a null one, makes the
                                        // next getView draw this community from the server's view
                                        // of it.
                                        community.setStatus(communityReturn.getStatus());
                                        if (communityReturn.getStatus() != null && communityReturn.getStatus() == 0) {
                                            // 加圈成功
                                            if (holder.community == community) {
                                                holder.community_state_tv.setText(mContext.getResources().getString(
                                                        R.string.btn_joined));
                                                holder.community_state_tv.setTextColor(mContext.getResources().getColor(
                                                        R.color.color_999999));
                                                holder.community_state
                                                        .setText(mContext.getResources().getIdentifier("icon_attent_yes",
                                                                "string", mContext.getPackageName()));
                                                holder.community_state.setTextColor(mContext.getResources().getColor(
                                                        R.color.color_999999));
                                                holder.community_state_ll.setOnClickListener(null);
                                            }
                                            // The listener is told only after a confirmed join
                                            // (status 0), not when the join goes to review.
                                            if (listener != null) {
                                                listener.onAddSuccess(community.getcID(), community.getcName(),
                                                        community.getShortChain());
                                            }
                                            // The hasCommunity flag is written only once, when it
                                            // is not already true.
                                            if (!DJCacheUtil.readBoolean(mContext, "hasCommunity", false)) {
                                                DJCacheUtil.keepBoolean(mContext, "hasCommunity", true);
                                            }
                                        }
                                        else if (communityReturn.getStatus() != null && 2 == communityReturn.getStatus()) {
                                            // This status 2 branch repeats the fail-tag-2
                                            // handling, minus the status write already done above.
                                            if (holder.community == community) {
                                                holder.community_state.setText(mContext.getResources().getIdentifier(
                                                        "icon_exclamatory", "string", mContext.getPackageName()));
                                                holder.community_state.setTextColor(mContext.getResources().getColor(
                                                        R.color.color_ffa414));
                                                holder.community_state_tv.setText(mContext.getResources().getString(
                                                        R.string.processing_reviewing));
                                                holder.community_state_tv.setTextColor(mContext.getResources().getColor(
                                                        R.color.color_ffa414));
                                                holder.community_state_ll.setOnClickListener(null);
                                            }

                                            activity.showConfirmPrompt(
                                                    mContext.getResources().getString(R.string.processing_join_auditing),
                                                    mContext.getResources().getString(R.string.qrcode_by_audit), null,
                                                    null, mContext.getResources().getString(R.string.btn_submit),
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            DJCacheUtil.keepCommunityID(community.getcID());
                                                            DJCacheUtil.keep("communityName", community.getcName());
                                                            DJCacheUtil.keep("communityShortChain",
                                                                    community.getShortChain());
                                                            Intent intentMain = new Intent(mContext, MainActivity.class);
                                                            mContext.startActivity(intentMain);
                                                        }
                                                    });
                                        }
                                        else if (holder.community == community) {
                                            holder.community_state.setText(mContext.getResources().getIdentifier(
                                                    "icon_attent_no", "string", mContext.getPackageName()));
                                            // These colours come from resources directly, not from
                                            // the theme engine that getView uses for the same
                                            // look.
                                            holder.community_state.setTextColor(mContext.getResources().getColor(
                                                    R.color.topbar_blue));
                                            holder.community_state_tv.setText(mContext.getResources().getString(
                                                    R.string.btn_join));
                                            holder.community_state_tv.setTextColor(mContext.getResources().getColor(
                                                    R.color.topbar_blue));
                                        }
                                    }

                                }

                            }

                            // The base handler runs after every branch, including for a null
                            // reply.
                            super.onSuccess(model);
                        }
                    });
        }
    }
}
