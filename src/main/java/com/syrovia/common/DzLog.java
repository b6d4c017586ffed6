/*
 * Wraps android.util.Log with per-module loggers, each filtering by its own mLogLevel: a call
 * prints only when that level is at or below the call's priority. Loggers are cached by
 * upper-cased module name in mLogs and also chained from mHead through mNext, newest first, so
 * initDefaultLogLevel and getHead can walk every one. Loggers created before initDefaultLogLevel
 * runs hold the starting default of 1 until that call replaces it.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Log 输出封装类
 *
 * App 可以单独设置每一个Log对象的输出级别。
 */
public class DzLog {

	public static DzLog getLog(String module) {
		return getLog(module, mDefaultLogLevel);
	}

	/**
	 * The lookup ignores case, so "net" and "NET" share one logger; an existing logger is returned
	 * with its current level, and logLevel is then not applied.
	 */
	public static DzLog getLog(String module, int logLevel) {
		String key = module.toUpperCase();
		if (mLogs.containsKey(key)) {
			return mLogs.get(key);
		}
		return new DzLog(module, logLevel);
	}

	public final String	mModule;
	public int			mLogLevel;
	protected DzLog		mNext;

	public DzLog(String module) {
		this(module, mDefaultLogLevel);
	}

	/**
	 * Each new object becomes mHead and overwrites the map entry for its name, so for a repeated
	 * module both objects stay in the chain but getLog returns only the newest.
	 */
	public DzLog(String module, int logLevel) {
		mModule = module;
		mLogLevel = logLevel;
		mNext = mHead;
		mHead = this;
		mLogs.put(module.toUpperCase(), this);
	}

	public boolean vEnabled() {
		return mLogLevel <= Log.VERBOSE;
	}

	public void v(String msg) {
		if (vEnabled()) {
			Log.v(mModule, msg);
		}
	}

	@SuppressLint("DefaultLocale")
	public void v(String tag, String format, Object... args) {
		if (vEnabled()) {
			Log.v(mModule, String.format(format, args));
		}
	}

	public boolean dEnabled() {
		return mLogLevel <= Log.DEBUG;
	}

	public void d(String msg) {
		if (dEnabled()) {
			Log.d(mModule, msg);
		}
	}

	@SuppressLint("DefaultLocale")
	public void d(String tag, String format, Object... args) {
		if (dEnabled()) {
			Log.d(mModule, String.format(format, args));
		}
	}

	public boolean iEnabled() {
		return mLogLevel <= Log.INFO;
	}

	public void i(String msg) {
		if (iEnabled()) {
			Log.i(mModule, msg);
		}
	}

	@SuppressLint("DefaultLocale")
	public void i(String tag, String format, Object... args) {
		if (iEnabled()) {
			Log.i(mModule, String.format(format, args));
		}
	}

	public boolean wEnabled() {
		return mLogLevel <= Log.WARN;
	}

	public void w(String msg) {
		if (wEnabled()) {
			Log.w(mModule, msg);
		}
	}

	@SuppressLint("DefaultLocale")
	public void w(String tag, String format, Object... args) {
		if (wEnabled()) {
			Log.w(mModule, String.format(format, args));
		}
	}

	public boolean eEnabled() {
		return mLogLevel <= Log.ERROR;
	}

	public void e(String msg) {
		if (eEnabled()) {
			Log.e(mModule, msg);
		}
	}

	@SuppressLint("DefaultLocale")
	public void e(String tag, String format, Object... args) {
		if (eEnabled()) {
			Log.e(mModule, String.format(format, args));
		}
	}

	/**
	 * Logs at error priority with no level check, so mLogLevel never silences it.
	 */
	public void f(String msg) {
		Log.e(mModule, msg);
	}

	@SuppressLint("DefaultLocale")
	public void f(String tag, String format, Object... args) {
		Log.e(mModule, String.format(format, args));
	}

	public DzLog getNext() {
		return mNext;
	}

	/**
	 * 设置 App 各 Log 输出模块的默认 Log 输出级别。
	 */
	public static void initDefaultLogLevel() {
		mDefaultLogLevel = DzApplication.isDebuggable() ? Log.VERBOSE : Log.INFO;

		DzLog log = mHead;
		while (log != null) {
			// Only levels below VERBOSE (2), such as the starting 1, are reset, so an explicitly
			// set level such as WARN is kept. A debuggable app gets VERBOSE; otherwise INFO, under
			// which d() prints nothing.
			if (log.mLogLevel < Log.VERBOSE) {
				log.mLogLevel = mDefaultLogLevel;
			}
			log = log.mNext;
		}
	}

	protected static DzLog			mHead;
	protected static int			mDefaultLogLevel	= 1;
	protected static Map<String, DzLog>	mLogs				= new HashMap<String, DzLog>();

	/** 用于遍历当前所有的 Log 对象 */
	public static DzLog getHead() {
		return mHead;
	}
}
