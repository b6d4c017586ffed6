/*
 * Reads string resources through the application's Resources and turns a failed lookup into null
 * instead of an exception. getString(Object) resolves an id, a wrapped id, text or any object to
 * text, and the T variants pass the result through transferString.
 */
package com.syrovia.view;

import android.content.res.Resources;
import android.text.TextUtils;

import com.syrovia.common.DzInteger;

public abstract class DzResource {
    /** 获取Application级Resources */
    public static Resources getAppResources() {
        return DzContext.getApplicationContext().getResources();
    }

    /** 读取字符串资源 */
	public static String getString(int id) {
	    try
	    {
	        return getAppResources().getString(id);
	    }
	    catch(Throwable e)
	    {
	        return null;
	    }
	}

	/**
	 * Return the string with the value.
	 * @param value CharSequence, Integer/DzInteger 资源 id, 或其他对象
	 */
	public static CharSequence getString(Object value) {
	    // A DzInteger is unwrapped first so that its id reaches the Integer branch below and is
	    // looked up, instead of being turned into text by toString.
	    if (value instanceof DzInteger)
	        value = ((DzInteger) value).value;

	    if (value instanceof Integer)
	        return getString(((Integer) value).intValue());
	    else if (value instanceof CharSequence)
	        return (CharSequence) value;
	    else if (value == null)
	        return null;
	    else
	        return value.toString();
	}

    /** 读取字符串资源，并转义 \r，\n，\t */
	public static String getStringT(int id) {
	    String str = getString(id);
	    return transferString(str);
	}

	
	/** 读取字符串资源 */
	public static String getString(int id, Object... args) {
	    try
	    {
	        return getAppResources().getString(id, args);
	    }
	    catch(Throwable e)
	    {
	        return null;
	    }
	}
    /** 读取字符串资源，并转义 \r，\n，\t */
	public static String getStringT(int id, Object... args) {
	    String str = getString(id, args);
	    return transferString(str);
	}
	/**
	 * Replaces the two-character sequences backslash-r, backslash-n and backslash-t with carriage
	 * return, newline and tab, so the text a, backslash, n, b becomes a, newline, b. Null and
	 * empty input come back unchanged, so a failed lookup in getStringT stays null.
	 */
	public static String transferString(String str) {
	    if (TextUtils.isEmpty(str))
	        return str;

	    str = str.replace("\\r", "\r");
        str = str.replace("\\n", "\n");
        str = str.replace("\\t", "\t");

        return str;
	}
}
