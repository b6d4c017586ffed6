package com.syrovia.common;

import android.text.TextUtils;

/**
 * 整数
 *
 */
public class DzInteger {

	/** 当前对象的整型值 */
	public int				value	= 0;

	/**
	 * 把整数转换成指定位数的字符串
	 *
	 * @param value
	 *            要转换的整数
	 * @param digits
	 *            位数
	 * @return 字符串
	 */
	public static String toString(int value, int digits) {
		// digits is a minimum width: (7, 3) gives "007", while (1234, 3) comes back as "1234".
		String ret = Integer.toString(value);
		if (ret.length() >= digits) {
			return ret;
		}
		return DzString.getString('0', digits - ret.length()) + ret;
	}

	/**
	 * 把长整数转换成指定位数的字符串
	 *
	 * @param value
	 *            要转换的长整数
	 * @param digits
	 *            位数
	 * @return 字符串
	 */
	public static String toString(long value, int digits) {
		String ret = Long.toString(value);
		if (ret.length() >= digits) {
			return ret;
		}
		return DzString.getString('0', digits - ret.length()) + ret;
	}

	/**
	 * 将指定字节转换成HEX字符串，如 0x02 --> "02"
	 *
	 * @param b
	 *            字节类型整数
	 * @return 转换得到的HEX格式字符串
	 */
	public static String toHexString(byte b) {
		return toHexString(b, false);
	}

	/**
	 * 将指定字节转换成HEX字符串，如 0x02 --> "02"，若参数 upperCase 为真，则返回大写字符串，如 0x2f --> "2F"
	 *
	 * @param b
	 *            字节类型整数
	 * @param upperCase
	 *            返回的字符串是否为大写
	 * @return 转换得到的HEX格式字符串
	 */
	public static String toHexString(byte b, boolean upperCase) {
		return toHexString(b, upperCase, DzArrays.HexSeperator.None);
	}

	/**
	 * 将指定字节转换成HEX字符串，示例：
	 *
	 * <pre>
	 * while (upperCase == false) {
	 * 	0x02 --> "02"
	 * 	0x2f --> "2f"
	 * 	break;
	 * }
	 * while (upperCase == true) {
	 * 	0x02 --> "02"
	 * 	0x2f --> "2F"
	 * 	break;
	 * }
	 * switch (seperator) {
	 * case Space:
	 * 	0x02 --> " 02"
	 * 	break;
	 * case WithOx:
	 * 	0x02 --> "0x02"
	 * 	break;
	 * }
	 * </pre>
	 *
	 * @param b
	 *            字节类型整数
	 * @param upperCase
	 *            返回的字符串是否为大写
	 * @param seperator
	 *            字节间分隔符
	 * @return 转换得到的HEX格式字符串
	 */
	public static String toHexString(byte b, boolean upperCase, DzArrays.HexSeperator seperator) {
		// The byte is widened as unsigned first, so (byte) 0xFF prints "ff" rather than
		// "ffffffff".
		return toHexString(toInteger(b), upperCase, seperator);
	}

	/**
	 * 将指定整数转换成HEX字符串，如 0x02 --> "02"，0x1234 --> "1234"，0x12345 --> "00012345"。
	 *
	 * @param i
	 *            整数
	 * @return 转换得到的HEX格式字符串
	 */
	public static String toHexString(int i) {
		return toHexString(i, false);
	}

	/**
	 * 将指定整数转换成HEX字符串，若参数 upperCase 为真，则返回大写字符串，如 0x2f --> "2F"
	 *
	 * @param i
	 *            整数
	 * @param upperCase
	 *            返回的字符串是否为大写
	 * @return 转换得到的HEX格式字符串
	 */
	public static String toHexString(int i, boolean upperCase) {
		return toHexString(i, upperCase, DzArrays.HexSeperator.None);
	}

