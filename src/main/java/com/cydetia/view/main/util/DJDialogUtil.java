/*
 * Static helpers that build two centred custom dialogs, 267 dp wide, show them, and return them to
 * the caller. The input dialog has an optional title, an optional image loaded from a URL, and an
 * EditText with a hint. Its negative and positive buttons hand the trimmed text to a
 * DJDialogUtil.OnClickListener, and the positive button is enabled only while that text is
 * non-blank. The confirm dialog shows a message and uses the standard
 * DialogInterface.OnClickListener. The shorter input overloads fill in null or false defaults and
 * end in the eleven-argument one; no button handler dismisses the dialog, so listeners or the
 * caller must do it.
 */
package com.cydetia.view.main.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.tools.PhoneUtil;
import com.cydetia.view.htcd.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class DJDialogUtil {
    /**
     * @param hint
     *            EditText的提示文字
     */
    public static Dialog showAlert(Context context, String hint, String negStr, final OnClickListener negLis, String posStr, final OnClickListener posLis, boolean isCancel) {
        // Null title and URL, isPassword false; this goes through the URL overload, which then
        // sets imageClick to false.
        return showAlert(context, null, hint, null, negStr, negLis, posStr, posLis, isCancel,false);
    }
    
    /**
     * @param hint
     *            EditText的提示文字
     */
    public static Dialog showAlert(Context context, String title, String hint, String negStr, final OnClickListener negLis, String posStr, final OnClickListener posLis,
            boolean isCancel) {
        // Like the hint-only form but with a title; it also passes through the URL overload with
        // isPassword false.
        return showAlert(context, title, hint, null, negStr, negLis, posStr, posLis, isCancel,false);
    }
    
    /**
     * @param hint
     *            EditText的提示文字
     */
    public static Dialog showAlert(Context context, String title, String hint, String negStr, final OnClickListener negLis, String posStr, final OnClickListener posLis,
            boolean isCancel, boolean isPassword) {
        // Calls the full overload directly with a null URL and imageClick false.
        return showAlert(context, title, hint, null, negStr, negLis, posStr, posLis, isCancel, isPassword, false);
    }
    
    /**
     * @param hint
     *            EditText的提示文字
     */
    public static Dialog showAlert(Context context, String title, String hint, final String url, String negStr, final OnClickListener negLis, String posStr, final OnClickListener posLis, boolean isCancel, boolean isPassword) {
    	// imageClick is false here, so a shown image cannot be tapped to reload.
    	return showAlert(context, title, hint, url, negStr, negLis, posStr, posLis, isCancel, isPassword, false);
     }
    

    /**
     * @param hint
     *            EditText的提示文字
     * @param imageClick 是否可以刷新图片
     */
    public static Dialog showAlert(final Context context, String title, String hint, final String url, String negStr, final OnClickListener negLis, String posStr, final OnClickListener posLis, boolean isCancel, boolean isPassword, boolean imageClick) {
        // Full input dialog; it is built from dialog_input with the R.style.Dialog theme.
        final Dialog dlg = new Dialog(context, R.style.Dialog);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_input, null);

        TextView dialog_title = (TextView) layout.findViewById(R.id.dialog_title);
        
        final ImageView dialog_iv = (ImageView) layout.findViewById(R.id.dialog_iv);
        // The image view is shown only for a non-empty URL; otherwise it is GONE and takes no
        // space.
        if(StringUtil.isNotEmpty(url)){
        	dialog_iv.setVisibility(View.VISIBLE);
        	com.cydetia.mobile.android.framework.component.imageloader.ImageLoader.displayImage(url, dialog_iv, new SimpleImageLoadingListener(){
    			@Override
    			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
    				// After each successful load, the URL's entries are removed from the Universal
    				// Image Loader singleton's disk and memory caches, so the next display of the
    				// same URL is fetched again.
    				DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
    				MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
    				super.onLoadingComplete(imageUri, view, loadedImage);
    			}
        	});
        } else 
        	dialog_iv.setVisibility(View.GONE);
        
        // A disabled view does not fire its click listener, so the reload below runs only when
        // imageClick is true.
        dialog_iv.setEnabled(imageClick);
        dialog_iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Reloads the same URL; because the caches were just cleared, a new image can be
				// fetched each tap.
				com.cydetia.mobile.android.framework.component.imageloader.ImageLoader.displayImage(url, dialog_iv, new SimpleImageLoadingListener(){
	    			@Override
	    			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
	    				DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
	    				MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
	    				super.onLoadingComplete(imageUri, view, loadedImage);
	    			}
	        	});
			}
        	
        });
        final EditText dialog_message = (EditText) layout.findViewById(R.id.dialog_message);
        // Focus goes to the input field so the soft keyboard opened below targets it.
        dialog_message.requestFocus();
        if (isPassword) {
            // The password variation masks the typed characters.
            dialog_message.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // The 100 ms delay lets the runnable run after dlg.show at the end of this method.
        // toggleSoftInput flips the keyboard state, so it opens the keyboard when hidden and would
        // close it if already open.
        dialog_message.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) dialog_message.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean isOpen = imm.isActive();
                if (isOpen) {
                    // toggleSoftInput表示要执行的具体操作
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 100);
        final Button button_pos = (Button) layout.findViewById(R.id.button_pos);
        Button button_neg = (Button) layout.findViewById(R.id.button_neg);

        // An empty or null title hides the title view entirely.
        if (StringUtil.isEmpty(title)) {
            dialog_title.setVisibility(View.GONE);
        } else {
            dialog_title.setVisibility(View.VISIBLE);
            dialog_title.setText(title);
        }
        // With no hint, the layout's own hint text, if any, stays.
        if (!StringUtil.isEmpty(hint)) {
            dialog_message.setHint(hint);
        }
        // No label hides the button. With a label but a null listener, a tap does nothing and the
        // dialog stays open.
        if (StringUtil.isEmpty(negStr)) {
            button_neg.setVisibility(View.GONE);
        } else {
            button_neg.setText(negStr);
            button_neg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (negLis != null) {
                        // Both buttons pass which = 0, so callers tell them apart only by which
                        // listener runs; input is trimmed, e.g. " ab " becomes "ab".
                        String input = dialog_message.getText().toString().trim();
                        negLis.onClick(dlg, 0, input);
                    }
                }
            });
        }

        // The positive button starts disabled and is enabled only by the text watcher below, so it
        // cannot be pressed before something is typed.
        button_pos.setEnabled(false);
        if (StringUtil.isEmpty(posStr)) {
            button_pos.setVisibility(View.GONE);
        } else {
            button_pos.setText(posStr);
            button_pos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (posLis != null) {
                        String input = dialog_message.getText().toString().trim();
                        posLis.onClick(dlg, 0, input);
                    }
                }
            });
        }

        dialog_message.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                String input = dialog_message.getText().toString().trim();
                // Whitespace-only input such as "   " trims to "" and disables the button with the
                // disabled text colour; "a " enables it with the dialog_confirm_text colour.
                if (StringUtil.isNotEmpty(input.trim())) {
                    button_pos.setEnabled(true);
                    button_pos.setTextColor(context.getResources().getColorStateList(R.color.dialog_confirm_text));
                } else {
                    button_pos.setEnabled(false);
                    button_pos.setTextColor(context.getResources().getColorStateList(com.qiniu.android.R.color.primary_text_disabled_material_light));
                }
            }
        });
        dlg.setContentView(layout);
        // lp is the window's own attribute object, changed in place: centred, 267 dp converted to
        // pixels by PhoneUtil.dip2px, and wrap-content height.
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = PhoneUtil.dip2px(context, 267);
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dlg.onWindowAttributesChanged(lp);
        // false blocks cancelling by Back and by tapping outside; the dialog then closes only when
        // code dismisses it.
        dlg.setCancelable(isCancel);

        // Shown before returning; the returned Dialog is the same object handed to the listeners,
        // so either side can dismiss it.
        dlg.show();
        return dlg;
    }

    public static Dialog showAlert(Context context, String title, String message, String negStr, final android.content.DialogInterface.OnClickListener negLis, String posStr,
            final android.content.DialogInterface.OnClickListener posLis, boolean isCancel) {
        // Confirm dialog built from dialog_confirm2: message text instead of input, and the
        // positive button is enabled from the start.
        final Dialog dlg = new Dialog(context, R.style.Dialog);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_confirm2, null);

        TextView dialog_title = (TextView) layout.findViewById(R.id.dialog_title);
        TextView dialog_message = (TextView) layout.findViewById(R.id.dialog_message);
        Button button_pos = (Button) layout.findViewById(R.id.button_pos);
        Button button_neg = (Button) layout.findViewById(R.id.button_neg);

        if (StringUtil.isEmpty(title)) {
            dialog_title.setVisibility(View.GONE);
        } else {
            dialog_title.setVisibility(View.VISIBLE);
            dialog_title.setText(title);
        }
        // An empty message leaves the layout's default text.
        if (!StringUtil.isEmpty(message)) {
            dialog_message.setText(message);
        }
        if (StringUtil.isEmpty(negStr)) {
            button_neg.setVisibility(View.GONE);
        } else {
            button_neg.setText(negStr);
            button_neg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (negLis != null) {
                        // which is 0 for both buttons, not DialogInterface.BUTTON_NEGATIVE or
                        // BUTTON_POSITIVE, so a listener shared by both cannot tell them apart by
                        // it.
                        negLis.onClick(dlg, 0);
                    }
                }
            });
        }
        if (StringUtil.isEmpty(posStr)) {
            button_pos.setVisibility(View.GONE);
        } else {
            button_pos.setText(posStr);
            button_pos.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (posLis != null) {
                        posLis.onClick(dlg, 0);
                    }
                }
            });
        }

        dlg.setContentView(layout);
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = PhoneUtil.dip2px(context, 267);
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCancelable(isCancel);

        dlg.show();
        return dlg;
    }

    /**
     * Callback of the input dialog: like DialogInterface.OnClickListener, plus the trimmed text of
     * the field at click time; this class always passes which = 0.
     */
    public static interface OnClickListener {
        /**
         * @param dialog
         * @param which
         * @param input 输入的文字
         */
        public void onClick(DialogInterface dialog, int which, String input);
    }
}
