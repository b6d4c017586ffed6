/*
 * Resolves enum constants from loose input (a constant, an exact or case-insensitive name, a
 * ValueEnum value or an ordinal), with a default, and steps cyclically through an enum's values.
 */
package com.syrovia.common;

import android.text.TextUtils;

public class DzEnum {

	public static interface ValueEnum {
		public int value();
	}

	public static <T extends Enum<T>> T valueOf(final Class<T> cls, Object obj) {
		return valueOf(cls, obj, null);
	}

	public static <T extends Enum<T>> T valueOf(Object obj, T def) {
		return valueOf(def != null ? def.getDeclaringClass() : null, obj, def);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Enum<T>> T valueOf(final Class<T> cls, Object obj, T def) {
		if (obj == null) return def;
		try {
			// Any non-String object is returned as-is through the unchecked cast.
			if (!(obj instanceof String)) return (T) obj;
		} catch (Throwable e) {
		}
		String str = obj.toString().trim();
		// Digit-only strings return def here so the array overload can read them as numbers;
		// Enum.valueOf below is case-sensitive.
		if (TextUtils.isEmpty(str) || TextUtils.isDigitsOnly(str) || cls == null) return def;
		try {
			return Enum.valueOf(cls, str);
		} catch (Exception e) {
		}
		return def;
	}

	public static <T extends Enum<T>> T valueOf(final T[] a, Object obj) {
		return valueOf(a, obj, null);
	}

	public static <T extends Enum<T>> T valueOf(final T[] a, Object obj, T def) {
		if (obj == null || a == null || a.length <= 0) return def;
		final Class<T> cls = a[0].getDeclaringClass();
		T val = valueOf(cls, obj, def);
		if (val != null) return val;
		String str = obj.toString().trim();
		if (TextUtils.isEmpty(str)) return def;
		// Reached when the direct lookup gave null; isDigitsOnly rejects a minus sign, so "-1"
		// goes to the name search, and an overlong number makes parseInt throw and yields def.
		if (TextUtils.isDigitsOnly(str)) {
			try {
				int value = Integer.parseInt(str);
				// 枚举类型实现了 ValueEnum 接口，则按照其枚举值查找
				if (a[0] instanceof ValueEnum) {
					for (T v : a) {
						if (value == ((ValueEnum) v).value()) return v;
					}
				}
				// 按索引查找
				else {
					// For a non-ValueEnum array {A, B, C}, "2" gives C and "3" gives def.
					if (value < 0 || value >= a.length) return def;
					return a[value];
				}
			} catch (Exception e) {
			}
		} else {
			// 按名称查找
			for (T v : a) {
				if (v.name().compareToIgnoreCase(str) == 0) return v;
			}
		}
		return def;
	}

	/**
	 * Wraps around, assuming a is in ordinal order as values() is: with three constants, the
	 * third's next is the first.
	 */
	public static <T extends Enum<T>> T nextValue(T v, T[] a) {
		int idx = v.ordinal() + 1;
		if (idx >= a.length) {
			idx = 0;
		}
		return a[idx];
	}

	public static <T extends Enum<T>> T prevValue(T v, T[] a) {
		int idx = v.ordinal() - 1;
		if (idx < 0) {
			idx = a.length - 1;
		}
		return a[idx];
	}
}
