/*
 * Turns stored notification records into list rows and deletes a record when its row is clicked.
 * getView parses each bean's JSON into a notification model, then picks a row builder on
 * NotificationSetupUtils by notification type and subtype. It hands each row a NotificationClick
 * bound to that bean and to the shared list. On click, the handler may open WebActivity, either
 * with a URL from the comment's extension data or with a URL given at construction. It then
 * deletes the record through NotificationDao, removes it from the list, refreshes the adapter and
 * sends a broadcast. The adapter and every click handler hold the same list, so a removal changes
 * getCount at the next refresh.
 */
package com.cydetia.view.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.tools.log.Logger;
import com.cydetia.mobile.esn.model.comment.MComment;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.mobile.esn.model.notification.MInviteNotification;
import com.cydetia.mobile.esn.model.notification.MNotification;
import com.cydetia.view.feed.model.ServiceReceipt;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.model.NotificationBean;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.main.util.NotificationSetupUtils;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.webview.ui.WebActivity;
import com.cydetia.view.other.db.NotificationDao;

import java.util.List;
import java.util.Map;

public class NotificationRecentAdapter extends MBaseAdapter {

    /**
     * The adapter keeps the reference the caller passes and never copies it; click handlers remove
     * from this same list, so outside changes to it show up here too.
     */
    private List<NotificationBean> notificationBeanList;

    public NotificationRecentAdapter(Context mContext, List<NotificationBean> notificationBeanList) {
        super(mContext);
        this.notificationBeanList = notificationBeanList;
    }

    @Override
    public int getCount() {
        return notificationBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable across removals.
        return position;
    }

    /**
     * Picks the row layout from the bean's outer type, then from the parsed notification's type
     * and subtype. Every branch passes the recycled convertView to a NotificationSetupUtils
     * builder and returns whatever view that builder gives back.
     */
    @SuppressWarnings("unused")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NotificationBean notificationBean = notificationBeanList.get(position);
        // A fresh builder is made on every call and holds only the context passed here.
        NotificationSetupUtils notificationFactory = new NotificationSetupUtils(mContext);

