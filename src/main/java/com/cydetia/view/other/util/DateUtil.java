package com.cydetia.view.other.util;

import android.content.Context;

import com.cydetia.view.htcd.R;
import com.cydetia.view.other.context.GlobalApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text: the current date in a pattern, and how long ago something happened.
 */
public class DateUtil {

	/** The current date in the SimpleDateFormat pattern, e.g. "yyyy-MM-dd". */
	public static String getCurrentDate(String pattern) {
		// A new format on each call, since a shared SimpleDateFormat isn't safe across threads.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}

	/**
	 * When date happened, seen from now: "Just now" under a minute, "n min ago" under an hour,
	 * "Today HH:mm", "Yesterday HH:mm", "MM-dd HH:mm" within the year, else "yyyy-MM-dd HH:mm".
	 */
	public static String getDateFot(Date now, Date date) {
		Context context = GlobalApplication.getContext();
		long diff = now.getTime() - date.getTime();
		// A future date (negative diff) skips both checks and falls through to the calendar forms.
		if (diff >= 0 && diff < 60 * 1000L) {
			return context.getString(R.string.date_just_now);
		}
		if (diff >= 0 && diff < 60 * 60 * 1000L) {
			// Whole minutes, rounded down: 150 s gives 2.
			return context.getString(R.string.date_minutes_ago, (int) (diff / (60 * 1000L)));
		}
		Calendar today = Calendar.getInstance();
		today.setTime(now);
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
		if (sameDay(today, then)) {
			return context.getString(R.string.date_today, time);
		}
		// Going back by DAY_OF_YEAR crosses into the previous year, so on 1 January yesterday is
		// 31 December.
		Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (sameDay(yesterday, then)) {
			return context.getString(R.string.date_yesterday, time);
		}
		if (today.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
