/*
 * Turns the current time or a millisecond count into text with SimpleDateFormat, using the
 * device's default locale and time zone, and builds a relative "just now / minutes ago / hours
 * ago" label. A new formatter is made on every call, so no formatter is shared between threads.
 */
package com.lanlebex.dollprint.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化。带 String 参数的方法都接收毫秒数文本（如 "1420041600000"），解析失败时返回 ""。
 */
public class DataUtils {

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	private static String formatMillis(String pattern, String millis) {
		try {
			// trim() lets padded text parse; null, empty or non-numeric input throws inside the
			// try and gives "".
			return format(pattern, new Date(Long.parseLong(millis.trim())));
		} catch (Exception e) {
			return "";
		}
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getStringDate() {
		return format("yyyy-MM-dd HH:mm:ss", new Date());
	}

	/** 当前日期 yyyy-MM-dd */
	public static String getStringDateShort() {
		return format("yyyy-MM-dd", new Date());
	}

	/** 毫秒数 -> yyyy-MM-dd */
	public static String getStringDateShort(String millis) {
		return formatMillis("yyyy-MM-dd", millis);
	}

	/** 毫秒数 -> yyyy-MM-dd HH:mm:ss */
	public static String getStringDateHours(String millis) {
		return formatMillis("yyyy-MM-dd HH:mm:ss", millis);
	}

	/** 毫秒数 -> MM-dd */
	public static String getStringDateMonth(String millis) {
		return formatMillis("MM-dd", millis);
	}

	/** 毫秒数 -> yyyy-MM-dd HH:mm */
	public static String getStringToLong(String millis) {
		return formatMillis("yyyy-MM-dd HH:mm", millis);
	}

	/** 今天 yyyyMMdd HHmmss */
	public static String getStringToday() {
		return format("yyyyMMdd HHmmss", new Date());
	}

	/**
	 * 时间描述：一分钟内"刚刚"，一小时内"n分钟前"，一天内"n小时前"，否则按 pattern（默认 yyyy-MM-dd HH:mm）显示。
	 */
	public static String getDescription(long time, String pattern) {
		// A future time makes diff negative, so every relative branch is skipped and the date is
		// formatted instead; integer division truncates, so 150000 ms gives "2分钟前".
		long diff = System.currentTimeMillis() - time;
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		} else if (diff >= 0 && diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		} else if (diff >= 0 && diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		return format(pattern == null ? "yyyy-MM-dd HH:mm" : pattern, new Date(time));
	}
}
