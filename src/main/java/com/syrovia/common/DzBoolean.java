/*
 * Converts loose text and boxed values into booleans, and wraps one boolean in a mutable holder.
 * Every string path ends in valueOf(String, boolean), which decides from the first non-blank
 * character. parse(Object) dispatches on the runtime type and gives null for blank or unsupported
 * input. The equals overloads compare the held value with other holders, Booleans or parsed text.
 */
package com.syrovia.common;

import android.text.TextUtils;

public class DzBoolean {

    public static boolean valueOf(String b) {
        return valueOf(b, false);
    }

    public static boolean valueOf(String b, boolean defValue) {
        if (TextUtils.isEmpty(b))
            return defValue;
        // Trimming before charAt(0) lets " yes" parse as true, while text made only of whitespace
        // falls back to defValue, the same as null or empty.
        b = b.trim();
        if (TextUtils.isEmpty(b))
            return defValue;
        // Only the first character decides, except after 'o': "no", "false", "-1" and "0.5" are
        // false, "yes", "true", "+" and "42" are true, and anything else, such as "x", returns
        // defValue.
        switch (b.charAt(0)) {
            case '-':
            case '0': // false, no
            case 'n':
            case 'N':
            case 'f':
            case 'F':
                return false;
            // After 'o' the second character picks the case: "o", "off" and "of" return false,
            // while "on" or "On..." fall through into the true cases below.
            case 'O': // off
            case 'o':
                if (b.length() == 1)
                    return false;
                if (b.charAt(1) != 'n' && b.charAt(1) != 'N')
                    return false;
                // on
            case '+':
            case '1': // true
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case 'y':
            case 'Y':
            case 't':
            case 'T':
                return true;
        }
        return defValue;
    }

    public static boolean parse(String b) {
        return parse(b, false);
    }

    public static boolean parse(String b, boolean defValue) {
        return valueOf(b, defValue);
    }

    /**
     * Returns a new holder instead of the argument, so the caller may change it freely; a nonzero
     * numeric value maps to true, and null, blank strings and other types give null rather than
     * false.
     */
    public static DzBoolean parse(Object b) {
        if (b == null)
            return null;
        if (b instanceof DzBoolean)
            return new DzBoolean(((DzBoolean) b).value);
        if (b instanceof Boolean)
            return new DzBoolean((Boolean) b);
        if (b instanceof DzInteger)
            return new DzBoolean(((DzInteger) b).value != 0);
        if (b instanceof Integer)
            return new DzBoolean(((Integer) b).intValue() != 0);
        if (b instanceof DzString && !TextUtils.isEmpty(((DzString) b).value))
            return new DzBoolean(valueOf(((DzString) b).value));
        if (b instanceof String) {
            String s = ((String) b).trim();
            if (!TextUtils.isEmpty(s))
                return new DzBoolean(valueOf(s));
        }
        return null;
    }

    /**
     * Public and mutable; the no-argument constructor leaves it false.
     */
    public boolean value = false;

    public DzBoolean() {
    }

    public DzBoolean(boolean b) {
        value = b;
    }

    public DzBoolean(String b) {
        value = valueOf(b);
    }

    public DzBoolean(DzBoolean clone) {
        value = clone.value;
    }

    public boolean equals(DzBoolean o) {
        if (o == null)
            return false;
        if (this.value == o.value)
            return true;
        return false;
    }

    public boolean equals(Boolean o) {
        if (o == null)
            return false;
        if (this.value == o)
            return true;
        return false;
    }

    public boolean equals(DzString o) {
        if (o == null)
            return false;
        // Text that parses to nothing counts as false here, so "maybe" equals a holder that is
        // false.
        if (this.value == DzBoolean.parse(o.value))
            return true;
        return false;
    }

    public boolean equals(String o) {
        // Empty text never equals, not even a holder that is false.
        if (TextUtils.isEmpty(o))
            return false;
        if (this.value == DzBoolean.parse(o))
            return true;
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o instanceof DzBoolean)
            return this.equals((DzBoolean) o);
        if (o instanceof Boolean)
            return this.equals((Boolean) o);
        if (o instanceof DzString)
            return this.equals(((DzString) o).value);
        if (o instanceof String)
            return this.equals((String) o);
        // Other types fall back to identity, so an Integer 1 never equals a true holder.
        return super.equals(o);
    }

    @Override
    public String toString() {
        // valueOf reads "yes" and "no" back to the same value, so the text round-trips.
        return value ? "yes" : "no";
    }

    @Override
    public int hashCode() {
        // Same constants as Boolean.hashCode, so a holder hashes like the Boolean it equals.
        return value ? 1231 : 1237;
    }

}
