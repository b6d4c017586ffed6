/*
 * Formats Dates and epoch milliseconds as text and parses text back into Dates, using either a
 * shared TimeFormat formatter or a pattern given per call. A null Date or empty string returns
 * null without logging. Any exception from formatting or parsing is logged and also turned into
 * null, so callers only ever need a null check.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 实用工具类。
 *
 */
@SuppressLint("SimpleDateFormat")
public class DzTime
{
	public static final DzLog Log = DzLog.getLog("DzCommon");

	/**
	 * Each constant builds one SimpleDateFormat from its pattern, and every caller of that
	 * constant shares it, one thread at a time. toString returns the pattern, e.g. Second gives
	 * "yyyy-MM-dd HH:mm:ss".
	 */
	public static enum TimeFormat
	{
		Year("yyyy"),

		Month("yyyy-MM"),

		Day("yyyy-MM-dd"),

		Minute("yyyy-MM-dd HH:mm"),

		Second("yyyy-MM-dd HH:mm:ss"),

		MilliSecond("yyyy-MM-dd HH:mm:ss.SSS");

		public final SimpleDateFormat timeFormat;

		private TimeFormat(String pattern)
		{
			timeFormat = new SimpleDateFormat(pattern);
		}

		private TimeFormat(SimpleDateFormat timeFormat)
		{
			this.timeFormat = timeFormat;
		}

		@Override
		public String toString()
		{
			return timeFormat.toPattern();
		}
	}

	public static String getShownNowTime()
	{
		return getShownTime(new Date());
	}

	public static String getShownNowTime(TimeFormat timeFormat)
	{
		return getShownTime(new Date(), timeFormat);
	}

	public static String getShownTime(Date time)
	{
		return getShownTime(time, TimeFormat.Second);
	}

	public static String getShownTime(Date time, TimeFormat timeFormat)
	{
		if (time == null) return null;

		try
		{
			// SimpleDateFormat keeps mutable internal state, so the lock stops threads that share
			// one constant from corrupting each other's results.
			synchronized (timeFormat.timeFormat)
			{
				return timeFormat.timeFormat.format(time);
			}
		}
		catch (Exception e)
		{
			Log.e("", "DzTime.getShownTime(%s, %s) failed for %s", time, timeFormat.toString(), e.toString());
			return null;
		}
	}

	public static String getShownTime(long time)
	{
		return getShownTime(time, TimeFormat.Second);
	}

	public static String getShownTime(long time, TimeFormat timeFormat)
	{
		// The long is milliseconds since the epoch, shown in the formatter's default time zone.
		return getShownTime(new Date(time), timeFormat);
	}

	public static String getShownTime(Date time, String timeFormat)
	{
		if (time == null) return null;

		try
		{
			// A new formatter per call needs no lock. An invalid pattern throws
			// IllegalArgumentException, which is caught below and yields null.
			return new SimpleDateFormat(timeFormat).format(time);
		}
		catch (Exception e)
		{
			Log.e("", "DzTime.getShownTime(%s, %s) failed for %s", time, timeFormat, e.toString());
			return null;
		}
	}

	public static Date valueOf(String time)
	{
		return valueOf(time, TimeFormat.Second);
	}

	public static Date valueOf(String time, TimeFormat timeFormat)
	{
		// TextUtils.isEmpty covers both null and "".
		if (TextUtils.isEmpty(time)) return null;

		try
		{
			synchronized (timeFormat.timeFormat)
			{
				// Text that does not match, such as "2020-01-02" against Second, raises
				// ParseException and gives null.
				return timeFormat.timeFormat.parse(time);
			}
		}
		catch (Exception e)
		{
			Log.e("", "DzTime.valueOf(%s, %s) failed for %s", time, timeFormat.toString(), e.toString());
			return null;
		}
	}

	public static Date valueOf(String time, String timeFormat)
	{
		if (TextUtils.isEmpty(time)) return null;

		try
		{
			return new SimpleDateFormat(timeFormat).parse(time);
		}
		catch (Exception e)
		{
			Log.e("", "DzTime.valueOf(%s, %s) failed for %s", time, timeFormat, e.toString());
			return null;
		}
	}
}
