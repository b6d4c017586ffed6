package com.syrovia.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.syrovia.common.DzApplication;

public abstract class DzContext {
    /** 获取对象的 Activity（如果有），否则，返回 null */
    public static Activity getActivity(Context context) {
        // Returns null for application and service contexts, because they are not Activity
        // instances. Wrappers around an Activity, such as a ContextThemeWrapper, give it.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** 动态的活动的Activity（Service中无效） */
    public static Context getActiveContext() {
        return DzWindow.getActiveActivity();
    }

    /** 获取主界面的Activity（第一个可用的Activity） */
    public static Context getMainContext() {
        return DzWindow.getMainActivity();
    }

    /** 获取 ApplicationContext */
    public static Context getApplicationContext() {
        return DzApplication.getContext();
    }

    /** 获取主界面的Activity，如果没有，则获取 ApplicationContext */
    public static Context getMainOrAppContext() {
        // Falls back to the application context when no window root holds an Activity, so the
        // result is non-null whenever the application context is set.
        Context context = getMainContext();
        if (context != null)
            return context;
        else
            return getApplicationContext();
    }
}
