/*
 * Shows one of two child lists in a single container: the full feed (FeedFragment) or the plaza
 * list (PlazaFragment). Two toggle buttons choose between them. The isPlaza flag decides which
 * child is visible. A click that changes it records the choice in the cache under a per-user,
 * per-community key, ends one page-tracking session and starts the other, then calls
 * chgPlazaOrFeedDisplay, which creates a child the first time it is needed and hides the other.
 * setTitle reads the community config to pick between a plain title and the toggle, and
 * refreshTheme repaints the custom bar and rebuilds the toggle backgrounds from theme colours.
 */
package com.cydetia.view.feed.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.component.media.DJPlayer;
import com.cydetia.mobile.android.tools.log.MLogger;
import com.cydetia.mobile.esn.model.community.MCommunityComplate;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseFragment;
import com.cydetia.view.main.util.ConfigManager;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.skin.ThemeEngine;
import com.cydetia.view.other.util.PhoneUtil;
import com.cydetia.view.other.widget.IconView;

public class DynamicFragment extends BaseFragment {

    private RelativeLayout top_bar;
    private RelativeLayout topbar_left;
    private LinearLayout plazaOn;
    private TextView topTitleTV;
    private Button allfeed_button, hotfeed_button;
    private IconView topLeftIC;
    /**
     * Each child stays null until chgPlazaOrFeedDisplay first shows its side; after that it is
     * kept and only hidden or shown again, so switching back does not add it a second time.
     */
    private PlazaFragment plazaFragment;
    private FeedFragment feedFragment;

    // 点击是热点动态，还是全部动态
    private boolean isPlaza = false;

    /**
     * Cache key that holds "feed" or "plaza"; for person "u1" in community "c9" it is
     * "u1_c9_IsFeedOrPlaza".
     */
    private String mIsFeedOrPlazaKey;

    private String mUserID;
    private String mCommunityID;

    @Override
    protected int getContentView() {
        setCanLog(false);
        return R.layout.fragment_dynamic;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mUserID = DJCacheUtil.readPersonID();
        mCommunityID = DJCacheUtil.readCommunityID();

        // userID + _ + communityID
        mIsFeedOrPlazaKey = String.format("%s_%s_IsFeedOrPlaza", mUserID, mCommunityID);
    }

    @Override
    protected void findView() {
        // The base class top bar is hidden because this layout has its own top_bar, which
        // refreshTheme colours.
        setTopbarVisibility(View.GONE);
        top_bar = (RelativeLayout) findViewById(R.id.top_bar);

        topTitleTV = (TextView) findViewById(R.id.topTitleTV);
        plazaOn = (LinearLayout) findViewById(R.id.plazaOn);

        topbar_left = (RelativeLayout) findViewById(R.id.topbar_left);

        allfeed_button = (Button) findViewById(R.id.allfeed);
        hotfeed_button = (Button) findViewById(R.id.hotfeed);
        topLeftIC = (IconView) findViewById(R.id.topLeftIC);
    }

    @Override
    protected void addCutomeViews() {
        super.addCutomeViews();
    }

