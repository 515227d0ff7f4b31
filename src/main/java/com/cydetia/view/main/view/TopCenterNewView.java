/*
 * The center block of a top bar, holding a title, a scope label and a down arrow that are looked
 * up once inflation finishes. The setters write text to these children, and setTitleTextColor
 * colors all three together so they stay matched.
 */
package com.cydetia.view.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cydetia.view.other.view.base.MRelativeLayout;
import com.cydetia.view.other.widget.IconView;

import org.xwalk.core.R;

public class TopCenterNewView extends MRelativeLayout{

	private TextView titleView;
	private TextView top_scope;
	private IconView arrow_down;
	

	public TopCenterNewView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TopCenterNewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopCenterNewView(Context context) {
		super(context);
	}

	

	@Override
	protected void initView() {
	}
	
	@Override
	protected void onFinishInflate() {
		// The lookups run here because the children exist only after the XML content is inflated.
		// Every setter below assumes this has run; before that the fields are null.
		titleView = (TextView) findViewById(R.id.title);
		top_scope = (TextView) findViewById(com.cydetia.view.htcd.R.id.top_scope);
		arrow_down = (IconView) findViewById(com.cydetia.view.htcd.R.id.arrow_down);
		super.onFinishInflate();
	}
	
	public void setTitle(String title){
		titleView.setText(title);
	}
	
	public void setTitleTextColor(int color){
		titleView.setTextColor(color);
		top_scope.setTextColor(color);
		arrow_down.setTextColor(color);
	}
	
	public void setTitle(int title){
		titleView.setText(title);
	}
	
	public void setScope(String scope){
		top_scope.setText(scope);
		
	}
	public void setScope(int scopeRes){
		top_scope.setText(scopeRes);
	}



}
