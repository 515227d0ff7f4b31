/*
 * Runs the sign-in screen for the tag named by the "presetMenu" intent extra. It lets the user
 * pick a face in a carousel and shows the result of a sign-in. processLogic first asks the server
 * whether the user has already signed in. The reply leads to the result panel, to the pick panel,
 * or to an automatic sign-in when the IsCustomSignIn customization is on. Tapping the sign button
 * plays a rotate then a slide on the chosen face and sends the tag, community ID,
 * "latitude,longitude" and face string. A successful reply fills the result panel through
 * initResult and is cached per person and community.
 */
package com.cydetia.view.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.exception.ErrorCode;
import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.mobile.android.framework.activity.BaseActivity;
import com.cydetia.mobile.android.framework.activity.ProgressLoading;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.android.framework.service.LocationService;
import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.mobile.android.tools.log.MLogger;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.mobile.esn.model.common.MReturnObject;
import com.cydetia.mobile.esn.model.community.MCommunityComplate;
import com.cydetia.mobile.esn.model.feed.MPersonSign;
import com.cydetia.view.app.adapter.SigninAdapter;
import com.cydetia.view.app.model.PresetMenu;
import com.cydetia.view.app.model.SigninState;
import com.cydetia.view.app.service.SignInService;
import com.cydetia.view.feed.util.Expression;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.anim.SimpleAnimationListener;
import com.cydetia.view.main.base.CydetiaBaseActivity;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.main.util.ConfigManager;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.libs.coverflow.FancyCoverFlow;
import com.cydetia.view.other.util.DateUtil;
import com.cydetia.view.other.util.NumberParser;
import com.cydetia.view.other.util.PhoneUtil;
import com.cydetia.view.other.widget.IconView;

public class SigninActivity extends CydetiaBaseActivity {
	
	/**
	 * Suffix of the cache key, which is person ID, then community ID, then this text, so each
	 * person keeps one entry per community.
	 */
	public static final String SIGNIN_STATUE="SigninStatue";
	/**
	 * Read from the intent in loadLayout and dereferenced at once, so the activity needs the
	 * "presetMenu" extra to start.
	 */
	private PresetMenu presetMenu;
	/**
	 * One value used as the sign button label, the tag sent to the server, the analytics label and
	 * the extra passed to the history screen.
	 */
	private String tagName;
	
	/**
	 * 打卡前
	 */
	private RelativeLayout signin_unsign;
	/**
	 * Face carousel; its selected position indexes Expression.bigFaceStrs when a sign-in is sent.
	 */
	private FancyCoverFlow converFlow;
	/**
	 * Holds one dot per face, built by initDots; the selection listener moves the focused dot.
	 */
	private LinearLayout dot_ll;
	private IconView button_close;
	private Button button_signin;
	
	/**
	 * 打卡后
	 */
	private RelativeLayout signin_signed;
	private TextView signin_arange;
	private TextView signin_fight;
	private TextView signin_continue;	
	private TextView button_history;
	private SigninAdapter signinAdapter;
	
