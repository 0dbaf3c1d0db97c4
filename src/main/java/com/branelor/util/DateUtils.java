package com.branelor.util;

import android.content.Context;

import java.util.Date;

public class DateUtils
{
	/**
	 * The date and time in the user's format.
	 */
	public static String formatDate(Context context, Date date)
	{
		return android.text.format.DateUtils.formatDateTime(context, date.getTime(),
				android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_TIME);
	}

	/**
	 * How long ago the date was, such as "5 minutes ago".
	 */
	public static String formatRelative(Context context, Date date)
	{
		return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
				android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
	}
}
