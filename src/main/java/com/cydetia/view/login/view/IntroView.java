/*
 * Shows a swipeable intro of picsNum picture pages, where picsNum comes from a string resource,
 * followed by one extra blank page. The host must call setBackGroundAndImage; that call inflates
 * the layout and creates the adapter, and nothing shows before it. Swiping onto the blank page, or
 * tapping the optional button on the last picture page, calls the OnFinishListener. A row of dots,
 * one per picture, marks the current page and is rebuilt by the adapter's notifyDataSetChanged.
 */
package com.cydetia.view.login.view;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cydetia.view.htcd.R;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.util.ImageUtil;
import com.cydetia.view.other.util.PhoneUtil;
import com.cydetia.view.other.util.ResourceUtils;

public class IntroView extends RelativeLayout {
    private MyAdapter myAdapter;
    private ViewPager vp;
    private LinearLayout dot_ll;
    private String[] backGrounds;
    private String[] images;
    private int picsNum;
    private Context context;
    private OnFinishListener onFinishListener;

    public IntroView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The resource must parse as an integer, or the constructor throws NumberFormatException.
        // It fixes the page count regardless of the array lengths, so both arrays need at least
        // picsNum entries.
        picsNum = Integer.parseInt((context.getResources().getString(R.string.intro_pic_size)));
    }

    public IntroView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IntroView(Context context) {
        this(context, null, 0);
    }

    /**
     * Each call inflates view_intro into this layout again and replaces the adapter. The arrays
     * are used directly by the new adapter.
     */
    public void setBackGroundAndImage(String[] backGrounds, String[] images) {
        this.backGrounds = backGrounds;
        this.images = images;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_intro, this);
        vp = (ViewPager) findViewById(R.id.vp);
        dot_ll = (LinearLayout) findViewById(R.id.dot_ll);

        myAdapter = new MyAdapter(backGrounds, images);
        vp.setAdapter(myAdapter);
        // Calling this is what builds the dots, because the adapter's override calls initDots.
        myAdapter.notifyDataSetChanged();
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // finish
                if (position == picsNum) {
                    if (onFinishListener != null) {
                        onFinishListener.onFinish(IntroView.this);
                    }
                } else {
                    for (int i = 0; i < dot_ll.getChildCount(); i++) {
                        dot_ll.getChildAt(i)
                                .setBackgroundResource(
                                        position == i ? R.drawable.icon_dot_focused : R.drawable.icon_dot_normal);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    private class MyAdapter extends PagerAdapter {
        private String[] backGrounds;
        private String[] images;

        public MyAdapter(String[] backGrounds, String[] images) {
            this.backGrounds = backGrounds;
            this.images = images;
        }

        public int getCount() {
            // One more page than there are pictures, to make room for the blank finishing page.
            return picsNum + 1;
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page object returned by instantiateItem is the page view itself.
            return arg0 == arg1;
        }

        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        public Object instantiateItem(View container, final int position) {
            View view = null;
            // Picture pages look up drawables by name through getIdentifier in this app's package.
            // A name with no matching drawable resolves to 0.
            if (position < picsNum) {
                view = View.inflate(getContext(), R.layout.adapter_view_intro, null);
                RelativeLayout intro_bg_rl = (RelativeLayout) view.findViewById(R.id.intro_bg_rl);

                ImageView intro_logo_iv = (ImageView) view.findViewById(R.id.intro_logo_iv);
                ImageView intro_tv = (ImageView) view.findViewById(R.id.intro_tv);

                intro_bg_rl.setBackgroundDrawable(ImageUtil.openBigDrawable(context, context.getResources()
                        .getIdentifier(backGrounds[position], "drawable", context.getPackageName())));
                intro_logo_iv.setImageDrawable(ImageUtil.openBigDrawable(context, context.getResources()
                        .getIdentifier(images[position], "drawable", context.getPackageName())));

                int mediaId = ResourceUtils.getResourceID(context, "media", "raw", 0);

                // The tappable finish image appears only on the last picture page, and only when
                // the intro-sort setting equals "VideoThanGuide".
                if (position == picsNum - 1 && Configuration.getIntroSort(context).equals("VideoThanGuide")) {
                    intro_tv.setVisibility(View.VISIBLE);
                    intro_tv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onFinishListener != null) {
                                onFinishListener.onFinish(IntroView.this);
                            }
                        }
                    });
                } else {
                    intro_tv.setVisibility(View.GONE);
                }

            }

            else {// finish
                // The finishing page is a plain view that fills the pager. It exists only so
                // swiping past the last picture triggers onPageSelected.
                view = new View(getContext());
                view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
                view.setBackgroundColor(0xffffff);
            }

            ((ViewPager) container).addView(view);
            return view;
        }

        @Override
        public Parcelable saveState() {
            // Returns no saved state, so the adapter keeps nothing about the pages across a state
            // save.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            // Every data change rebuilds the whole dot row from picsNum, and focus is reset to the
            // first dot.
            initDots(backGrounds);
        }
    }

    private void initDots(String[] backGrounds) {
        // 清空原有的圆点,因为引导页面可能有多个,所以不能假定已存在的小圆点
        dot_ll.removeAllViews();

        // The dot count comes from picsNum, not from the length of the array passed in. Each dot
        // is 8dp square with 3dp side margins, so neighbouring dots sit 6dp apart.
        for (int i = 0; i < picsNum; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PhoneUtil.dip2px(getContext(), 8),
                    PhoneUtil.dip2px(getContext(), 8));
            // 设置小圆点的外边距
            params.leftMargin = PhoneUtil.dip2px(getContext(), 3);
            params.rightMargin = PhoneUtil.dip2px(getContext(), 3);

            // The first dot starts focused to match the pager's first page.
            if (i == 0) {
                dot.setBackgroundResource(R.drawable.icon_dot_focused);
            } else {
                dot.setBackgroundResource(R.drawable.icon_dot_normal);
            }

            dot_ll.addView(dot, params);
        }
    }

    public void setOnClickFinishListener(OnFinishListener onClickFinishListener) {
        // The listener may stay null, since both finish paths check for null before calling it.
        this.onFinishListener = onClickFinishListener;
    }

    public interface OnFinishListener {
        // 到达pager的最后一项或点击结束按钮时回调这个方法
        public void onFinish(IntroView introView);
    }
}
