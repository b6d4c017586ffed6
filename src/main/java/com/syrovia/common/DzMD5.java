/*
 * Computes MD5 digests of a string's UTF-8 bytes and renders them as upper-cased hex text or as
 * Base32. One MessageDigest is created on first use and then shared. calcMD5 holds the class lock
 * around update and digest because that object keeps state between calls; digest() leaves it reset
 * for the next caller. Any failure, including null text, is logged and yields null.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@SuppressLint("DefaultLocale")
public abstract class DzMD5 {
	public static final DzLog	Log			= DzLog.getLog("DzCommon");

	private static MessageDigest mMD5;

	public static byte[] calcMD5(String text) {
		synchronized (DzMD5.class) {
			if (mMD5 == null) {
				try {
					mMD5 = MessageDigest.getInstance("MD5");
				} catch (NoSuchAlgorithmException e) {
					Log.e("Create MD5 helper failed for " + e.toString());
					return null;
				}
				if (mMD5 == null) {
					Log.e("Create MD5 helper failed!");
					return null;
				}
			}

			try {
				mMD5.update(text.getBytes("utf-8"));
				return mMD5.digest();
			} catch (Throwable e) {
				Log.e("MD5 encoding failed for " + e.toString());
				return null;
			}
		}
	}

	public static String getMD5(String text) {
		return getMD5Hex16(text);
	}

	public static String getMD5Base32(String text) {
		byte[] md5 = calcMD5(text);

		if (md5 == null) {
			return null;
		}
		return DzBase32.encode(md5);
	}

	public static String getMD5Hex16(String text) {
		byte[] md5 = calcMD5(text);

		if (md5 == null) {
			return null;
		}
		return DzArrays.toString(md5, DzArrays.HexSeperator.None).toUpperCase();
	}
}