        // Types 0 and 1 build their own rows. Any other type gets the default row.
        switch (notificationBean.notificationType) {

            case 0:
                // Outer type 0 holds an MNotification as JSON; outer type 1 below uses a different
                // model.
                MNotification notification = JSONUtil.parseJSON(notificationBean.notificationJson, MNotification.class);
                // A null notification type gets the default row, as an unknown type does.
                if (notification.getNotificationType() != null) {
                    // Debug log of the subtype before any branching, including when it is null.
                    Logger.D("djsq","SubNotificationType ===================== " + notification.getSubNotificationType());
                    if (notification.getNotificationType().intValue() == 1) {

                        // 小区公告、活动公告 or 用户自定义马甲公告
                        if (notification.getSubNotificationType() == null
                                || notification.getSubNotificationType().intValue() == 26
                                || notification.getSubNotificationType().intValue() == 30
                        ) {

                            // A null subtype reaches this builder unchanged, so setupSystem must
                            // accept null as well as 26 and 30.
                            convertView = notificationFactory.setupSystem(convertView, notification.getSubNotificationType(), notification
                                    .getNotificationTime(), notification.getNotificationContent(),
                                    new NotificationClick(mContext, notificationBean, notificationBeanList));

                        } else if (notification.getSubNotificationType().intValue() == 27
                                || notification.getSubNotificationType().intValue() == 28
                                || notification.getSubNotificationType().intValue() == 29
                                || notification.getSubNotificationType().intValue() == 31
                                || notification.getSubNotificationType().intValue() == 32
                                || notification.getSubNotificationType().intValue() == 37) {
                            // 服务收据
                            ServiceReceipt serviceReceipt = null;
                            // The content is parsed as a receipt only when it is not blank;
                            // otherwise setupServiceReceipts gets a null receipt.
                            if (!StringUtil.isBlank(notification.getNotificationContent())) {

                                serviceReceipt = JSONUtil.parseJSON(notification.getNotificationContent(), ServiceReceipt.class);
                            }
                            // Blank content still gives the receipt row, without a text.
                            convertView = notificationFactory.setupServiceReceipts(convertView, serviceReceipt, notification, new NotificationClick(mContext,
                                    notificationBean, notificationBeanList));
                        } else if (notification.getSubNotificationType().intValue() == 33) {
                            // Unlike the receipt subtypes above, this branch parses the content
                            // without a blank check.
                            ServiceReceipt serviceReceipt = JSONUtil.parseJSON(notification.getNotificationContent(), ServiceReceipt.class);
                            convertView = notificationFactory.setupSystemReceiptsLouder(convertView, serviceReceipt, notification, new NotificationClick(mContext,
                                    notificationBean, notificationBeanList));
                        } else if (notification.getSubNotificationType().intValue() == 34
                                || notification.getSubNotificationType().intValue() == 65
                                || notification.getSubNotificationType().intValue() == 66
                                || notification.getSubNotificationType().intValue() == 67
                                || notification.getSubNotificationType().intValue() == 69) {
                            ServiceReceipt serviceReceipt;
                            // Subtype 67 carries plain text, so the text is wrapped in a new
                            // receipt instead of being parsed as JSON; the other subtypes of this
                            // group parse the content.
                            if (notification.getSubNotificationType().intValue() == 67) {
                                // 内容为纯文本，不是 JSON
                                serviceReceipt = new ServiceReceipt();
                                serviceReceipt.setContent(notification.getNotificationContent());
                            } else {
                                serviceReceipt = JSONUtil.parseJSON(notification.getNotificationContent(), ServiceReceipt.class);
                            }
                            // Subtypes 34, 65, 66, 67 and 69 all share the head layout.
                            convertView = notificationFactory.setupServiceReceiptsHead(convertView, serviceReceipt, notification, new NotificationClick(mContext,
                                    notificationBean, notificationBeanList));
                        } else if (notification.getSubNotificationType().intValue() == 35
                                || notification.getSubNotificationType().intValue() == 36
                                || notification.getSubNotificationType().intValue() == 68
                                || notification.getSubNotificationType().intValue() == 74) {
                            // As with the receipt subtypes, blank content gives the row without a
                            // text.
                            convertView = notificationFactory.setupSystemReceipts(convertView,
                                    StringUtil.isBlank(notification.getNotificationContent()) ? null : notification.getNotificationContent(), notification,
                                    new NotificationClick(mContext, notificationBean,
                                            notificationBeanList));
                        } else if (notification.getSubNotificationType().intValue() == 60
                                || notification.getSubNotificationType().intValue() == 61
                                || notification.getSubNotificationType().intValue() == 62
                                || notification.getSubNotificationType().intValue() == 63
                                || notification.getSubNotificationType().intValue() == 64
                                || notification.getSubNotificationType().intValue() == 73) {
                            // Subtypes 60 to 64 and 73 share the payment layout and all parse the
                            // content as a receipt.
                            ServiceReceipt serviceReceipt = JSONUtil.parseJSON(notification.getNotificationContent(), ServiceReceipt.class);
                            convertView = notificationFactory.setupServiceReceiptsPayment(convertView, serviceReceipt, notification, new NotificationClick(mContext,
                                    notificationBean, notificationBeanList));
                        } else if (notification.getSubNotificationType().intValue() == 70) {
                            ServiceReceipt serviceReceipt = JSONUtil.parseJSON(notification.getNotificationContent(), ServiceReceipt.class);
                            // Subtype 70 is the only case that uses the four-argument
                            // NotificationClick, so clicking this row also opens the receipt's URL
                            // in WebActivity.
                            convertView = notificationFactory.setupSystemPushOpen(convertView, notification.getSubNotificationType(), notification
                                    .getNotificationTime(), serviceReceipt,
                                    new NotificationClick(mContext, notificationBean, notificationBeanList, serviceReceipt.getUrl()));
                        } else {
                            // Any type-1 subtype not listed above falls back to the default row.
                            convertView = notificationFactory.setupSystemDefault(convertView, new NotificationClick(mContext, notificationBean,
                                    notificationBeanList));
                        }
                    } else if (notification.getNotificationType().intValue() == 5) {
                        // 回复评论消息、赞消息
                        MComment comment = notification.getComment();
                        // Type 5 and type 115 both use the comment layout with the notification's
                        // comment.
                        convertView = notificationFactory.setupNotificationComment(convertView, comment, new NotificationClick(mContext, notificationBean,
                                notificationBeanList));

                    } else if (notification.getNotificationType().intValue() == 6) {

                        // The follow row is built from the time and person ID only, not from the
                        // content.
                        convertView = notificationFactory.setupFollow(convertView, notification.getNotificationTime(), notification.getPersonID(), new NotificationClick(
                                mContext, notificationBean, notificationBeanList));

                    } else if (notification.getNotificationType().intValue() == 9) {

                        // 信息推送
                        MFeed feed = notification.getFeed();
                        // Writing the literal first means a null info type goes to the @ branch
                        // and does not throw.
                        if ("13".equals(feed.getInfoType())) {// 服务提醒
                            convertView = notificationFactory.setupServicePush(convertView, feed, new NotificationClick(mContext, notificationBean,
                                    notificationBeanList));

                        } else {// @消息
                            convertView = notificationFactory.setupAt(convertView, feed, new NotificationClick(mContext, notificationBean, notificationBeanList));
                        }
                    } else if (notification.getNotificationType().intValue() == 10) {
                        //发布者在信件中@

                        MComment comment = notification.getComment();
                        // Type 10 uses its own comment layout, separate from types 5 and 115.
                        convertView = notificationFactory.setupCommentAt(convertView, comment, new NotificationClick(mContext, notificationBean, notificationBeanList));

                    } else if (notification.getNotificationType().intValue() == 11
                            || notification.getNotificationType().intValue() == 13
                            || notification.getNotificationType().intValue() == 12) {
                        // 删除、置顶、小区管理删除帖子消息

                        convertView = notificationFactory.setupSystem1(convertView, notification.getNotificationType(), notification
                                .getSubNotificationType(), notification.getNotificationTime(), notification.getNotificationContent(), new NotificationClick(mContext,
                                notificationBean, notificationBeanList));

                    } else if (notification.getNotificationType().intValue() == 115) {
                        // 秘书回复

                        MComment comment = notification.getComment();
                        convertView = notificationFactory.setupNotificationComment(convertView, comment, new NotificationClick(mContext, notificationBean,
                                notificationBeanList));

                    } else {
                        // Any notification type not matched above gets the default row.
                        convertView = notificationFactory.setupSystemDefault(convertView, new NotificationClick(mContext, notificationBean,
                                notificationBeanList));
                    }

                } else {
                    convertView = notificationFactory.setupSystemDefault(convertView, new NotificationClick(mContext, notificationBean,
                            notificationBeanList));
                }
                break;
            case 1:

                // Outer type 1 is parsed as an invite model instead of MNotification, and every
                // invite uses the request layout.
                MInviteNotification inviteNotification = JSONUtil.parseJSON(notificationBean.notificationJson, MInviteNotification.class);
                convertView = notificationFactory.setupRequest(convertView, inviteNotification,
                        new NotificationClick(mContext, notificationBean, notificationBeanList));
                break;
            default:
                // Any other outer type skips parsing entirely and shows the default row.
                convertView = notificationFactory.setupSystemDefault(convertView, new NotificationClick(mContext, notificationBean,
                        notificationBeanList));
                break;
        }

