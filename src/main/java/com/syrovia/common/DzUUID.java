/*
 * Returns a random UUID string with its hex letters in upper case.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;

import java.util.UUID;

public abstract class DzUUID
{
	@SuppressLint("DefaultLocale")
	public static String NewUUID()
	{
		return UUID.randomUUID().toString().toUpperCase();
	}
}