	/**
	 * Faded in from transparent when a sign-in reply passes the success check.
	 */
	private View sign_result;
	/**
	 * Scaled from three times its size down to normal on the same success check.
	 */
	private View sign_success;

	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_signin);
		presetMenu = (PresetMenu) getIntent().getSerializableExtra("presetMenu");
		tagName = presetMenu.getmName(); 
		
		// Location starts here so LocationService's latitude and longitude can be read when a
		// sign-in builds its "lat,lon" string.
		LocationService.getInstance().startLocation(true);
	}

	@Override
	protected void findView() {
		signin_unsign = (RelativeLayout) findViewById(R.id.signin_unsign);
		converFlow = (FancyCoverFlow) findViewById(R.id.signin_flow);
		dot_ll = (LinearLayout) findViewById(R.id.dot_ll);
		button_close = (IconView) findViewById(R.id.button_close);
		button_signin = (Button) findViewById(R.id.button_signin);
		// Relies on loadLayout having set tagName before this runs.
		button_signin.setText(tagName);
		
		signin_signed = (RelativeLayout) findViewById(R.id.signin_signed);
		sign_result = findViewById(R.id.sign_result);
		signin_arange = (TextView) findViewById(R.id.signin_arange);
		signin_fight = (TextView) findViewById(R.id.signin_fight);
		signin_continue = (TextView) findViewById(R.id.signin_continue);
		button_history = (TextView) findViewById(R.id.button_history);
		sign_success = findViewById(R.id.sign_success);
	}

	@Override
	protected void setListener() {
		// Tapping anywhere on the result panel closes the screen, like the close button.
		signin_signed.setOnClickListener(this);
		button_close.setOnClickListener(this);
		button_signin.setOnClickListener(this);
		converFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Keeps exactly one dot focused: for position 2, the third dot gets
				// face_fot_focused and every other dot gets face_fot_normal.
				for (int i = 0; i < dot_ll.getChildCount(); i++) {
					dot_ll.getChildAt(i).setBackgroundResource(position==i?R.drawable.face_fot_focused:R.drawable.face_fot_normal);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.button_close:
		case R.id.signin_signed:
			exit();
			break;

		case R.id.button_signin:
			// Captured once so both animation callbacks and onError act on the same face view.
			final View selectedView=converFlow.getSelectedView();
			// Off until the sign-in fails, so a tap during the animation starts no second one.
			button_signin.setEnabled(false);
			
			// Two full counter-clockwise turns (-720 degrees) about the view's center over 1000
			// ms; fillAfter false leaves no transform once it ends.
			RotateAnimation rotateAnimation = new RotateAnimation(0f,-720f,RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setFillAfter(false);
			rotateAnimation.setDuration(1000);
			selectedView.startAnimation(rotateAnimation);
			rotateAnimation.setAnimationListener(new SimpleAnimationListener(){
                @Override
                public void onAnimationEnd(Animation animation) {
                	// Moves the face 1024 px upward in absolute units over 1000 ms; the request is
                	// sent only when this slide ends.
                	TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                			Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -1024.0f);
        			translateAnimation.setFillAfter(false);
        			translateAnimation.setDuration(1000);
        			// The face is hidden here and stays hidden on success; only onError makes it
        			// visible again.
        			selectedView.setVisibility(View.INVISIBLE);
                    
        			translateAnimation.setAnimationListener(new SimpleAnimationListener(){
                        @Override
                        public void onAnimationEnd(Animation animation) {
                        	progressShow(getResources().getString(R.string.processing_signing), false);
                    		// 打入签到埋点
                    		MLogger.onEvent(mContext, "PersonSign", tagName);
                    		
                			SignInService signInService = ServiceFactory.getSignInService(mContext);
                			signInService.addSignIn(
                				tagName,
                				DJCacheUtil.readCommunityID(), 
                				String.valueOf(LocationService.getLatitude()) + "," + String.valueOf(LocationService.getLongitude()), 
                				Expression.bigFaceStrs[converFlow.getSelectedItemPosition()],
                				new DefaultDataCallbackHandler<Void, Void, MReturnObject>(BaseActivity.errorHandler) {
                					
                					@Override
                					public void onSuccess(MReturnObject res) {
                						// An empty reply carries no sign-in, so it fails like an error.
                						if (res == null) {
                							onError(new AppException(ErrorCode.e1002, new IllegalStateException("empty answer")));
                							return;
                						}
                			        	// The entry animations play on success, and also on a
                			        	// failed reply whose failType is not 1. A failed reply
                			        	// with failType 1 skips them, yet its message is still
                			        	// parsed and the result panel is still shown below.
                			        	if (res.isSuccess() || (1 != res.getFailType())) {
                			        		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                			    			alphaAnimation.setDuration(500);
                			    			sign_result.startAnimation(alphaAnimation);
                			        		
                			        		ScaleAnimation animation = new ScaleAnimation( 3.0f, 1.0f, 3.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                			    			animation.setDuration(500);
                			    			sign_success.startAnimation(animation);
                			        	}
                						
                		        		// The reply's message is JSON for the sign record;
                		        		// initResult does nothing when this parse gives null.
                		        		MPersonSign personSign = JSONUtil.parseJSON(res.getMessage(), MPersonSign.class);
                						initResult(personSign);
                						
                		        		SigninState signinState = new SigninState();                				
                		        		signinState.setSignTime(DateUtil.getCurrentDate("yyyy-MM-dd"));
                		        		signinState.setPersonSign(personSign);
                		        		// Stores the sign record's JSON under the person plus
                		        		// community key.
                		        		CacheAppData.keep(mContext, DJCacheUtil.readPersonID() + DJCacheUtil.readCommunityID() + SIGNIN_STATUE, JSONUtil.toJSON(personSign));
                		        		
                			        	// Swaps the panels; the pick panel is GONE rather than
                			        	// INVISIBLE, so it takes no layout space.
                			        	signin_signed.setVisibility(View.VISIBLE);
                			            signin_unsign.setVisibility(View.GONE);
                			            
                						super.onSuccess(res);
                					}
                				
                					@Override
                					public void onError(AppException ae) {
                						super.onError(ae);
                						// Restores the pick panel, the hidden face and the
                						// disabled button, so the user can try again from the same
                						// screen.
                						ToastUtil.showMessage(mContext, "签到失败");
                						signin_signed.setVisibility(View.GONE);
                			            signin_unsign.setVisibility(View.VISIBLE);
                						selectedView.setVisibility(View.VISIBLE);
                						button_signin.setEnabled(true);
                					}
                				}
                			);
                			super.onAnimationEnd(animation);
                        }
        			});   
        			// Starts the slide on the carousel's currently selected view, which is the
        			// captured face unless the selection moved during the rotation.
        			converFlow.getSelectedView().startAnimation(translateAnimation);
                	super.onAnimationEnd(animation);
                }
            });
			break;
		// The history button gets its listener only in initResult, so this case fires only after a
		// sign record has been shown.
		case R.id.button_history:
			Intent intent = new Intent(mContext, SignInHistoryActivity.class);
			intent.putExtra("tagName", tagName);
			startActivity(intent);
			// The sign-in screen closes as the history screen opens, without a transition.
			exit();
			break;
		default:
			break;
		}		
	}

	@Override
	protected void processLogic() {
		initDots();
		signinAdapter = new SigninAdapter();
		converFlow.setAdapter(signinAdapter);
		// Faces that are not selected are drawn at half opacity and 60% scale, with no spacing and
		// no rotation.
		converFlow.setUnselectedAlpha(0.5f);
		converFlow.setUnselectedSaturation(1.0f); 
		converFlow.setUnselectedScale(0.6f);
		converFlow.setSpacing(0);
		converFlow.setMaxRotation(0);
		converFlow.setScaleDownGravity(0.5f);
        converFlow.setActionDistance(Integer.MAX_VALUE);

        String signStatue = null;
        boolean signlogic = false;
        if (StringUtil.isNotEmpty(signStatue)) {
        	MPersonSign signInfo = JSONUtil.parseJSON(signStatue, MPersonSign.class);
        	if (signInfo != null) {
        		String currentDate = DateUtil.getCurrentDate("yyyy-MM-dd");
        		String  retroTime = signInfo.getRetroTime();
        		
        		// A cached record counts as today's sign only when its retroTime equals today's
        		// date in "yyyy-MM-dd" form.
        		if (currentDate.equals(retroTime)) {
        			signlogic = true;
        			initResult(signInfo);
        		} 
        	}
        }
        
        if (signlogic) {
        	signin_unsign.setVisibility(View.INVISIBLE);
            signin_signed.setVisibility(View.VISIBLE);
        } else {
        	// Both panels stay hidden while the server check runs, so neither shows before the
        	// answer arrives.
        	signin_unsign.setVisibility(View.INVISIBLE);
            signin_signed.setVisibility(View.INVISIBLE);
            // 检查是否已经签到
    		SignInService signInService = ServiceFactory.getSignInService(this.mContext);
    		signInService.checkSignOn(
    				tagName,
    				DJCacheUtil.readCommunityID(), 
    				null, 
    				new DefaultDataCallbackHandler<Void, Void, MReturnData<MPersonSign>>() {
    					@Override
    					public boolean onPreExecute() {
        					ProgressLoading.progressNoneBgShow(SigninActivity.this.mContext, SigninActivity.this.mContext.getResources()
        							.getString(R.string.refresh_loading), true);
    						return super.onPreExecute();
    					}

    					// 首先判断是否已经签到，同时是否支持签到
    					@Override
    					public void onSuccess(MReturnData<MPersonSign> res) {
    						// A non-null reply that is not a success means the user has already
    						// signed in, and its content is that sign record. A null reply or a
    						// success reply counts as not yet signed.
    						if (res != null && !res.isSuccess()) {
    							signin_unsign.setVisibility(View.INVISIBLE);
		    		            signin_signed.setVisibility(View.VISIBLE);
		    			        // 设置签到信息
		    			    	initResult(res.getContent());
		    			    	
		    			    	// Caches the existing record under the same key the sign-in path
		    			    	// writes.
		    			    	CacheAppData.keep(mContext, DJCacheUtil.readPersonID() + DJCacheUtil.readCommunityID() + SIGNIN_STATUE, JSONUtil.toJSON(res.getContent()));
    						} else {
    							// 未签到时，根据配置判断是否自动签到
                                if(Configuration.isCustomizationSupport(SigninActivity.this.mContext, R.string.IsCustomSignIn)){
                                    // Signs in at once with the carousel's current face, skipping
                                    // the pick panel and the animations.
                                    signIn();
                                }else{
                                	signin_unsign.setVisibility(View.VISIBLE);
                		            signin_signed.setVisibility(View.INVISIBLE);
                                }
                            }
    						super.onSuccess(res);
    					}

    					@Override
    					public void onError(AppException ae) {
    						// 设为未签到
    						signin_unsign.setVisibility(View.VISIBLE);
    			            signin_signed.setVisibility(View.INVISIBLE);
    						super.onError(ae);
    					}
    					
    					@Override
						public void onHandleFinal() {
							// The loading view shown in onPreExecute is hidden here, after success
							// or error.
							ProgressLoading.progressNoneBgHide();
							super.onHandleFinal();
						}

    				});
        }
	}
	

	/**
	 * 初始化dot
	 */
	private void initDots(){
		dot_ll.removeAllViews();
		// Adds one 6 dp square dot with 3 dp side margins for each face. Only the first dot starts
		// focused.
		for(int i=0;i<Expression.bigFaceIcons.length;i++){
			View view=new View(mContext);
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(PhoneUtil.dip2px(mContext, 6), PhoneUtil.dip2px(mContext, 6));
			layoutParams.leftMargin=PhoneUtil.dip2px(mContext, 3);
			layoutParams.rightMargin=PhoneUtil.dip2px(mContext, 3);
			if (i==0) {
				view.setBackgroundResource(R.drawable.face_fot_focused);
			}else{
				view.setBackgroundResource(R.drawable.face_fot_normal);
			}
			dot_ll.addView(view,layoutParams);
		}
	}
	
	@Override
	public String getPageID() {
		return null;
	}


	/**
	 * 签到结果
	 * @param personSign
	 */
	private void initResult(MPersonSign personSign) {
		if (personSign != null) {
	    	// A missing or unparsable streak or rank becomes 1.
	    	Integer continueDay = NumberParser.parseInteger(personSign.getContinueDay(), 1);
	    	Integer rank = NumberParser.parseInteger(personSign.getRanking(), 1);
	    	
	    	signin_arange.setText(String.format(getResources().getString(R.string.signin_ranking), rank));
	    	
	    	// With no usable config, the result shows 1% beaten and 0 credit.
	    	int beatRank = 1;
	    	int signinCredit = 0;
	    	MCommunityComplate config = ConfigManager.readConfig(mContext);
	    	if(config != null && config.getSign() != null && config.getConfig() != null) {
	    		int signBasicScore = NumberParser.parseInteger(config.getSign().getSignBasicScore(), 1);
	    		int signContinueDay = NumberParser.parseInteger(config.getSign().getSignContinueDay(), 1);
	    		int signIncreaseScore = NumberParser.parseInteger(config.getSign().getSignIncreaseScore(), 1);
	    		int totalPerson = NumberParser.parseInteger(config.getConfig().getTotalPerson(), 1);
	    		
	    		// Rank 1, or a community of one person or less, gives 100. A rank at or beyond
	    		// totalPerson gives 0. Otherwise the value is (total - rank) / total * 100,
	    		// truncated: total 200 and rank 50 give 150 / 200 * 100 = 75.
	    		if (totalPerson > 1  && (rank > 1)) {
	    			if (totalPerson <= rank) {
	    				beatRank = 0;	    				
	    			} else {
	    				beatRank = (int) ((float) NumberParser.parseInteger(totalPerson - rank) / totalPerson * 100.0f);
	    			}
	    		} else {
	    			beatRank = 100;
	    		}
	    		
	    		// signContinueDay acts as the cap on counted streak days, and the day being signed
	    		// counts as continueDay + 1. With cap 7 and continueDay 3, it becomes 4.
	    		if(continueDay + 1 < signContinueDay) {
	    			signContinueDay = continueDay + 1;
	    		}
	    		// Credit is base + (days - 1) * increase: base 5, days 4 and increase 2 give 5 + 3
	    		// * 2 = 11.
	    		signinCredit = signBasicScore + (signContinueDay - 1) * signIncreaseScore;
	    	}
	    	
	    	// Appends a percent sign to the number, so 75 becomes "75%", which is placed into the
	    	// HTML-formatted string.
	    	String fighting = String.format("%s", beatRank + "%"); 
	    	signin_fight.setText(Html.fromHtml(getString(R.string.signin_fighting,fighting)));
	    	signin_continue.setText(getString(R.string.signin_continue, continueDay, signinCredit));
	    	
	    	// Enables the history button only once a record has been shown.
	    	button_history.setOnClickListener(this);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back closes the screen through exit, so no window animation plays.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			exit();
			result=true;
		} else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private void exit(){
		finish();
		// Zero resources turn off the enter and exit animations of the finishing activity.
		overridePendingTransition(0, 0);
	}

	
	/**
	 * Sends the same request as the tap path, but with no face animations first. On error it shows
	 * a toast and finishes the activity instead of restoring the pick panel.
	 */
	private void signIn() {
		progressShow(getResources().getString(R.string.processing_signing), false);
		// 打入签到埋点
		MLogger.onEvent(mContext, "PersonSign", tagName);
		SignInService signInService = ServiceFactory
				.getSignInService(mContext);
		signInService
				.addSignIn(
						tagName,
						DJCacheUtil.readCommunityID(),
						String.valueOf(LocationService.getLatitude()) + "," + String.valueOf(LocationService.getLongitude()),
						Expression.bigFaceStrs[converFlow.getSelectedItemPosition()],
						new DefaultDataCallbackHandler<Void, Void, MReturnObject>(
								BaseActivity.errorHandler) {

							@Override
							public void onSuccess(MReturnObject data) {
								// An empty reply carries no sign-in, so it fails like an error.
								if (data == null) {
									onError(new AppException(ErrorCode.e1002, new IllegalStateException("empty answer")));
									return;
								}
								// Uses the same success and failType test as the tap path; a
								// failType of 1 on a failed reply skips only the entry animations.
								if (data.isSuccess() || (1 != data.getFailType())) {
					        		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
					    			alphaAnimation.setDuration(500);
					    			sign_result.startAnimation(alphaAnimation);
					        		
					        		ScaleAnimation animation = new ScaleAnimation( 3.0f, 1.0f, 3.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					    			animation.setDuration(500);
					    			sign_success.startAnimation(animation);
					        	}
				        		MPersonSign personSign = JSONUtil.parseJSON(data.getMessage(), MPersonSign.class);
								initResult(personSign);
								
				        		SigninState signinState = new SigninState();                				
				        		signinState.setSignTime(DateUtil.getCurrentDate("yyyy-MM-dd"));
				        		signinState.setPersonSign(personSign);
				        		// Writes the record to the same person plus community cache key as
				        		// the other paths.
				        		CacheAppData.keep(mContext, DJCacheUtil.readPersonID() + DJCacheUtil.readCommunityID() + SIGNIN_STATUE, JSONUtil.toJSON(personSign));
				        		
					        	signin_signed.setVisibility(View.VISIBLE);
					            signin_unsign.setVisibility(View.GONE);
					            
								super.onSuccess(data);
							}

							@Override
							public void onError(AppException ae) {
								super.onError(ae);
								ToastUtil.showMessage(mContext, "签到失败");
								SigninActivity.this.finish();
							}
						});
	}


}
