/*
 * Wraps one float and supplies static helpers that compare floats within an absolute tolerance,
 * format them with a fixed number of decimals, and parse numbers from strings, boxed numbers,
 * DzInteger and DzString. The instance equals overloads convert the other operand and reuse the
 * static tolerance check. The nested DzFloat3 to DzFloat6 subclasses change only how many decimals
 * toString() prints.
 */
package com.syrovia.common;

import android.text.TextUtils;

public class DzFloat {

	public static final int				DecimalLength	= 2;

	public static boolean			equals(double x, double y) {
		// The tolerance is absolute (1e-7), not scaled to the operands, so 1.00000001 equals 1.0.
		return Math.abs(x - y) < 0.0000001;
	}

	public static boolean			equals(float x, float y) {
		// Float spacing is 1.19e-7 at 1.0, so for magnitudes of 1 or more only identical floats
		// pass.
		return Math.abs(x - y) < 0.0000001;
	}

	public static String			toString(double x) {
		// Narrows to float before formatting, so digits beyond float precision are lost; 2.0
		// prints as "2.00".
		return toString((float) x, DecimalLength);
	}

	public static String			toString(double x, final int n) {
		return toString((float) x, n);
	}

	public static String			toString(float x) {
		return toString(x, DecimalLength);
	}

	public static String			toString(float x, final int n) {
		// String.format uses the default locale, so the decimal separator may be a comma; with n =
		// 3, 1.23456 becomes "1.235".
		return String.format("%." + n + "f", x);
	}

	public static float			parse(String s, float def) {
        if (TextUtils.isEmpty(s)) {
			return def;
		}
		try {
			return Float.parseFloat(s);
		} catch (Exception e) {
			return def;
		}
	}

	public static float			parse(DzString s, float def) {
		if (s == null || s.isEmpty()) {
			return def;
		}
		return parse(s.value, def);
	}

	/**
	 * Numeric wrappers are checked before the string forms; an unrecognized type or unparseable
	 * text yields def.
	 */
	public static float			parse(Object o, float def) {
        if (o == null) {
			return def;
		}
        if (o instanceof DzFloat) {
			return ((DzFloat) o).value;
		}
        if (o instanceof Float) {
			return (Float) o;
		}
        if (o instanceof Double) {
			return ((Double) o).floatValue();
		}
        if (o instanceof DzInteger) {
			return ((DzInteger) o).value;
		}
        if (o instanceof Integer) {
			return ((Integer) o).floatValue();
		}
        if (o instanceof DzString) {
			return parse(((DzString) o).value, def);
		}
        if (o instanceof String) {
			return parse((String) o, def);
		}
		return def;
	}

	/**
	 * Returns a new DzFloat, or null when o is null, of another type or holds unparseable text; a
	 * failed DzString parse falls past the String check to null.
	 */
	public static DzFloat			parse(Object o) {
        if (o == null) {
			return null;
		}
        if (o instanceof DzFloat) {
			return new DzFloat((DzFloat) o);
		}
        if (o instanceof Float) {
			return new DzFloat((Float) o);
		}
        if (o instanceof Double) {
			return new DzFloat((Double) o);
		}
        if (o instanceof DzInteger) {
			return new DzFloat(((DzInteger) o).value);
		}
        if (o instanceof Integer) {
			return new DzFloat((Integer) o);
		}
        if (o instanceof DzString) {
			try {
				return new DzFloat(Float.parseFloat(((DzString) o).value));
			} catch (Exception e) {
			}
		}
        if (o instanceof String) {
			try {
				return new DzFloat(Float.parseFloat((String) o));
			} catch (Exception e) {
			}
		}
		return null;
	}

    public float value = 0;

    public DzFloat() {
	}

    public DzFloat(double x) {
        value = (float) x;
	}

    public DzFloat(float x) {
        value = x;
	}

    public DzFloat(int x) {
        value = x;
	}

    public DzFloat(String x) {
        // Empty or unparseable text leaves the value at 0.
        value = parse(x, 0);
	}

	public DzFloat(DzFloat x) {
        value = x.value;
	}

	public boolean equals(double x) {
        return equals(value, (float) x);
	}

	public boolean equals(float x) {
        return equals(value, x);
	}

	public boolean equals(int x) {
        return equals(value, (float) x);
	}

	public boolean equals(Double x) {
		if (x == null) {
			return false;
		}
        return equals(value, x.floatValue());
	}

	public boolean equals(DzFloat x) {
		if (x == null) {
			return false;
		}
        return equals(value, x.value);
	}

	public boolean equals(Float x) {
		if (x == null) {
			return false;
		}
        return equals(value, x.floatValue());
	}

	public boolean equals(Integer x) {
		if (x == null) {
			return false;
		}
        return equals(value, x.floatValue());
	}

	public boolean equals(DzInteger x) {
		if (x == null) {
			return false;
		}
        return equals(value, x.value);
	}

    public boolean equals(String x) {
		if (TextUtils.isEmpty(x)) {
			return false;
		}
		try {
            return equals(value, Float.parseFloat(x));
		} catch (Exception e) {
		}
		return false;
	}

    public boolean equals(DzString x) {
		if (x == null || x.isEmpty()) {
			return false;
		}
		return equals(x.value);
	}

	/**
	 * Dispatches on the runtime type to the typed overloads; any other type falls back to identity
	 * comparison.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
        if (o instanceof DzFloat) {
			return equals((DzFloat) o);
		}
        if (o instanceof Float) {
			return equals((Float) o);
		}
        if (o instanceof Double) {
			return equals((Double) o);
		}
        if (o instanceof DzInteger) {
			return equals((DzInteger) o);
		}
        if (o instanceof Integer) {
			return equals((Integer) o);
		}
        if (o instanceof DzString) {
			return equals(((DzString) o).value);
		}
        if (o instanceof String) {
			return equals((String) o);
		}
		return super.equals(o);
	}

	@Override
	public String toString() {
        return toString(value);
	}

	public String toString(int n) {
        return toString(value, n);
	}

	@Override
	public int hashCode() {
        return Float.floatToIntBits(value);
	}

	public static class DzFloat3 extends DzFloat {
		public DzFloat3() {}

		public DzFloat3(DzFloat x) {
			// A null source becomes 0 instead of being dereferenced.
			super(x == null ? 0 : x.value);
		}

		public DzFloat3(float x) {
			super(x);
		}

		public DzFloat3(double x) {
			super(x);
		}

		@Override
		public String toString() {
            // Three decimals: 2.5 prints as "2.500".
            return toString(value, 3);
		}

	}

	public static class DzFloat4 extends DzFloat {
		public DzFloat4() {}

		public DzFloat4(DzFloat x) {
			super(x == null ? 0 : x.value);
		}

		public DzFloat4(float x) {
			super(x);
		}

		public DzFloat4(double x) {
			super(x);
		}

		@Override
		public String toString() {
            return toString(value, 4);
		}

	}

	public static class DzFloat5 extends DzFloat {
		public DzFloat5() {}

		public DzFloat5(DzFloat x) {
			super(x == null ? 0 : x.value);
		}

		public DzFloat5(float x) {
			super(x);
		}

		public DzFloat5(double x) {
			super(x);
		}

		@Override
		public String toString() {
            return toString(value, 5);
		}

	}

	public static class DzFloat6 extends DzFloat {
		public DzFloat6() {}

		public DzFloat6(DzFloat x) {
			super(x == null ? 0 : x.value);
		}

		public DzFloat6(float x) {
			super(x);
		}

		public DzFloat6(double x) {
			super(x);
		}

		@Override
		public String toString() {
            return toString(value, 6);
		}

	}
}
