/*
 * Reads boolean and three-state settings from string resources fetched with DzResource.getString.
 * Booleans are parsed by DzBoolean.valueOf, so resource text like "yes" or "0" works.
 */
package com.syrovia.common;

import android.text.TextUtils;

import com.syrovia.view.DzResource;

abstract public class DzConfig {

    public enum TripleState {
        No,
        Yes,
        Triple,
    };

    public static boolean getBool(int resId) {
        return DzBoolean.valueOf(DzResource.getString(resId));
    }

    public static boolean getBool(int resId, boolean defaultValue) {
        return DzBoolean.valueOf(DzResource.getString(resId), defaultValue);
    }

    public static TripleState getTriple(int resId) {
        return getTriple(resId, TripleState.No);
    }

    public static TripleState getTriple(int resId, TripleState defaultValue) {
        String s = DzResource.getString(resId);
        if (TextUtils.isEmpty(s))
            return defaultValue;
        // Only the first character is tested, and nothing is trimmed: "1" and "10" both give Yes,
        // "3" gives the default, and " 1" goes on to the name lookup.
        if (Character.isDigit(s.charAt(0))) {
            switch (s.charAt(0)) {
                case '0':
                    return TripleState.No;
                case '1':
                    return TripleState.Yes;
                case '2':
                    return TripleState.Triple;
                default:
                    return defaultValue;
            }
        }

        // Non-digit text is matched against the names No, Yes and Triple by DzEnum.valueOf, which
        // also receives defaultValue.
        return DzEnum.valueOf(TripleState.class, s, defaultValue);
    }

}