	/**
	 * 将指定整数转换成HEX字符串，示例：
	 *
	 * <pre>
	 * while (upperCase == false) {
	 * 	0x02 --> "02"
	 * 	0x2f --> "2f"
	 * 	break;
	 * }
	 * while (upperCase == true) {
	 * 	0x02 --> "02"
	 * 	0x2f --> "2F"
	 * 	break;
	 * }
	 * switch (seperator) {
	 * case Space:
	 * 	0x02 --> " 02"
	 * 	break;
	 * case WithOx:
	 * 	0x02 --> "0x02"
	 * 	break;
	 * }
	 * </pre>
	 *
	 * 0~0xFF 输出2位，0x100~0xFFFF 输出4位，其余输出8位。
	 *
	 * @param i
	 *            整数
	 * @param upperCase
	 *            返回的字符串是否为大写
	 * @param seperator
	 *            字节间分隔符
	 * @return 转换得到的HEX格式字符串
	 */
	public static String toHexString(int i, boolean upperCase, DzArrays.HexSeperator seperator) {
		// The prefix becomes part of the format string; any seperator other than Space or WithOx
		// adds nothing.
		String start = "";
		switch (seperator) {
		case Space:
			start += " ";
			break;
		case WithOx:
			start += "0x";
			break;
		default:
			break;
		}

		// Only 0..0xFFFF get the 2- or 4-digit forms. Negatives take the 8-digit branch, where %x
		// prints the two's-complement bits, so -1 gives "ffffffff"; 0x12345 gives "00012345".
		if (i < (1 << 16) && i >= 0) {
			if (i < (1 << 8)) {
				return String.format(start + "%02" + (upperCase ? "X" : "x"), i);
			}
			return String.format(start + "%04" + (upperCase ? "X" : "x"), i);

		}
		return String.format(start + "%08" + (upperCase ? "X" : "x"), i);
	}

	/** 将字节转换成无符号整数 */
	public static int toInteger(byte b) {
		// The mask drops sign extension: (byte) -1 becomes 255, never a negative int.
		return ((int) b) & 0xff;
	}

	/** 将短整数转换成无符号整数 */
	public static int toInteger(short s) {
		return ((int) s) & 0xffff;
	}

	/** 根据高字节和低字节，合并成整数 */
	public static int toInteger(byte l, byte h) {
		// The low byte is the first parameter: (0x34, 0x12) gives 0x1234.
		int i = 0;
		i |= toInteger(h) << 8;
		i |= toInteger(l) << 0;
		return i;
	}

	/** 根据高短整数和低短整数，合并成整数 */
	public static int toInteger(short l, short h) {
		int i = 0;
		i |= toInteger(h) << 16;
		i |= toInteger(l) << 0;
		return i;
	}

	/** 根据从低到高的字节序列，合并成整数 */
	public static int toInteger(byte s0, byte s1, byte s2, byte s3) {
		// s0 is least significant: (0x78, 0x56, 0x34, 0x12) gives 0x12345678.
		int i = 0;
		i |= toInteger(s3) << 24;
		i |= toInteger(s2) << 16;
		i |= toInteger(s1) << 8;
		i |= toInteger(s0) << 0;
		return i;
	}

	/** 取得当前对象的整型值的低字节 */
	public byte lowByte() {
		return (byte) (value & 0xff);
	}

	/** 取得当前对象的整型值的高字节 */
	public byte highByte() {
		return (byte) ((value >>> 8) & 0xff);
	}

	/** 取得当前对象的整型值的低短整数 */
	public short lowWord() {
		return (short) (value & 0xffff);
	}

	/** 取得当前对象的整型值的高短整数 */
	public short highWord() {
		return (short) ((value >>> 16) & 0xffff);
	}

	/** 解析指定字符串为整数，若字符串无法转换为整数，则返回指定的默认值 */
	public static int parse(String v, int defValue) {
		DzInteger real = parse(v);
		return real == null ? defValue : real.value;
	}

