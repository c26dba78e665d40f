/*
 * Static helpers that convert between epoch milliseconds or seconds, Date and Calendar values and
 * formatted strings, mostly with Chinese date labels, plus day and month index arithmetic. Several
 * methods feed one another: getTodayDate builds its text through formatDateTime, getDayIndex(long)
 * goes through getDayIndex(Date), and week passes its computed number to formatWeek. The
 * month-index methods count months from 1900, and the two getXByMonthIndex methods turn an index
 * back into a year and a 1-based month. The two isImmediate overloads share the static mtime field
 * as a click-debounce timestamp.
 */
package com.fy.common.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	/** 毫秒／秒 */
	public static final long MILISECONDS_PER_SECOND = 1000;

	/** 秒／分 */
	public static final long SECONDS_PER_MINUTE = 60;
	/** 毫秒／分 */
	public static final long MILISECONDS_PER_MINUTE = MILISECONDS_PER_SECOND
			* SECONDS_PER_MINUTE;

	/** 秒／时 */
	public static final long SECONDS_PER_HOUR = 3600;
	public static final long MILISECONDS_PER_HOUR = MILISECONDS_PER_SECOND
			* SECONDS_PER_HOUR;

	/** 秒／日 */
	public static final long SECONDS_PER_DAY = 86400;
	public static final long MILISECONDS_PER_DAY = MILISECONDS_PER_SECOND
			* SECONDS_PER_DAY;
	/**
	 * Shared formatter instances used by the two convert methods below; both format in the default
	 * time zone with Chinese year, month and day markers.
	 */
	public static final SimpleDateFormat SIMPLE_CHINESE_DATE_FORMAT = new SimpleDateFormat(
			"yyyy年MM月dd日", Locale.CHINA);
	public static final SimpleDateFormat SIMPLE_CHINESE_DATE_TIME_FORMAT = new SimpleDateFormat(
			"yyyy年MM月dd日 HH时mm分ss秒", Locale.CHINA);

	/**
	 * The argument is epoch milliseconds, handed straight to Date despite its name.
	 */
	public static String convertMiliSecondsToDateString(long second) {

		return SIMPLE_CHINESE_DATE_FORMAT.format(new Date(second));

	}

	public static String convertMiliSecondsToDateTimeString(long second) {

		return SIMPLE_CHINESE_DATE_TIME_FORMAT.format(new Date(second));

	}

	/**
	 * Time of the last call to either isImmediate overload that returned false; it starts at 0, so
	 * the first such call passes.
	 */
	private static long mtime = 0;

	/**
	 * Splits the millisecond difference into whole seconds and leftover milliseconds: stime 1000
	 * and etime 3500 give 2 seconds and 500 milliseconds. When etime is before stime, both parts
	 * come out negative.
	 */
	public static String getTakeTime(long stime, long etime) {
		long s = (etime - stime) / MILISECONDS_PER_SECOND;
		long ms = (etime - stime) % MILISECONDS_PER_SECOND;
		String takeTime = "一共耗时" + s + "秒," + ms + "毫秒";
		return takeTime;

	}

	/**
	 * 得到小时和分钟
	 */
	public static String getHourAndMinute(Date time) {

		String s;
		// A null time yields an empty string rather than throwing.
		if (time == null) {
			s = "";
		} else {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time.getTime());
			// HH is the 24-hour clock, formatted in the default time zone and locale.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"HH:mm");

			// 通过format()格式化输入的date日期
			s = sdf.format(c.getTime());


		}
		return s;
	}

	/**
	 * 时间戳转换为日期显示
	 */

	@SuppressLint("SimpleDateFormat")
	public static String getDateFromTimeStamp(long time, String format) {
		// time is epoch milliseconds; DateFormat.format(Object) accepts a Number and treats it as
		// milliseconds.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(time);
	}

	public static String getDay(int year, int month, int day) {
		return year + "年" + month + "月" + day + "日";
	}

	public static int getDayIndex(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so the month term runs from 0 to 1100: year 2000 with
		// month field 11 and day 31 gives 20001131. Indexes sort in the same order as the dates.
		int index = year* 10000 + month*100  + day;
		return index;
	}

	public static int getDayIndex(long milltime) {
		Date date = new Date(milltime);
		return getDayIndex(date);
	}

	/**
	 * 获取今日日期
	 */
	public static String getTodayDate(String format) {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		// format is used as a separator, not a pattern: with "-" this yields a zero-padded
		// yyyy-MM-dd. The +1 turns the zero-based Calendar.MONTH into 1 to 12.
		return formatDateTime(now.get(Calendar.YEAR),
				(now.get(Calendar.MONTH) + 1), now
						.get(Calendar.DAY_OF_MONTH), format);
	}

	/**
	 * 根据传入的分割符获取 日期
	 */
	public static String GetDateShortString(Calendar date, String format) {

		// format is the separator here too; month and day are not zero-padded, so separator "/"
		// gives year/3/5 for month 3, day 5.
		String returnString = date.get(Calendar.YEAR) + format;
		returnString = returnString + (date.get(Calendar.MONTH)+1) + format;
		returnString = returnString + date.get(Calendar.DATE);
		return returnString;

	}

	/**
	 * 根据用户输入的时间返回出时间戳
	 */
	public static String getTimeStampFromDate(String user_time, String format) {
		String re_time = null;
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date d;
		try {
			// parse reads user_time in the default time zone, and the integer division below drops
			// the milliseconds, so 1500 ms becomes "1".
			d = sdf.parse(user_time);
			long l = d.getTime();

			// The seconds since the epoch. A parse failure returns null.
			re_time = String.valueOf(l / MILISECONDS_PER_SECOND);
			return re_time;

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return re_time;
	}

	/**
	 * 获得指定日期是周几
	 */
	public static String week(int year, int monthOfYear, int dayOfMonth) {
		// Zeller's congruence: c is the century and y the year within it; a result of 0 means
		// Sunday and 6 means Saturday.
		int c = year / 100;
		int y = year % 100;
		int m = monthOfYear;
		// January and February count as months 13 and 14 of the previous year. For year 2000,
		// month 1, day 1: c=19, y=99, m=13, so the sum is 24+99+4-38+36+0=125, and 125 % 7 = 6,
		// which formatWeek turns into 六.
		if (m == 1 || m == 2) {
			c = (year - 1) / 100;
			y = (year - 1) % 100;
			m = monthOfYear + 12;
		}
		int w = (y / 4 + y + c / 4 - 2 * c + 26 * (m + 1) / 10 + dayOfMonth - 1) % 7;
		// Java's % keeps the sign of the dividend, and -2*c can make the sum negative, so a
		// negative remainder is moved into 0..6.
		if (w < 0) {
			w += 7;
		}
		if (w >= 7) {
			w = w % 7;
		}
		return formatWeek(w);
	}

	private static final int MIN_YEAR = 1900;

	/**
	 * Maps 0 to 日 and 1 to 6 to the numerals 一 to 六; any other value gives an empty string.
	 */
	public static String formatWeek(int dayOfWeek) {
		String week = "";
		switch (dayOfWeek) {
			case 0:
				week = "日";
				break;
			case 1:
				week = "一";
				break;
			case 2:
				week = "二";
				break;
			case 3:
				week = "三";
				break;
			case 4:
				week = "四";
				break;
			case 5:
				week = "五";
				break;
			case 6:
				week = "六";
				break;
		}
		return week;
	}

	/**
	 * 时间戳转换为时间段
	 */

	public static String getTime(long importTime) {

		// importTime is in epoch seconds and is compared against the current time in seconds.
		long currentTime = System.currentTimeMillis() / MILISECONDS_PER_SECOND;
		//86400代表一天的秒数,这样就得到天数了
		long time = (currentTime - importTime) / SECONDS_PER_DAY;
		//获取时间
		if (time < 1) {
			return "今天";
		} else {
			return time + "天前";
		}


	}
	// 00:00

	public static String formatTime(int hour, int minute) {
		String fStr = "";
		// Each part is padded to two digits, so 9 and 5 give 09:05; values of 10 and up are
		// appended as they are.
		if (hour < 10) {
			fStr += "0" + hour;
		} else {
			fStr += hour;
		}
		fStr += ":";
		if (minute < 10) {
			fStr += "0" + minute;
		} else {
			fStr += minute;
		}
		return fStr;
	}

	// yyyy-MM-dd
	public static String formatDateTime(int year, int m, int d, String reg) {
		// reg goes between the parts. Month and day get a leading zero below 10 while the year is
		// appended unpadded, so 2000, 3, 7 with "-" gives 2000-03-07.
		StringBuffer buffer = new StringBuffer();
		buffer.append(year).append(reg);
		if (m < 10) {
			buffer.append("0").append(m).append(reg);
		} else {
			buffer.append(m).append(reg);
		}
		if (d < 10) {
			buffer.append("0").append(d);
		} else {
			buffer.append(d);
		}

		return buffer.toString();
	}

	public static String formatDateTime(String year, String m, String d,
			String reg) {
		// Unlike the int overload, the strings are joined as given with no padding.
		StringBuffer buffer = new StringBuffer();
		buffer.append(year).append(reg).append(m).append(reg).append(d);
		return buffer.toString();
	}

	@SuppressLint("SimpleDateFormat")
	public static String calendarToDate(Calendar c) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");//设置格式
		return format.format(c.getTime());
	}

	@SuppressLint("SimpleDateFormat")
	public static String calendarToDate(Date c) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");//设置格式
		// Date.getTime() yields a long, which format(Object) formats as milliseconds.
		return format.format(c.getTime());
		//  2003-03-20;
	}

	@SuppressLint("SimpleDateFormat")
	public static long getDateStamp(String formatTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		long time = 0;
		try {
			// The parsed value is midnight in the default time zone. If parsing fails, the stack
			// trace is printed and 0 is returned.
			time = format.parse(formatTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	public static Calendar timeSecondsToCalendar(long time) {
		Calendar c = Calendar.getInstance();
		// time is in seconds and is scaled to milliseconds for the Calendar.
		c.setTimeInMillis(time * MILISECONDS_PER_SECOND);
		return c;
	}

	public static String formatDate(String date) {
		// Drops a leading zero by returning only the second character, so "05" gives "5". Any
		// other first character returns the input unchanged, and an empty string throws
		// StringIndexOutOfBoundsException.
		if (String.valueOf(date.charAt(0)).equals("0")) {
			return String.valueOf(date.charAt(1));
		}

		return date;

	}

	/**
	 * 两次点击时间比较
	 *
	 * @return boolean值
	 */
	public static boolean isImmediate() {
		long systemTime = System.currentTimeMillis();
		// mtime moves only when a call is let through. A steady stream of calls inside the window
		// keeps returning true until a full second has passed since the last accepted one.
		if ((systemTime - mtime) > MILISECONDS_PER_SECOND) {
			mtime = systemTime;
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 两次点击时间比较自定义时间
	 */
	public static boolean isImmediate(long b) {
		long systemTime = System.currentTimeMillis();
		// Same check with a caller-chosen window b in milliseconds; it shares mtime with the
		// no-argument overload, so each overload's accepted calls reset the window for the other.
		if ((systemTime - mtime) > b) {
			mtime = systemTime;
			return false;
		} else {
			return true;
		}
	}

	public static int getMonthIndex(int year, int monthOfYear, int dayOfMonth) {
		// monthOfYear is added as given; getMonthByMonthIndex adds 1 to the remainder, so it
		// expects a zero-based month here.
		return  (year - MIN_YEAR)*12 + monthOfYear;
	}

	public static int getMonthIndex(Date date ) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based: year 1901 with MONTH 2 gives 12 + 2 = 14.
		return  (year - MIN_YEAR)*12 + monthOfYear;
	}

	public static int getYearByMonthIndex(int offset){
		// Inverse of getMonthIndex: 14 / 12 = 1, giving 1901.
		return MIN_YEAR + (offset/12);
	}

	public static int getMonthByMonthIndex(int offset){
		// 14 % 12 + 1 = 3, the 1-based month.
		return (offset%12) + 1;
	}
}
