/*
 * Builds one list row for each MPersonComplete, showing a person's profile. getView inflates a
 * fresh row and decides whether to show a "more" link that opens WebActivity. It then fills the
 * row in one of two ways: with a single combined view from getDJView when app_code is "110", or
 * with a card view from getCard plus a basic-info view from getBasic. When getBasic finds nothing
 * to show it returns null, and getDJView returns a notification layout; in both cases the row
 * shows the person_no_info message. The isMe flag is fixed at construction, keeps empty basic-info
 * lines visible and gates the "more" link, while per-build customisations key off the app_code and
 * company_key string resources.
 */
package com.cydetia.view.contact.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.esn.model.personInfo.MPersonBasic;
import com.cydetia.mobile.esn.model.personInfo.MPersonCard;
import com.cydetia.mobile.esn.model.personInfo.MPersonComplete;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.webview.ui.WebActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PersonInfoAdapter extends BaseAdapter {

	/**
	 * Used for inflating layouts, reading resources and starting activities from every click
	 * listener below.
	 */
	private Context mContext;
	/**
	 * Kept as the same list reference the caller passed in; getCount and getItem read it directly.
	 */
	private List<MPersonComplete> mInfos;
	/**
	 * When true, getBasic and getDJView leave an empty name, sex, birthday or intro line visible
	 * instead of hiding it, and the "more" link may be shown.
	 */
	boolean isMe=false;

	public PersonInfoAdapter(Context mContext,
			ArrayList<MPersonComplete> infoList,boolean isme) {
		this.mContext = mContext;
		this.mInfos = infoList;
		this.isMe=isme;
	}

	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MPersonComplete mPersonAll = mInfos.get(position);
		// A fresh row is inflated on every call, so the views added into person_info_cards and
		// person_basic_info below always start from an empty container.
		View view = View.inflate(mContext, R.layout.view_person_info_all, null);
		ViewHolder holder = new ViewHolder();
		// getPerson() is dereferenced without a check, so every item must carry a person;
		// getPersonBasic() itself may be null and is handled further down.
		final MPersonBasic personBasic = mPersonAll.getPerson()
				.getPersonBasic();
		final MPersonCard card = mPersonAll.getCard();
		holder.person_info_cards = (LinearLayout) view
				.findViewById(R.id.person_info_cards);
		holder.person_basic_info = (LinearLayout) view
				.findViewById(R.id.person_basic_info);
		holder.tv_more=(TextView)view.findViewById(R.id.tv_more);
		holder.rl_more=(RelativeLayout)view.findViewById(R.id.rl_more);
		holder.tv_more.setText(mContext.getResources().getString(R.string.btn_info_more));
		holder.tv_more.setTextColor(mContext.getResources().getColor(R.color.color_3268b8));
		// The link appears only when isMe is set, the filled-column count equals 1 and app_code is
		// not "088". Calling equals on a boxed Integer means a null filled-column value hides the
		// link instead of throwing.
		if (isMe&&(new Integer(1)).equals(mPersonAll.getCount().getFilledCol())&&!mContext.getString(R.string.app_code).equals("088")){
			holder.rl_more=(RelativeLayout)view.findViewById(R.id.rl_more);
			holder.rl_more.setVisibility(View.VISIBLE);
			holder.tv_more=(TextView)view.findViewById(R.id.tv_more);
			holder.tv_more.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, WebActivity.class);
					// The form ID is read from a cache key built from the current community ID;
					// for example, community "abc" reads "ColInfoFormID_abc".
					String formUrl=DJCacheUtil.read("ColInfoFormID_" + DJCacheUtil.readCommunityID());
					intent.putExtra("web_url", Configuration.getQueryInformationUrl(mContext,formUrl));
					intent.putExtra("category", 15);
					intent.putExtra("title", mContext.getResources().getString(R.string.title_see_more));
					mContext.startActivity(intent);
				}


			});
		}else{
			holder.rl_more.setVisibility(View.GONE);
		}
		// This runs after the block above, so for app_code "093" the link is always shown and its
		// listener replaced, whatever isMe or the filled-column count is.
		if(mContext.getString(R.string.app_code).equals("093")){
			if(holder.rl_more==null){
				holder.rl_more=(RelativeLayout)view.findViewById(R.id.rl_more);
			}
			holder.rl_more.setVisibility(View.VISIBLE);
			if(holder.tv_more==null){
				holder.tv_more=(TextView)view.findViewById(R.id.tv_more);
			}
			holder.tv_more.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, WebActivity.class);
					// This build uses a fixed form ID and getQueryInformationUrl093 instead of the
					// cached ID.
					String formUrl= "381462304107464452492668";
					intent.putExtra("web_url", Configuration.getQueryInformationUrl093(mContext,formUrl));
					intent.putExtra("category", 15);
					intent.putExtra("title", mContext.getResources().getString(R.string.title_see_more));
					mContext.startActivity(intent);
				}
			});
		}
		// In this case everything goes into person_basic_info through getDJView. That method never
		// returns null, so no fallback message is added here.
		if (mContext.getString(R.string.app_code).equals("110")) {
			holder.person_info_cards.setVisibility(View.GONE);
			View DJView = getDJView(mContext, personBasic, card);
			holder.person_basic_info.addView(DJView);
		} else {
			// A null card hides the whole cards container; getCard is only called with a non-null
			// card.
			if (card != null) {// 普通个人信息
				holder.person_info_cards.setVisibility(View.VISIBLE);
				View cardView = getCard(mContext, card);
				holder.person_info_cards.addView(cardView);
			} else {
				holder.person_info_cards.setVisibility(View.GONE);
			}
			if (personBasic != null) {
				View basicView = getBasic(mContext, personBasic);
				// A null result means none of name, sex, birthday or description had a value, so
				// the notification layout with person_no_info is shown in its place.
				if (basicView == null) {
					View notificationView = View.inflate(mContext,
							R.layout.view_notification, null);
					TextView messageTV = (TextView) notificationView
							.findViewById(R.id.messageTV);
					messageTV.setText(mContext.getResources().getString(
							R.string.person_no_info));
					holder.person_basic_info.setVisibility(View.VISIBLE);
					holder.person_basic_info.addView(notificationView);
				} else {
					holder.person_basic_info.addView(basicView);
				}
			} else {
				// With no basic info at all, the same no-info message is shown as when getBasic
				// returns null.
				View notificationView = View.inflate(mContext,
						R.layout.view_notification, null);
				TextView messageTV = (TextView) notificationView
						.findViewById(R.id.messageTV);
				messageTV.setText(mContext.getResources().getString(
						R.string.person_no_info));
				holder.person_basic_info.setVisibility(View.VISIBLE);
				holder.person_basic_info.addView(notificationView);
			}
		}
		return view;
	}

	/**
	 * Fills view_person_basic and records in haveBasic whether any of the four fields had a value.
	 * It returns null when none did, which getView turns into the no-info message.
	 */
	private View getBasic(Context mContext, MPersonBasic personBasic) {
		boolean haveBasic = false;
		View view = View.inflate(mContext, R.layout.view_person_basic, null);

		LinearLayout user_name_ll = (LinearLayout) view
				.findViewById(R.id.user_name_ll);
		TextView user_name = (TextView) view
				.findViewById(io.rong.imkit.R.id.user_name);
		if (!StringUtil.isEmpty(personBasic.getpName())) {
			haveBasic = true;
			user_name_ll.setVisibility(View.VISIBLE);
			user_name.setText(personBasic.getpName());
		} else {
			if(!isMe)
				user_name_ll.setVisibility(View.GONE);
		}
		LinearLayout user_sex_ll = (LinearLayout) view
				.findViewById(R.id.user_sex_ll);
		TextView user_sex = (TextView) view.findViewById(R.id.user_sex);
		if (personBasic.getSex() != null) {
			haveBasic = true;
			user_sex_ll.setVisibility(View.VISIBLE);
			// Any non-null value other than 1 is shown as female.
			if (personBasic.getSex() == 1) {
				user_sex.setText(mContext.getResources().getString(
						R.string.person_male));
			} else {
				user_sex.setText(mContext.getResources().getString(
						R.string.person_femail));
			}
		} else {
			if(!isMe)
				user_sex_ll.setVisibility(View.GONE);
		}
		LinearLayout user_birthday_ll = (LinearLayout) view
				.findViewById(R.id.user_birthday_ll);
		TextView user_birthday = (TextView) view
				.findViewById(R.id.user_birthday);
		if (!StringUtil.isEmpty(personBasic.getBirth())) {
			haveBasic = true;
			user_birthday_ll.setVisibility(View.VISIBLE);
			String[] birth = personBasic.getBirth().split(" ");
			// Only the text before the first space is shown; for example, "1990-07-19 00:00:00"
			// displays "1990-07-19".
			user_birthday.setText(birth[0]);
		} else {
			if(!isMe)
				user_birthday_ll.setVisibility(View.GONE);
		}

		LinearLayout user_intro_ll = (LinearLayout) view
				.findViewById(R.id.user_intro_ll);
		TextView user_intro = (TextView) view.findViewById(R.id.user_intro);
		if (!StringUtil.isEmpty(personBasic.getDesc())) {
			haveBasic = true;
			user_intro_ll.setVisibility(View.VISIBLE);
			user_intro.setText(personBasic.getDesc());
		} else {
			if(!isMe)
				user_intro_ll.setVisibility(View.GONE);
		}

		// 定制：特定公司特殊处理
		if(mContext.getString(R.string.company_key).equals("8192818757248306191")){
			// 显示名称改为“昵称”
			TextView tvNameTitle =((TextView) view.findViewById(R.id.user_name_title));
			// The label text changes, but the name value and its visibility set above stay as they
			// were.
			tvNameTitle.setText(mContext.getString(R.string.text_user_nickname));

			// 自我介绍改为“个人特长”
			TextView tvIntroTitle =((TextView) view.findViewById(R.id.user_intro_title));
			tvIntroTitle.setText(mContext.getString(R.string.text_user_personal));

			// 隐藏“生日”，显示“年龄”
			view.findViewById(R.id.user_birthday_ll).setVisibility(View.GONE);
			// This hides the birthday line even when it holds a value, and shows the separate age
			// line instead.
			view.findViewById(R.id.user_age_ll).setVisibility(View.VISIBLE);

			// 当前时间 减去 生日 得到年龄
			TextView ageTextView = (TextView) view.findViewById(R.id.user_age);
			// getAge returns 0 for an empty, unparsable or future birth date, or for a child under
			// one year, and the age text is then left empty.
			int age = this.getAge(personBasic.getBirth());
			if (age > 0) {
				ageTextView.setText(age + "");
			}else {
				ageTextView.setText("");
			}
		}


		//定制:房间号
		if(mContext.getString(R.string.app_code).equals("073")){
			// The room-number line is shown for this app_code even when the value is empty, in
			// which case it shows an empty string.
			String roomNo=personBasic.getRoomNum();
			view.findViewById(R.id.user_intro_room_no).setVisibility(View.VISIBLE);
			TextView view1 = (TextView) view.findViewById(R.id.user_room_no);
			view1.setText(StringUtil.isEmpty(roomNo)?"":roomNo);
		}

		// The customisations above never set haveBasic, so a view whose only content would be the
		// age or room number is still discarded.
		if(!haveBasic)
			view = null;
		return view;
	}

	/**
	 * Returns the number of full years between birth, parsed as yyyy-MM-dd, and the current date,
	 * or 0 when birth is empty, cannot be parsed or lies in the future.
	 */
	private int getAge(String birth){
		int age = 0;
		if(!StringUtil.isEmpty(birth)){
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");

			try {
				// parse(String) reads only the leading date, so a trailing time such as "
				// 00:00:00" is accepted. A parse failure is printed, and age stays 0.
				Date birthDate =  myFormatter.parse(birth);
				if (birthDate != null) {

					Calendar bornCalendar = Calendar.getInstance();
					Calendar curCalendar = Calendar.getInstance();
					curCalendar.setTime(new Date());
					bornCalendar.setTime(birthDate);
					if (bornCalendar.after(curCalendar)) {
						age = 0;
					} else {
						// One year is subtracted if this year's birthday has not come yet, by month
						// and day. For example, born on 19 July 1990 and today is 29 May 2024: 2024 -
						// 1990 = 34, so the age is 33.
						age = curCalendar.get(Calendar.YEAR)
								- bornCalendar.get(Calendar.YEAR);
						// Month times 100 plus day gives comparable numbers, with MONTH counted
						// from zero. For example, 29 May gives 4*100+29 = 429 and 19 July gives
						// 6*100+19 = 619; since 429 < 619, one year is taken off.
						int curMonthDay = curCalendar.get(Calendar.MONTH) * 100 + curCalendar.get(Calendar.DAY_OF_MONTH);
						int bornMonthDay = bornCalendar.get(Calendar.MONTH) * 100 + bornCalendar.get(Calendar.DAY_OF_MONTH);
						if (curMonthDay < bornMonthDay) {
							--age;
						}
					}

				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			return age;
		}
		return age;
	}

	/**
	 * Fills view_person_card from card, which must be non-null. Each empty field's line is hidden,
	 * and the email, phone, mobile and web lines get click actions.
	 */
	private View getCard(Context mContext, final MPersonCard card) {
		View view = View.inflate(mContext, R.layout.view_person_card, null);
		ImageView community_icon = (ImageView) view
				.findViewById(R.id.community_icon);
		TextView community_name = (TextView) view
				.findViewById(R.id.community_name);
		TextView person_pos = (TextView) view.findViewById(R.id.person_pos);
		TextView person_dept = (TextView) view.findViewById(R.id.person_dept);
		TextView person_email = (TextView) view.findViewById(R.id.person_email);
		TextView person_tel = (TextView) view.findViewById(R.id.person_tel);
		final TextView person_mobile = (TextView) view
				.findViewById(R.id.person_mobile);
		TextView card_send_msg = (TextView) view
				.findViewById(R.id.card_send_msg);
		TextView person_address = (TextView) view
				.findViewById(R.id.person_address);
		TextView community_net = (TextView) view
				.findViewById(R.id.community_net);

		// 特定社区改写公司名称标题
		TextView community_name_title = (TextView) view.findViewById(R.id.tv_community_name);
		String communityID = DJCacheUtil.readCommunityID();
		// The emptiness check comes first so equals is never called on a null community ID.
		if( !StringUtil.isEmpty(communityID ) && communityID.equals("72307681599581792244252")){
			community_name_title.setText(mContext.getString(R.string.text_user_company_party));
		}
		if (StringUtil.isEmpty(card.getCompany())) {
			community_name.setVisibility(View.GONE);
		} else {
			community_name.setVisibility(View.VISIBLE);
			community_name.setText(card.getCompany());
		}
		if (StringUtil.isEmpty(card.getPos())) {
			person_pos.setVisibility(View.GONE);
		} else {
			person_pos.setVisibility(View.VISIBLE);
			person_pos.setText(card.getPos());
		}
		if (StringUtil.isEmpty(card.getDep())) {
			person_dept.setVisibility(View.GONE);
		} else {
			person_dept.setVisibility(View.VISIBLE);
			person_dept.setText(card.getDep());
		}
		if (StringUtil.isEmpty(card.getEmail())) {
			person_email.setVisibility(View.GONE);
		} else {
			person_email.setVisibility(View.VISIBLE);
			person_email.setText(card.getEmail());
			person_email.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens a chooser for an ACTION_SEND email addressed to the card's email. The
					// second setType replaces the first, so the type sent is plain/text.
					Intent data = new Intent(Intent.ACTION_SEND);
					data.putExtra(Intent.EXTRA_EMAIL,
							new String[] { card.getEmail() });
					data.putExtra(Intent.EXTRA_SUBJECT, "");
					data.putExtra(Intent.EXTRA_TEXT, "");
					data.setType("*/*");
					data.setType("plain/text");
					mContext.startActivity(Intent.createChooser(data, mContext
							.getResources().getString(
									R.string.person_email_choose)));
				}
			});
		}
		if (StringUtil.isEmpty(card.getPhone())) {
			person_tel.setVisibility(View.GONE);
		} else {
			person_tel.setVisibility(View.VISIBLE);
			person_tel.setText(card.getPhone());
			person_tel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// ACTION_CALL places the call directly rather than opening the dialer, which
					// requires the CALL_PHONE permission on Android.
					Intent intent = new Intent("android.intent.action.CALL",
							Uri.parse("tel:" + card.getPhone()));
					mContext.startActivity(intent);
				}
			});
		}
		if (StringUtil.isEmpty(card.getMobile())) {
			person_mobile.setVisibility(View.GONE);
			card_send_msg.setVisibility(View.GONE);
		} else {
			person_mobile.setVisibility(View.VISIBLE);
			card_send_msg.setVisibility(View.VISIBLE);
			person_mobile.setText(card.getMobile());
			person_mobile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent("android.intent.action.CALL",
							Uri.parse("tel:" + card.getMobile()));
					mContext.startActivity(intent);
				}
			});
			card_send_msg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The SMS number is read back from the TextView, which holds the same mobile
					// value set above.
					Uri uri = Uri.parse("smsto:"+person_mobile.getText().toString());
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					it.putExtra("sms_body", "");
					mContext.startActivity(it);
				}
			});
		}
		if (StringUtil.isEmpty(card.getAddr())) {
			person_address.setVisibility(View.GONE);
		} else {
			person_address.setVisibility(View.VISIBLE);
			person_address.setText(card.getAddr());
		}
		if (StringUtil.isEmpty(card.getWeb())) {
			community_net.setVisibility(View.GONE);
		} else {
			community_net.setVisibility(View.VISIBLE);
			community_net.setText(card.getWeb());
			community_net.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, WebActivity.class);
					if (card.getWeb().startsWith("http://") || card.getWeb().startsWith("https://")) {
						intent.putExtra("web_url", card.getWeb());
					} else {
						intent.putExtra("web_url", "http://" + card.getWeb());
					}
					mContext.startActivity(intent);
				}
			});
		}

		// 定制：特定公司
		if(mContext.getString(R.string.company_key).equals("8192818757248306191")){
			//公司、部门、职位不显示
			view.findViewById(R.id.ll_community_name).setVisibility(View.GONE);
			// These hide the whole containing rows by their ll_ IDs, overriding the per-field
			// visibility set above.
			view.findViewById(R.id.ll_person_dept).setVisibility(View.GONE);
			view.findViewById(R.id.ll_person_pos).setVisibility(View.GONE);
			//企业网址隐藏
			view.findViewById(R.id.ll_community_net).setVisibility(View.GONE);

		}
		//定制:088隐藏掉公司、部门、职位、企业网址、家庭住址
		if(mContext.getString(R.string.app_code).equals("088")){
			// For app_code "088" more rows are hidden, and the department is shown again under
			// ll_house. The house text is hidden when the department is empty.
			view.findViewById(R.id.ll_community_name).setVisibility(View.GONE);
			view.findViewById(R.id.ll_person_dept).setVisibility(View.GONE);
			view.findViewById(R.id.ll_person_pos).setVisibility(View.GONE);
			view.findViewById(R.id.ll_person_address).setVisibility(View.GONE);
			view.findViewById(R.id.ll_community_net).setVisibility(View.GONE);

			//显示所在组织
			view.findViewById(R.id.ll_house).setVisibility(View.VISIBLE);
			TextView tvHouse=(TextView) view.findViewById(R.id.house);
			if (StringUtil.isEmpty(card.getDep()))
				tvHouse.setVisibility(View.GONE);
			else{
				tvHouse.setVisibility(View.VISIBLE);
				tvHouse.setText(card.getDep());
			}
		}

		return view;
	}

	/**
	 * Builds the combined view used for app_code "110" from the name and department in personBasic
	 * and the mobile in card, either of which may be null. If none of the three has a value, it
	 * returns the notification layout with person_no_info instead, so it never returns null.
	 */
	private View getDJView(Context mContext, MPersonBasic personBasic,
			final MPersonCard card) {
		boolean haveBasic = false;
		View view = View.inflate(mContext, R.layout.view_person_dangjian, null);
		LinearLayout user_name_ll = (LinearLayout) view
				.findViewById(R.id.user_name_ll);
		TextView user_name = (TextView) view
				.findViewById(io.rong.imkit.R.id.user_name);
		TextView community_name = (TextView) view
				.findViewById(R.id.community_name);
		final TextView person_mobile = (TextView) view
				.findViewById(R.id.person_mobile);
		TextView card_send_msg = (TextView) view
				.findViewById(R.id.card_send_msg);
		// The null checks are needed here because getView passes personBasic and card to this
		// method without checking them.
		if (personBasic != null && !StringUtil.isEmpty(personBasic.getpName())) {
			haveBasic = true;
			user_name_ll.setVisibility(View.VISIBLE);
			user_name.setText(personBasic.getpName());
		} else {
			if(!isMe)
				user_name_ll.setVisibility(View.GONE);
		}
		if (personBasic != null && !StringUtil.isEmpty(personBasic.getDep())) {
			haveBasic = true;
			community_name.setVisibility(View.VISIBLE);
			// In this layout the department comes from personBasic, not from the card.
			community_name.setText(personBasic.getDep());
		} else {
			community_name.setVisibility(View.GONE);
		}
		if (card != null && !StringUtil.isEmpty(card.getMobile())) {
			haveBasic = true;
			person_mobile.setVisibility(View.VISIBLE);
			card_send_msg.setVisibility(View.VISIBLE);
			person_mobile.setText(card.getMobile());
			person_mobile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent("android.intent.action.CALL",
							Uri.parse("tel:" + card.getMobile()));
					mContext.startActivity(intent);
				}
			});
			card_send_msg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("smsto:"+person_mobile.getText().toString());
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					it.putExtra("sms_body", "");
					mContext.startActivity(it);
				}
			});
		} else {
			person_mobile.setVisibility(View.GONE);
			card_send_msg.setVisibility(View.GONE);
		}

		if (!haveBasic) {
			// The filled view is replaced entirely by the notification layout, so its listeners
			// are discarded with it.
			view = View.inflate(mContext, R.layout.view_notification, null);
			TextView messageTV = (TextView) view.findViewById(R.id.messageTV);
			messageTV.setText(mContext.getResources().getString(
					R.string.person_no_info));
		}
		return view;
	}

	/**
	 * Holds the row's views only for the duration of one getView call; it is never attached to a
	 * view as a tag.
	 */
	class ViewHolder {
		LinearLayout person_info_cards;
		LinearLayout person_basic_info;
		TextView tv_more;
		RelativeLayout rl_more;
	}
}
