/*
 * Static string helpers: null-safe comparison, trimming of whitespace, resource formatting, case
 * folding, zero-terminated byte decoding, base-36 text, splitting on character sets, joining, and
 * version comparison. The same class doubles as a mutable holder: its public value field lets
 * toKeyValue hand results back through its parameters. In the instance methods, null and "" count
 * as the same empty value for equals, hashCode and toString. splitUnique and compareToVersion
 * build on the CharSequence overload of split, which turns the given characters into one regex
 * character class.
 */
package com.syrovia.common;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串
 *
 */
public class DzString {
	/**
	 * getLog returns the logger already cached under "DzCommon" if one exists, so this class logs
	 * through the same object as DzMD5.
	 */
	public static final DzLog	Log					= DzLog.getLog("DzCommon");

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static boolean equals(String str1, String str2) {
		if (str1 == null) {
			return str2 == null;
		}
		return str1.equals(str2);
	}

	public static boolean equalsIgnoreCase(String str1, String str2) {
		if (str1 == null) {
			return str2 == null;
		}
		return str1.equalsIgnoreCase(str2);
	}

	/**
	 * An empty suffix gives false rather than true. Example: "photo.JPG" and ".jpg" have lengths 9
	 * and 4, so the region starting at index 5 is compared ignoring case, giving true.
	 */
	public static boolean endsWithIgnoreCase(String str, String suffix) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		if (TextUtils.isEmpty(suffix)) {
			return false;
		}
		int len1 = str.length(), len2 = suffix.length();
		if (len1 < len2) {
			return false;
		}
		return str.regionMatches(true, len1 - len2, suffix, 0, len2);
	}

	/**
	 * 将字符串转换为非空，即若字符串为NULL，将返回一个“”。
	 *
	 * @param str
	 * @return 若字符串非空，则返回字符串；否则返回一个“”。
	 */
	public static String noNull(String str) {
		return (str == null) ? "" : str;
	}

	/**
	 * 去除字符串中所有的半角空格、制表符(\t)、换行符(\r\n)和全角空格
	 *
	 * @param str
	 *            原始字符串
	 * @return 去除空格及换行符后的字符串。若原字符串为空(NULL或“”)，则直接返回原字符串。
	 */
	public static String noSpace(String str) {
		if (TextUtils.isEmpty(str)) {
			return str;
		}

		str = str.replace(" ", "");
		str = str.replace("\t", "");
		str = str.replace("\r", "");
		str = str.replace("\n", "");
		str = str.replace("\u3000", "");

		return str;
	}

	public static String format(int formatResId, Object... args) {
		return format(DzApplication.getContext(), formatResId, args);
	}

	/**
	 * Any failure, such as a missing resource id or arguments that do not fit the format, is
	 * logged, and the method returns "" instead of throwing.
	 */
	public static String format(Context context, int formatResId, Object... args) {
		try {
			Resources r = context.getResources();

			return String.format(r.getString(formatResId), args);
		} catch (Throwable e) {
			Log.e("", "DzString.format(.., %d, ..) failed for %s", formatResId, e.toString());
		}

		return "";
	}

	/**
	 * 将String中的英文转换成大写
	 */
	public static String toUpperCase(String str) {
		if (TextUtils.isEmpty(str)) {
			return str;
		}

		// The result follows the device's default locale, so toKey and the case-insensitive dedup
		// in splitUnique follow it too.
		return str.toUpperCase(Locale.getDefault());
	}

	/**
	 * 将String中的英文转换成小写
	 */
	public static String toLowerCase(String str) {
		if (TextUtils.isEmpty(str)) {
			return str;
		}

		return str.toLowerCase(Locale.getDefault());
	}

	/**
	 * 将英文字符串统一转换成大写，以便实现不区分大小写的Map索引功能。
	 *
	 * @param key
	 *            原始字符串
	 * @return 转换后的字符串
	 */
	public static String toKey(String key) {
		return toUpperCase(key);
	}

	/**
	 * 判断是不是一个合法的电子邮件地址
	 *
	 * @param email
	 * @return 是电子邮件地址返回true，否则返回false
	 */
	public static boolean isEmail(String email) {
		if (TextUtils.isEmpty(email)) {
			return false;
		}

		Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * 从字节数组中提取字符串，以字节0作为字符串结尾
	 *
	 * @param bytes
	 *            字节数组
	 * @return
	 */
	public static String createStringWithTailZero(byte[] bytes) {
		if (bytes == null)
			return null;
		return createStringWithTailZero(bytes, 0, bytes.length);
	}

	/**
	 * 从字节数组中提取字符串，以字节0作为字符串结尾
	 *
	 * @param bytes
	 *            字节数组
	 * @param offset
	 *            偏移量
	 * @param count
	 *            长度
	 * @return
	 */
	public static String createStringWithTailZero(byte[] bytes, int offset, int count) {
		// With no charset given, the bytes are decoded as GBK.
		return createStringWithTailZero(bytes, offset, count, "GBK");
	}

	/**
	 * 从字节数组中提取字符串，以字节0作为字符串结尾
	 *
	 * @param bytes
	 *            字节数组
	 * @param offset
	 *            偏移量
	 * @param count
	 *            长度
	 * @param charset
	 *            编码
	 * @return
	 */
	public static String createStringWithTailZero(byte[] bytes, int offset, int count, String charset) {
		if (bytes == null)
			return null;
		// An out-of-range offset or count gives null instead of an exception.
		if (offset < 0 || count < 0 || offset + count > bytes.length)
			return null;
		try {
			int i = 0;
			// i stops at the first zero byte, or reaches count if there is none. Example:
			// {0x41,0x42,0,0x43} with count 4 gives i = 2 and decodes "AB".
			for (i = 0; i < count; i++) {
				if (bytes[offset + i] == 0) {
					break;
				}
			}
			// An unknown charset name throws here; the exception is caught, and null is returned.
			return new String(bytes, offset, i, charset);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 判断一个字符是否是36进制中的一个字符（0~9,a~z,A~Z）
	 *
	 * @param ch
	 *            字符
	 * @return
	 */
	public static boolean isHex36(char ch) {
		if (ch >= '0' && ch <= '9') {
			return true;
		} else if (ch >= 'A' && ch <= 'Z') {
			return true;
		} else if (ch >= 'a' && ch <= 'z') {
			return true;
		}

		return false;
	}

	/**
	 * 判断一个字符串是否是36进制（0~9,a~z,A~Z）
	 *
	 * @param str
	 *            字符串
	 * @return
	 */
	public static boolean isHex36(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}

		for (int i = 0; i < str.length(); ++i) {
			if (!isHex36(str.charAt(i))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 将一个整数转换为36进制的字符串（0~9,A~Z）
	 *
	 * @param v
	 *            整数
	 * @return
	 */
	public static String toHex36(int v) {
		String str = "";

		// The do-while runs at least once, so 0 yields "0". Example for non-negative v: 71 % 36 =
		// 35 gives 'Z', then 71 / 36 = 1 gives '1', giving "1Z".
		do {
			int b = v % 36;

			if (b < 10) {
				str = (char) ('0' + b) + str;
			} else {
				str = (char) ('A' + b - 10) + str;
			}

			v /= 36;
		} while (v > 0);

		return str;
	}

	/**
	 * 将对象转换为字符串，如果对象为NULL，则返回"(null)"字符串
	 *
	 * @param o
	 *            对象
	 * @return
	 */
	public static String toString(Object o) {
		return o == null ? "(null)" : o.toString();
	}

	/**
	 * 使用 "|" 和 ";" 将原始字符串分割为字符串数组
	 *
	 * @param str
	 *            原始字符串
	 * @return 返回分割后的字符串数组。当待分割字符串为NULL时，直接返回NULL。
	 */
	public static String[] split(String str) {
		if (str == null) {
			return null;
		}

		// "\\|;" is the three chars backslash, '|' and ';'. In the built class "[\|||;]" the
		// backslash only escapes the next '|', so the string is split on '|' and ';' only.
		return split(str, "\\|;");
	}

	/**
	 * 使用 "|" 和 ";" 把原始字符串分割为字符串表(去除空字符串，并去除重复的成员)。其中判断重复是按照 toKey(str) 是否相同判断。
	 *
	 * @param str
	 *            表示原始字符串
	 * @return 返回分割后的字符串表。当待分割字符串为NULL时，直接返回字符串数组(长度为0)。
	 */
	public static ArrayList<String> splitUnique(String str) {
		ArrayList<String> ret = new ArrayList<String>();
		if (str == null) {
			return ret;
		}
		String[] ss = split(str);
		if (ss == null || ss.length <= 0) {
			return ret;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		for (String part : ss) {
			str = part.trim();
			if (TextUtils.isEmpty(str)) {
				continue;
			}

			// Duplicates are found by upper-cased key, and the first spelling is kept. Example:
			// "a|B;A; b" gives ["a", "B"], with blank parts skipped after trim.
			String key = toKey(str);
			if (!map.containsKey(key)) {
				map.put(key, str);
				ret.add(str);
			}
		}
		return ret;
	}

	/**
	 * 按照给定的分隔符把字符串分割为字符串数组
	 *
	 * @param str
	 *            原始字符串
	 * @param s
	 *            分隔符
	 * @return 返回分割后的字符串数组。当待分割字符串为NULL时，直接返回NULL。
	 */
	public static String[] split(String str, char s) {
		if (str == null) {
			return null;
		}

		// Putting the char in a character class makes '.' or '|' split literally. String.split
		// drops trailing empty parts: "a,,b,," with ',' gives ["a", "", "b"].
		return str.split("[" + s + "]");
	}

	/**
	 * 按照给定的分隔符制表把字符串分割为字符串数组
	 *
	 * @param str
	 *            原始字符串
	 * @param separators
	 *            分隔符列表。示例："123"，表示使用 1 2 和 3 作为分隔符分隔原始字符串。
	 * @return 返回分割后的字符串数组。当待分割字符串为NULL时，直接返回NULL；当指定的分隔符为空时，直接返回原字符串数组。
	 */
	public static String[] split(String str, CharSequence separators) {
		if (str == null) {
			return null;
		}

		if (TextUtils.isEmpty(separators)) {
			return new String[] { str };
		}

		String s = "";
		for (int i = 0; i < separators.length(); ++i) {
			s += "|" + (separators.charAt(i) == '-' ? "\\-" : separators.charAt(i));
		}

		// Builds a class such as "[.|,|\-|#]", with '-' escaped so that it is no range. The '|'
		// joiners sit inside the class too, so '|' also acts as a separator.
		return str.split("[" + s.substring(1) + "]");
	}

	/**
	 * 把指定的迭代器列表，使用给定的分隔符制表拼成一个字符串。其中最前面的分隔符被去除。
	 *
	 * @param sep
	 *            字符串分隔符
	 * @param it
	 *            要拼接的迭代器列表
	 * @return 拼接后的字符串。当迭代器列表为NULL时，直接返回NULL。
	 */
	public static String join(String sep, Iterable<?> it) {
		if (it == null) {
			return null;
		}
		String ret = "";
		for (Object n : it) {
			// Every element gets a leading sep, which is cut off once at the end; null elements
			// become "". Example: ", " over [1, null, 3] builds ", 1, , 3" and returns "1, , 3".
			// An empty iterable returns "".
			ret += sep + (n == null ? "" : n.toString());
		}
		if (ret.isEmpty()) {
			return ret;
		}
		return ret.substring(sep.length());
	}

	public static String getString(char chr, int count) {
		if (count <= 0) {
			return "";
		}

		StringBuilder sb = new StringBuilder(count);

		for (int i = 0; i < count; i++) {
			sb.append(chr);
		}

		return sb.toString();
	}

	/**
	 * Left-pads with '0' up to digits; a longer number is returned whole. Example: (7, 3) gives
	 * "007".
	 */
	public static String getString(int value, int digits) {
		String ret = Integer.toString(value);
		if (ret.length() < digits) {
			ret = getString('0', digits - ret.length()) + ret;
		}
		return ret;
	}

	/**
	 * Returns a negative, zero or positive value. Null or empty versions sort first, and a
	 * case-insensitive exact match is 0. Otherwise the parts split on . , - # * are compared
	 * pairwise, and if all shared parts are equal the version with more parts is greater.
	 */
	public static int compareToVersion(String verNum1, String verNum2) {
		if (isEmpty(verNum1)) {
			return isEmpty(verNum2) ? 0 : -1;
		} else if (isEmpty(verNum2)) {
			return 1;
		}

		if (verNum1.compareToIgnoreCase(verNum2) == 0) {
			return 0;
		}

		try {
			String[] ver1 = split(verNum1, ".,-#*");
			String[] ver2 = split(verNum2, ".,-#*");

			int count = Math.min(ver1.length, ver2.length);

			for (int i = 0; i < count; ++i) {
				ver1[i] = ver1[i].trim();
				ver2[i] = ver2[i].trim();

				int ret;

				// Parts that are all digits compare by number, so "1.10" against "1.9" gives 10 -
				// 9 = 1. isDigitsOnly is true for an empty part, as in "1..2"; parseInt then
				// throws, and the catch falls back to a plain string comparison.
				if (TextUtils.isDigitsOnly(ver1[i]) && TextUtils.isDigitsOnly(ver2[i])) {
					ret = Integer.parseInt(ver1[i]) - Integer.parseInt(ver2[i]);
				} else {
					ret = ver1[i].compareToIgnoreCase(ver2[i]);
				}

				if (ret != 0) {
					return ret;
				}
			}

			// Example: "1.2" against "1.2.0" returns 2 - 3 = -1.
			return ver1.length - ver2.length;
		} catch (Exception e) {
			// 解析失败时按普通字符串比较
		}

		return verNum1.compareToIgnoreCase(verNum2);
	}

	public static boolean toKeyValue(String str, DzString key, DzString value) {
		if (str == null) {
			return false;
		}

		// Only the first '=' splits, so " a = b=c " gives key "a" and value "b=c". Text with no
		// '=' becomes the key, with a null value. key and value must not be null.
		int pos = str.indexOf('=');
		if (pos < 0) {
			key.value = str.trim();
			value.value = null;
		} else {
			key.value = str.substring(0, pos).trim();
			value.value = str.substring(pos + 1).trim();
		}

		return true;
	}

	public boolean toKeyValue(DzString key, DzString value) {
		return toKeyValue(this.value, key, value);
	}

	/** 当前对象的字符串值。 */
	public String	value;

	public DzString() {
		value = null;
	}

	public DzString(String v) {
		value = v;
	}

	@Override
	public String toString() {
		return noNull(value);
	}

	@Override
	public int hashCode() {
		// null hashes like "", matching equals, which treats null and "" as equal.
		return value == null ? "".hashCode() : value.hashCode();
	}

	@Override
	public boolean equals(Object v) {
		// A null argument equals this object only when its value is null or "".
		if (v == null) {
			return isEmpty();
		}
		if (v instanceof DzString) {
			return equals((DzString) v);
		}
		if (v instanceof String) {
			return equals((String) v);
		}
		return super.equals(v);
	}

	/**
	 * Two empty values (each null or "") are equal; an empty value never equals a non-empty one,
	 * and otherwise the comparison is case-sensitive.
	 */
	public boolean equals(DzString v) {
		if (v == null) {
			return isEmpty();
		} else if (isEmpty()) {
			return v.isEmpty();
		} else if (v.isEmpty()) {
			return false;
		}
		return value.equals(v.value);
	}

	public boolean equals(String v) {
		if (TextUtils.isEmpty(v)) {
			return isEmpty();
		} else if (isEmpty()) {
			return false;
		}
		return value.equals(v);
	}

	public boolean isEmpty() {
		return TextUtils.isEmpty(value);
	}
}