    /**
     * Only the two switch buttons are wired here; topbar_left gets its listener in processLogic,
     * and only when opened from "portal", so the finish branch of onClickEvent is reached only in
     * that case.
     */
    @Override
    protected void setListener() {
        allfeed_button.setOnClickListener(this);
        hotfeed_button.setOnClickListener(this);
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.topbar_left:
                mActivity.finish();
                break;
            case R.id.allfeed:
                // The choice is stored on every click, even on the button already selected; the
                // page-session swap and the fragment switch run only when the side actually
                // changes, so a repeat click does not end and restart the same session.
                DJCacheUtil.keep(mIsFeedOrPlazaKey, "feed");
                if (this.isPlaza) {
                    MLogger.onPageEnd(mContext, "Plaza");
                    MLogger.onPageBegin(mContext, "AllFeedList");
                    this.isPlaza = false;
                    chgPlazaOrFeedDisplay();
                }
                break;
            case R.id.hotfeed:
                DJCacheUtil.keep(mIsFeedOrPlazaKey, "plaza");
                if (!this.isPlaza) {
                    MLogger.onPageEnd(mContext, "AllFeedList");
                    MLogger.onPageBegin(mContext, "Plaza");
                    this.isPlaza = true;
                    chgPlazaOrFeedDisplay();
                }
                break;
        }
    }

    @Override
    protected void processLogic() {
        // Fragment arguments must have been set; without them getArguments() returns null and this
        // line throws.
        if ("portal".equals(getArguments().getString("from"))) {
            topbar_left.setVisibility(View.VISIBLE);
            topbar_left.setOnClickListener(this);
        }
        setTitle(mContext.getResources().getString(R.string.menu_dynamic));
        // The first display follows isPlaza, which starts false, so the full feed appears first.
        chgPlazaOrFeedDisplay();
    }

    @Override
    public void onForceRefresh() {
        // Only the visible child is refreshed, and it is called directly, so it must already
        // exist; that holds once chgPlazaOrFeedDisplay has run for the current isPlaza value, as
        // processLogic and onStartFragment both do.
        if (isPlaza) {
            plazaFragment.onForceRefresh();
        } else {
            feedFragment.onForceRefresh();
        }
        super.onForceRefresh();
    }

    @Override
    protected void refreshTheme() {
        super.refreshTheme();
        top_bar.setBackgroundColor(ThemeEngine.getInstance().getColor("titleBackGroundColor", R.color.topbar_blue));
        topTitleTV.setTextColor(ThemeEngine.getInstance().getColor("themeTitleColor", io.rong.imkit.R.color.color_white));
        topLeftIC.setTextColor(ThemeEngine.getInstance().getColor("themeIconColor", io.rong.imkit.R.color.color_white));
        // The toggle drawables hold fixed colours, so they are rebuilt here to pick up a new
        // theme.
        setSwitchButtonColor();
    }

    @Override
    public void setTitle(String title) {
        // A null or empty title leaves both views as they were; when the plaza toggle is on, the
        // title text is not shown at all.
        if (!StringUtil.isEmpty(title)) {
            Integer plaza = null;
            MCommunityComplate communityConfig = ConfigManager.readConfig(mContext);
            if (communityConfig != null && communityConfig.getConfig() != null) {
                plaza = communityConfig.getConfig().getPlaza();
            }

            // Only a config value of exactly 1 shows the toggle; a missing config, a null plaza or
            // any other number gives the plain title.
            if (plaza != null && 1 == plaza) {
                plazaOn.setVisibility(View.VISIBLE);
                topTitleTV.setVisibility(View.GONE);
            } else {
                topTitleTV.setVisibility(View.VISIBLE);
                plazaOn.setVisibility(View.GONE);
                topTitleTV.setText(title);
            }
        }
    }

    /**
     * A single transaction hides the other child, adds the wanted one to contentFL on first use
     * and shows it. commitAllowingStateLoss lets this run even after the host state has been
     * saved, in which case the change may not survive a state restore.
     */
    public void chgPlazaOrFeedDisplay() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (isPlaza) {
            chgTopButtonStyle(hotfeed_button, allfeed_button);
            if (feedFragment != null) {
                ft.hide(feedFragment);
            }
            if (plazaFragment == null) {
                plazaFragment = new PlazaFragment();
                ft.add(R.id.contentFL, plazaFragment, "plaza");
            }
            ft.show(plazaFragment);
        } else {
            chgTopButtonStyle(allfeed_button, hotfeed_button);
            if (plazaFragment != null) {
                ft.hide(plazaFragment);
            }
            if (feedFragment == null) {
                feedFragment = new FeedFragment();
                ft.add(R.id.contentFL, feedFragment, "feed");
            }
            ft.show(feedFragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * b1 is the selected side. Its text takes the bar colour over the transparent selected
     * background, so it shows the title-coloured plazaOn pill behind it. b2 gets the bar-colour
     * unselected background with title-coloured text, so the two buttons appear inverted.
     */
    public void chgTopButtonStyle(Button b1, Button b2) {
        b1.setSelected(true);
        b1.setTextColor(ThemeEngine.getInstance().getColor("titleBackGroundColor", R.color.topbar_blue));
        b2.setSelected(false);
        b2.setTextColor(ThemeEngine.getInstance().getColor("themeTitleColor", io.rong.imkit.R.color.color_white));
    }

    @Override
    public void onStartFragment() {
        // The display and title are reapplied each time this fragment is started, and a page
        // session begins for the side now shown; onStop ends the session named by the same isPlaza
        // value, so begin and end stay paired.
        chgPlazaOrFeedDisplay();
        setTitle(mContext.getResources().getString(R.string.menu_dynamic));
        if (this.isPlaza) {
            MLogger.onPageBegin(mContext, "Plaza");
        } else {
            MLogger.onPageBegin(mContext, "AllFeedList");
        }
        super.onStartFragment();
    }

    @Override
    public void onStop() {
        if (this.isPlaza) {
            MLogger.onPageEnd(mContext, "Plaza");
        } else {
            MLogger.onPageEnd(mContext, "AllFeedList");
        }
        super.onStop();
    }

    @Override
    public String getPageID() {
        return null;
    }

    @Override
    public void onPause() {
        // Any playback on the shared player stops whenever this fragment pauses, before the base
        // pause runs.
        DJPlayer.player().stop();
        super.onPause();
    }

    /**
     * plazaOn gets an 18dp rounded pill in the title colour, and each button gets a two-state
     * background that is transparent when selected and bar-coloured when not.
     */
    private void setSwitchButtonColor() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(ThemeEngine.getInstance().getColor("themeTitleColor", io.rong.imkit.R.color.color_white));
        gradientDrawable.setCornerRadius(PhoneUtil.dip2px(mContext, 18));
        plazaOn.setBackground(gradientDrawable);

        StateListDrawable d1 = new StateListDrawable();

        GradientDrawable d1Selected = new GradientDrawable();
        d1Selected.setShape(GradientDrawable.RECTANGLE);
        d1Selected.setColor(Color.TRANSPARENT);
        // The radii come as x,y pairs in the order top-left, top-right, bottom-right, bottom-left,
        // so this shape rounds only its right-hand corners by 15dp.
        d1Selected.setCornerRadii(new float[]{0, 0, PhoneUtil.dip2px(mContext, 15), PhoneUtil.dip2px(mContext, 15), PhoneUtil.dip2px(mContext, 15), PhoneUtil.dip2px(mContext, 15), 0, 0});

        GradientDrawable d1UnSelected = new GradientDrawable();
        d1UnSelected.setShape(GradientDrawable.RECTANGLE);
        d1UnSelected.setColor(ThemeEngine.getInstance().getColor("titleBackGroundColor", io.rong.imkit.R.color.color_white));
        d1UnSelected.setCornerRadii(new float[]{0, 0, PhoneUtil.dip2px(mContext, 15), PhoneUtil.dip2px(mContext, 15), PhoneUtil.dip2px(mContext, 15), PhoneUtil.dip2px(mContext, 15), 0, 0});

        d1.addState(new int[]{android.R.attr.state_selected}, d1Selected);
        // An empty state set matches every state, and StateListDrawable uses the first entry that
        // matches, so this entry must come after the selected one or the selected look would never
        // appear.
        d1.addState(new int[]{}, d1UnSelected);

        hotfeed_button.setBackground(d1);

        StateListDrawable d2 = new StateListDrawable();

        GradientDrawable d2Selected = new GradientDrawable();
        d2Selected.setShape(GradientDrawable.RECTANGLE);
        d2Selected.setColor(Color.TRANSPARENT);
        // This is the mirror of the hotfeed shape: only the left-hand corners are rounded by 15dp.
        d2Selected.setCornerRadii(new float[]{PhoneUtil.dip2px(mContext, 15), PhoneUtil.dip2px(mContext, 15), 0, 0, 0, 0, PhoneUtil.dip2px(mContext, 15), PhoneUtil.dip2px(mContext, 15)});

        GradientDrawable d2UnSelected = new GradientDrawable();
        d2UnSelected.setShape(GradientDrawable.RECTANGLE);
        d2UnSelected.setColor(ThemeEngine.getInstance().getColor("titleBackGroundColor", io.rong.imkit.R.color.color_white));
        d2UnSelected.setCornerRadii(new float[]{PhoneUtil.dip2px(mContext, 15), PhoneUtil.dip2px(mContext, 15), 0, 0, 0, 0, PhoneUtil.dip2px(mContext, 15), PhoneUtil.dip2px(mContext, 15)});

        d2.addState(new int[]{android.R.attr.state_selected}, d2Selected);
        d2.addState(new int[]{}, d2UnSelected);

        allfeed_button.setBackground(d2);
    }
}
