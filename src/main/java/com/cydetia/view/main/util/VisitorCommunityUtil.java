package com.cydetia.view.main.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.activity.BaseActivity;
import com.cydetia.mobile.android.framework.component.dialog.DialogUtil;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.mobile.esn.model.community.MCommunityInfo;
import com.cydetia.view.app.model.PresetMenu;
import com.cydetia.view.htcd.R;
import com.cydetia.view.login.ui.LoginActivity;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.context.GlobalApplication;

import java.util.Map;

/**
 * Access checks for people who are not members: a person who is not signed in is sent to log in;
 * a visitor of the community (status 1) is offered to join it. A business page (sub community)
 * keeps the person's status there as "sub_main_status": "0" member, "1" not a member, "2" the
 * request is under review.
 */
public class VisitorCommunityUtil {

	/** Not signed in: opens the login screen for the current community and returns true. */
	public static boolean isVisitorNeedLogin(Activity activity) {
		// A non-empty token counts as signed in. No other check is made.
		if (StringUtil.isNotEmpty(DJCacheUtil.readToken())) {
			return false;
		}
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("communityID", DJCacheUtil.readCommunityID());
		intent.putExtra("communityName", DJCacheUtil.read("communityName"));
		// The login screen gets the current community's ID and name, with "visited" set.
		intent.putExtra("visited", true);
		activity.startActivity(intent);
		return true;
	}

	/** True, after asking to log in or to join, when the person may not act as a member of the current community. */
	public static boolean isVisitorNeedAccess(Context context) {
		// Login comes first, so the join dialog is only offered to a signed-in person.
		if (isVisitorNeedLogin((Activity) context)) {
			return true;
		}
		// Any status but 0 counts as not a member and gets the join offer.
		if (DJCacheUtil.readStatusInt(context) != 0) {
			showAddDialog(context, (GlobalApplication) context.getApplicationContext());
			return true;
		}
		return false;
	}

	/** Offers to join the current community; once joined, the main screen starts again as a member. */
	public static void showAddDialog(Context context, GlobalApplication application) {
		showJoin(context, application, DJCacheUtil.readCommunityID(), false);
	}

	/** Offers to join a business page; the answer is kept as "sub_main_status". */
	public static void showAddDialogBySubID(Context context, GlobalApplication application, String subMainPageCompanyID) {
		showJoin(context, application, subMainPageCompanyID, true);
	}

	/**
	 * Whether the menu may be opened. A business-page menu always may (its pages check the
	 * status, which is fetched again here); any other needs a signed-in member.
	 */
	public static boolean checkPresetMenuAccessControl(Context context, PresetMenu presetMenu) {
		String subID = presetMenu.getSubMainPageCompanyID();
		if (StringUtil.isEmpty(subID)) {
			return !isVisitorNeedAccess(context);
		}
		// The old status is cleared first, so the pages opened next see none until the answer
		// arrives. An answer without "pcStatus" leaves it absent.
		DJCacheUtil.remove("sub_main_status");
		checkPresetMenuAccessControlBySubID((Activity) context, subID, new DataCallbackHandler<Void, Void, Map>() {
			@Override
			public void onSuccess(Map result) {
				if (result != null && result.get("pcStatus") != null) {
					DJCacheUtil.keep("sub_main_status", (String) result.get("pcStatus"));
				}
			}
		});
		// True is returned at once, without waiting for the status.
		return true;
	}

	/** Fetches the person's status in a business page: a map holding "pcStatus". */
	@SuppressWarnings("rawtypes")
	public static void checkPresetMenuAccessControlBySubID(Activity activity, String subMainPageCompanyID,
			DataCallbackHandler<Void, Void, Map> callback) {
		ServiceFactory.getMainService(activity).loadSubStatus(subMainPageCompanyID, callback);
	}

	private static void showJoin(final Context context, final GlobalApplication application, final String communityID,
			final boolean isSub) {
		// Cancel only dismisses. Join dismisses the dialog, then sends the request.
		DialogUtil.showAlert(context, context.getString(R.string.visitor_join_prompt), context.getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, context.getString(R.string.btn_join), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						join(context, application, communityID, isSub);
					}
				}, true);
	}

	private static void join(final Context context, final GlobalApplication application, String communityID, final boolean isSub) {
		ServiceFactory.getCommunityService(context).joinCommunity(DJCacheUtil.readPersonID(), communityID,
				new DefaultDataCallbackHandler<Void, Void, MCommunityInfo>(BaseActivity.errorHandler) {
					@Override
					public void onSuccess(MCommunityInfo info) {
						// A null answer shows nothing, and super.onSuccess is skipped.
						if (info == null) {
							return;
						}
						Integer status = info.getCommunity() == null ? null : info.getCommunity().getStatus();
						// failTag 1 means the community is full. failTag 2 or status 2 means the
						// request is under review. Status 0 means joined. Any other answer only
						// reaches super.onSuccess.
						if (Integer.valueOf(1).equals(info.getFailTag())) {
							ToastUtil.showMessage(context, context.getString(R.string.text_join_full));
						} else if (Integer.valueOf(2).equals(info.getFailTag()) || Integer.valueOf(2).equals(status)) {
							if (isSub) {
								DJCacheUtil.keep("sub_main_status", "2");
							}
							ToastUtil.showMessage(context, context.getString(R.string.qrcode_by_audit));
						} else if (Integer.valueOf(0).equals(status)) {
							if (isSub) {
								DJCacheUtil.keep("sub_main_status", "0");
							} else {
								// The key joins community and person ID, e.g. "CStatus_c1p7" for
								// community c1 and person p7. It is set to 0 before the main
								// screen restarts.
								DJCacheUtil.keepInt(context, "CStatus_" + DJCacheUtil.readCommunityID() + DJCacheUtil.readPersonID(), 0);
								application.exitToMainActivity(context);
							}
						}
						// Runs for every non-null answer, after the toast.
						super.onSuccess(info);
					}
				});
	}
}
