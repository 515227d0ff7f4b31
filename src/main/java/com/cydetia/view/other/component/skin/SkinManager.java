/*
 * Applies the app's color scheme to views. Menus, community buttons and options switch between
 * white text and gray text on selection, and title bars get the blue color. Skin ids become colors
 * or drawables through the skin enums. A single lazily created instance keeps a Context and
 * resolves color resource ids through getColorValue.
 */
package com.cydetia.view.other.component.skin;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetia.view.main.view.TopbarView;
import com.cydetia.view.other.widget.CircleWithCirqueImageView;

import io.rong.imkit.R;

public class SkinManager {
    
    private Context context;
    private static SkinManager skinManager ;
    
    private SkinManager(Context context) {
        this.context=context;
    }
    
    /**
     * Creates the instance on the first call only; the context passed then is kept, and contexts
     * passed on later calls are ignored.
     */
    public  static SkinManager getInstance(Context context) {
        if (skinManager==null) {
            skinManager = new SkinManager(context);
        } 
        return skinManager;
    }
    
    
    //菜单选择
    public void setMenu(TextView textView,boolean isSelected){
    	if (isSelected) {
    		// R here is the io.rong.imkit R class imported above, so color_white comes from that
    		// library's resources, while the gray is taken from the app's own R.
    		textView.setTextColor(getColorValue(R.color.color_white));
    	}else {
    		textView.setTextColor(getColorValue(com.cydetia.view.htcd.R.color.color_666666));
    	}
    }

    //社区按钮选择
    public void setCommunity(TextView textView,boolean isSelected){
    	if (isSelected) {
    		textView.setBackgroundColor(ThemeEngine.getInstance().getColor("titleColor", com.cydetia.view.htcd.R.color.topbar_blue));
    		textView.setTextColor(getColorValue(R.color.color_white));
    	}else {
			textView.setBackgroundResource(android.R.color.transparent);
			textView.setTextColor(getColorValue(com.cydetia.view.htcd.R.color.color_666666));
    	}
    }
    
    //设置标题蓝色
    public void setTopbarView(TopbarView topbarView){
        topbarView.setBackgroundResource(com.cydetia.view.htcd.R.color.topbar_blue);
    }
    
    //设置标题统一颜色
    public void setTopbarView(TopbarView topbarView,int colorId){
        // colorId goes straight to setBackgroundColor, so callers must pass a resolved ARGB color
        // rather than a resource id, unlike the overloads that call setBackgroundResource.
        topbarView.setBackgroundColor(colorId);
    }
    
    //设置标题蓝色
    public void setTopbarView(View topView){
        topView.setBackgroundResource(com.cydetia.view.htcd.R.color.topbar_blue);
    }
    
    public int getColorValue(int id) {
        Resources resources = context.getResources();
        // Throws Resources.NotFoundException if the id does not name a color resource in the held
        // context.
        int color = resources.getColor(id);
        return color;
    }
    
    public void setName(TextView user_name){
        user_name.setTextColor(getColorValue(com.cydetia.view.htcd.R.color.topbar_blue));
    }

    public void setTheme(View imageView,int id){
         // The value from SendSkin.get is used directly as an ARGB color; the box and circle
         // variants below follow the same pattern.
         imageView.setBackgroundColor(SendSkin.get(id));
    }
    
    public void setBoxTheme(View imageView,int id){
         imageView.setBackgroundColor(ReceiveSkinBox.get(id));
    }

    
    public void setCircleTheme(View imageView,int id){
         imageView.setBackgroundColor(SkinCircle.get(id));
    }
    
    //设置空间背景图和圆圈颜色
    public void setSpace(RelativeLayout space_rl,CircleWithCirqueImageView person_userhead,int id){
    	SpaceSkin spaceSkin = SpaceSkin.get(id);
    	space_rl.setBackgroundResource(spaceSkin.getBackgroundRes());
    	// Background and ring color come from the same enum entry, so one id keeps both in step.
    	person_userhead.setCircleColor(spaceSkin.getColor());
    }
    
    //设置卡片背景图和圆圈颜色
    public void setCard(RelativeLayout card_rl,CircleWithCirqueImageView person_userhead,int id){
    	CardSkin cardSkin = CardSkin.get(id);
    	card_rl.setBackgroundResource(cardSkin.getBackgroundRes());
    	person_userhead.setCircleColor(cardSkin.getColor());
    }
    
    //设置选项选中颜色
    public void setOption(View view,TextView textView,boolean isSelected) {
    	if (isSelected) {
   		view.setBackgroundResource(com.cydetia.view.htcd.R.color.topbar_blue);
	       textView.setTextColor(getColorValue(R.color.color_white));
		}else {
			view.setBackgroundResource(android.R.color.transparent);
			textView.setTextColor(getColorValue(com.cydetia.view.htcd.R.color.color_666666));
		}
	}
    
    public void setTopbarViewIconColor(TopbarView topbarView,int color){
    	topbarView.setRightIcColor(color);
    	topbarView.setLeftIcColor(color);
    	topbarView.setRightTVColor(color);
    }

    /*
     * 设置titlebar 标题字体颜色
     */
    public void setTopbarViewTitleTextColor(TopbarView topbarView,int color) {
        topbarView.setTitleTextColor(color);
        topbarView.setNewTitleTextColor(color);
    }
    
    /*
     * 设置titlebar 透明度
     */
    public void setTopbarViewTitleAlpha(TopbarView topbarView,int alpha) {
        // Drawable.setAlpha takes 0 (transparent) to 255 (opaque); the view must already have a
        // background, or getBackground returns null.
        topbarView.getBackground().setAlpha(alpha);
    }
    
    
    
}
