/*
 * A tab header that inflates its own layout into itself, keeps the title text and two divider
 * views, and shows its selection state by recoloring the title and toggling the bottom divider.
 * The title comes from the tabView title attribute at construction or from setTitle later.
 */
package com.cydetia.view.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetia.view.htcd.R;

public class NotificationTabView extends RelativeLayout {
	
	private TextView tab_name;

	private View tab_bottom_divider;

	private View tab_right_divider;

	public NotificationTabView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NotificationTabView(Context context) {
		this(context, null, 0);
	}

	/**
	 * Both shorter constructors end up here with defStyle 0, so inflation and the lookups happen
	 * once per instance.
	 */
	public NotificationTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflating with this as root attaches the layout's children directly, which is what lets
		// the findViewById calls below find them.
		inflate(context, R.layout.view_notification_tab, this);
		tab_name = (TextView) findViewById(R.id.tab_name);
		tab_bottom_divider = findViewById(R.id.tab_bottom_divider);
		tab_right_divider = findViewById(R.id.tab_right_divider);
		
		// This runs after the lookups because setTitle writes to tab_name. The array must be
		// recycled after use.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.tabView, defStyle, 0);
		if(ta.hasValue(R.styleable.tabView_title)){
			String tabTitle = ta.getString(R.styleable.tabView_title);
			setTitle(tabTitle);
		}
		ta.recycle();
	}
	
	@Override
	public void setSelected(boolean selected) {
		// Super runs first so the view's own selected state is recorded. INVISIBLE rather than
		// GONE keeps the divider's space, so the tab height does not change between states.
		super.setSelected(selected);
		if(selected){
			tab_name.setTextColor(Color.WHITE);
			//设置底部分割线可见
			tab_bottom_divider.setVisibility(View.VISIBLE);
		}else{
			//未选中时，字体颜色半透明白色
			tab_name.setTextColor(getResources().getColor(R.color.color_aaffffff));
			//隐藏底部分割线
			tab_bottom_divider.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 根据需要自己加内容
	 * @param title
	 * @param detail
	 */
	public void setTitleAndDetail(String title,String detail){
		setTitle(title);
	}
	public void setTitle(String title){
		tab_name.setText(title);
	}

	/**
	 * Returns the divider view itself, so whatever the caller changes on it applies directly to
	 * this tab's layout.
	 */
	public View getTab_right_divider() {
		return tab_right_divider;
	}

	

}
