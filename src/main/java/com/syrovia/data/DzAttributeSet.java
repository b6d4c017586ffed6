/*
 * Finds an attribute's index by name in an Android AttributeSet.
 */
package com.syrovia.data;

import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * AttributeSet 辅助方法类。
 */
public abstract class DzAttributeSet {
    public static int findAttribute(AttributeSet attrs, String name) {
        if (attrs != null && !TextUtils.isEmpty(name)) {
            // Scanning from the end returns the highest index of a repeated name; null attrs, an
            // empty name or no match give -1.
            for (int i = attrs.getAttributeCount() - 1; i >= 0; --i) {
                if (name.equals(attrs.getAttributeName(i))) {
                    return i;
                }
            }
        }
        return -1;
    }
}
