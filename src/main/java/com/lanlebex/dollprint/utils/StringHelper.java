/*
 * String helpers that cut a string around separators, strip emoji-like code points, and validate
 * user names, passwords and nicknames; null inputs give "" or false instead of throwing.
 */
package com.lanlebex.dollprint.utils;

/**
 * 字符串截取与校验。
 */
public class StringHelper {

	public static boolean isEmpty(String str) {
		// Emptiness is decided entirely by CommonUtils.isNull.
		return CommonUtils.isNull(str);
	}

	/**
	 * 取 sep 第一次出现处左边的部分；withSep 为真时包含 sep。找不到 sep 时返回原串。
	 */
	public static String getSubStringLeft(String src, String sep, boolean withSep) {
		if (src == null || sep == null) {
			return "";
		}
		int pos = src.indexOf(sep);
		if (pos < 0) {
			return src;
		}
		// Example: ("a=b=c", "=", false) gives "a", and with withSep true it gives "a=".
		return withSep ? src.substring(0, pos + sep.length()) : src.substring(0, pos);
	}

	/**
	 * 取 sep 最后一次出现处右边的部分；withSep 为真时包含 sep。找不到 sep 时返回 ""。
	 * 例：("tag://12", "/", false) 得 "12"，("http://a/b.zip", "/", true) 得 "/b.zip"。
	 */
	public static String getSubStringRight(String src, String sep, boolean withSep) {
		if (src == null || sep == null) {
			return "";
		}
		int pos = src.lastIndexOf(sep);
		if (pos < 0) {
			return "";
		}
		return withSep ? src.substring(pos) : src.substring(pos + sep.length());
	}

	/**
	 * 取 end 之前、最后一个 start 之后的部分。例：("app://ModModelDetail?id=1", "/", "?") 得 "ModModelDetail"。
	 * 没有 end 时取到串尾。
	 */
	public static String getSubString2(String src, String start, String end) {
		if (src == null || start == null || end == null) {
			return "";
		}
		int endPos = src.indexOf(end);
		if (endPos < 0) {
			endPos = src.length();
		}
		int startPos = src.lastIndexOf(start, endPos - 1);
		if (startPos < 0) {
			return "";
		}
		startPos += start.length();
		// When start overlaps end, startPos can pass endPos (src "ab", start "ab", end "b" gives 2
		// > 1), so "" is returned instead of letting substring throw.
		return startPos <= endPos ? src.substring(startPos, endPos) : "";
	}

	/**
	 * 去掉表情符号（BMP 以外的字符及常见符号区）。
	 */
	public static String FilterEmoji(String source) {
		if (source == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < source.length(); ) {
			// Iterating by code point keeps surrogate pairs together, so a character outside the
			// BMP is tested and dropped as one unit rather than as two halves.
			int cp = source.codePointAt(i);
			i += Character.charCount(cp);
			if (!isEmojiCodePoint(cp)) {
				sb.appendCodePoint(cp);
			}
		}
		return sb.toString();
	}

	private static boolean isEmojiCodePoint(int cp) {
		// Every supplementary code point counts, as do the listed symbol ranges, the 0xFE00–0xFE0F
		// selectors and 0x200D, so leftovers of composite emoji are removed too.
		return cp > 0xFFFF || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0xFE00 && cp <= 0xFE0F)
				|| cp == 0x200D || (cp >= 0x2300 && cp <= 0x23FF);
	}

	/** 用户名（手机号或邮箱）只能由字母、数字和 @ . _ - 组成 */
	public static boolean isLegalUserName(String str) {
		// The * quantifier means an empty string passes.
		return str != null && str.matches("[A-Za-z0-9@._\\-]*");
	}

	/** 密码只能由可见的 ASCII 字符组成（不含空格） */
	public static boolean isLegalPassWord(String str) {
		// 0x21 to 0x7E is printable ASCII without the space; an empty string passes, because
		// length is checked by the caller.
		return str != null && str.matches("[\\x21-\\x7E]*");
	}

	/** 昵称中含有表情或 < > \ ' " 等字符即为非法 */
	public static boolean isIllegalStr(String str) {
		if (str == null) {
			return false;
		}
		// A string is illegal if filtering changes it, meaning it held an emoji-like code point,
		// or if it contains any of < > \ ' ".
		return !str.equals(FilterEmoji(str)) || str.matches(".*[<>\\\\'\"].*");
	}
}