        return convertView;
    }

    /**
     * The setup builders receive an implementation of this and call it when the user taps a row.
     */
    public interface NotificationClickListener {
        public void onNotificationClick();
    }

    /**
     * An inner, non-static class, so it can call the enclosing adapter's notifyDataSetChanged
     * after removing its bean.
     */
    public class NotificationClick implements NotificationClickListener {
        NotificationBean notificationBean;
        private Context mContext;
        /**
         * Null unless the four-argument constructor is used; it is the only value that drives the
         * second web launch.
         */
        private String url;
        private NotificationDao notificationDao;

        private List<NotificationBean> notificationBeanList;

        public NotificationClick(Context mContext, NotificationBean notificationBean, List<NotificationBean> notificationBeanList) {
            this.mContext = mContext;
            // Each handler creates its own DAO when it is constructed, that is, once for every row
            // built in getView.
            this.notificationDao = new NotificationDao(mContext);
            this.notificationBean = notificationBean;
            this.notificationBeanList = notificationBeanList;
        }

        public NotificationClick(Context mContext, NotificationBean notificationBean, List<NotificationBean> notificationBeanList, String url) {
            this.mContext = mContext;
            this.url = url;
            this.notificationDao = new NotificationDao(mContext);
            this.notificationBean = notificationBean;
            this.notificationBeanList = notificationBeanList;
        }

        @Override
        public void onNotificationClick() {

            // Any exception in this block is dropped, so a missing or unparsable extension
            // dictionary only skips this launch. The URL launch and the deletion below still run.
            try {
                // The JSON is parsed again at click time, so this path works for any outer type
                // whose JSON carries a comment.
                MNotification mNotification = JSONUtil.parseJSON(notificationBean.notificationJson, MNotification.class);
                if (mNotification != null && mNotification.getComment() != null) {
                    MComment comment = mNotification.getComment();
                    @SuppressWarnings("unchecked")
                    Map<String, String> extensionMap = JSONUtil.parseJSON(comment.getExtensionDict(), Map.class);
                    // A web page opens only when the extension map has a non-empty url entry.
                    if (StringUtil.isNotEmpty(extensionMap.get("url"))) {
                        Intent it = new Intent(mContext, WebActivity.class);
                        Bundle b = new Bundle();
                        String webUrl = extensionMap.get("url");
                        String isShare = extensionMap.get("isShare");
                        // A relative path is joined to the web host; for example "/page" becomes
                        // the host followed by "/page". The "http" prefix test also lets "https"
                        // links through unchanged.
                        if (StringUtil.isNotEmpty(webUrl) && !webUrl.startsWith("http")) {
                            webUrl = Configuration.getWebHost(mContext) + webUrl;
                        }
                        b.putString("web_url", webUrl);
                        // Category 21 is set unless isShare is "1" or "true" in any letter case. A
                        // missing isShare counts as not shared: "0".equals fails, new
                        // Boolean(null) is false, and the "1" test passes. For "true", the Boolean
                        // test fails, so no category is added.
                        if (("0".equals(isShare) || !new Boolean(isShare)) && !"1".equals(isShare)) {
                            b.putInt("category", 21);
                        }
                        // The title goes on the intent while the URL and category go in the
                        // bundle; putExtras merges the bundle into the same extras.
                        it.putExtra("title", mContext.getResources().getString(R.string.notif_util_detail));
                        it.putExtras(b);
                        mContext.startActivity(it);
                    }
                }
            } catch (Exception e) {
            }
            // 这里处理跳转web页面
            if (StringUtil.isNotBlank(url)) {
                if (!url.contains("access_token") && isWebHostUrl(url)) {
                    if (!url.contains("?")) {
                        url = url + "?" + "access_token=" + DJCacheUtil.readToken();
                    } else {
                        url = url + "&" + "access_token=" + DJCacheUtil.readToken();
                    }
                }
                // This launch sets only web_url, with no title or category, unlike the
                // comment-based launch. Both launches can fire from one click.
                Intent mIntent = new Intent(mContext, WebActivity.class);
                mIntent.putExtra("web_url", url);
                mContext.startActivity(mIntent);
            }

            // The record is deleted whether or not a page opened, keyed by the cached person and
            // community IDs together with the bean's ID and type.
            notificationDao.deleteOneNotification(DJCacheUtil.readPersonID(), DJCacheUtil.readCommunityID(), notificationBean.notificationID,
                    notificationBean.notificationType);

            // Removes the bean from the list shared with the adapter, so the refresh that follows
            // drops the row and getCount shrinks by one.
            notificationBeanList.remove(notificationBean);
            notifyDataSetChanged();
            Intent msgIntent = new Intent();
            msgIntent.setAction("notification");
            // An implicit broadcast with the action "notification" and no extras tells receivers
            // that the stored notifications changed.
            mContext.sendBroadcast(msgIntent);
        }

        /**
         * Compares hosts case-insensitively and returns false when either host is null or parsing
         * throws, so such URLs get no token. String.valueOf keeps a null web host from reaching
         * Uri.parse.
         */
        private boolean isWebHostUrl(String target) {
            try {
                String host = Uri.parse(target).getHost();
                String webHost = Uri.parse(String.valueOf(Configuration.getWebHost(mContext))).getHost();
                return host != null && webHost != null && host.equalsIgnoreCase(webHost);
            } catch (Exception e) {
                return false;
            }
        }
    }

}
