/*
 * Lazily creates one Handler on the main Looper and returns that same instance to every caller,
 * from any thread.
 */
package com.syrovia.view;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程Handler。
 */
public abstract class DzHandler {
    private static Handler sMainHandler = null;

    /** 获取主线程（主Looper）上的共享Handler，可在任意线程中调用 */
    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) sMainHandler = new Handler(Looper.getMainLooper());
        return sMainHandler;
    }
}