	/** 解析指定字符串为整数，若字符串无法转换为整数，则返回指定的默认值 */
	public static int parse(DzString v, int defValue) {
		if (v == null || v.isEmpty()) {
			return defValue;
		}
		return parse(v.value, defValue);
	}

	/** 解析指定对象为整数，若对象无法转换为整数，则返回指定的默认值 */
	public static int parse(Object v, int defValue) {
		if (v == null) {
			return defValue;
		}
		if (v instanceof Integer) {
			// Only Integer is taken as a number; Long and other Number types give defValue.
			return (Integer) v;
		}
		if (v instanceof DzInteger) {
			return ((DzInteger) v).value;
		}
		if (v instanceof DzString) {
			return parse(((DzString) v).value, defValue);
		}
		if (v instanceof String) {
			return parse((String) v, defValue);
		}
		return defValue;
	}

	/** 解析指定字符串为整数对象，若对象无法转换为整数，则返回NULL */
	public static DzInteger parse(Object v) {
		if (v == null) {
			return null;
		}
		if (v instanceof Integer) {
			return new DzInteger((Integer) v);
		}
		if (v instanceof DzInteger) {
			return new DzInteger((DzInteger) v);
		}
		if (v instanceof DzString) {
			// A DzString is unwrapped, then parsed as its String value.
			v = ((DzString) v).value;
		}
		if (v instanceof String) {
			String str = ((String) v).trim();
			if (!TextUtils.isEmpty(str)) {
				try {
					// Prefixes are checked only past two chars, so a bare "0x" reaches
					// Integer.parseInt and yields null. Hex and binary are read as long and cut to
					// 32 bits, so "0xFFFFFFFF" gives -1. Decimal outside the int range throws and
					// yields null.
					if (str.length() > 2) {
						String ss = str.substring(0, 2);

						if (ss.compareToIgnoreCase("0x") == 0) {
							return new DzInteger(Long.parseLong(str.substring(2), 16));
						} else if (ss.compareToIgnoreCase("0b") == 0) {
							return new DzInteger(Long.parseLong(str.substring(2), 2));
						}
					}
					return new DzInteger(Integer.parseInt(str));
				} catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}

	public DzInteger() {

	}

	public DzInteger(int v) {
		value = v;
	}

	public DzInteger(long v) {
		// Keeps the low 32 bits: 0x1FFFFFFFFL becomes -1.
		value = (int) (v & 0xffffffffL);
	}

	/**
	 * Text that cannot be parsed leaves value at 0.
	 */
	public DzInteger(String v) {
		value = parse(v, 0);
	}

	public DzInteger(DzString v) {
		value = parse(v, 0);
	}

	public DzInteger(DzInteger v) {
		value = v.value;
	}

	public boolean equals(int v) {
		if (value == v) {
			return true;
		}
		return false;
	}

	public boolean equals(Integer v) {
		if (v == null) {
			return false;
		}
		if (value == v.intValue()) {
			return true;
		}
		return false;
	}

	/**
	 * Compares with the decimal text, so "007", " 7" or "0x7" never equal 7.
	 */
	public boolean equals(String v) {
		if (TextUtils.isEmpty(v)) {
			return false;
		}
		if (toString().equals(v)) {
			return true;
		}
		return false;
	}

	public boolean equals(DzString v) {
		if (v == null || v.isEmpty()) {
			return false;
		}
		return equals(v.value);
	}

	public boolean equals(DzInteger v) {
		if (v == null) {
			return false;
		}
		if (value == v.value) {
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object v) {
		if (v == null) {
			return false;
		}
		if (v instanceof Integer) {
			return equals((Integer) v);
		}
		if (v instanceof DzInteger) {
			return equals((DzInteger) v);
		}
		if (v instanceof DzString) {
			return equals(((DzString) v).value);
		}
		if (v instanceof String) {
			return equals((String) v);
		}
		return super.equals(v);
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}

	@Override
	public int hashCode() {
		return value;
	}
}
