/*
 * Application subclass that exposes process-wide static helpers: lookup of the Application object,
 * data paths, package and version info, debuggable checks, a bit set of global flags, and tracking
 * of app visibility and the active activity. Flag changes and visibility or active-activity
 * changes are announced through the shared GlobalIntent with the What codes below. The constructor
 * stores the instance in sApp. onCreate then schedules a first visibility refresh and registers
 * screen broadcasts and activity callbacks, each of which asks refreshVisibility to post work on
 * the main handler. GlobalIntent doubles as the lock for the registration and pending-refresh
 * flags.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import com.syrovia.view.DzHandler;
import com.syrovia.view.DzResource;
import com.syrovia.view.DzWindow;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * NewApi lint is suppressed because the API-specific call, registerActivityLifecycleCallbacks, is
 * guarded by a runtime SDK_INT check.
 */
@SuppressLint("NewApi")
public class DzApplication extends Application {
	public static final DzLog Log = DzLog.getLog("DzApplication");

	/**
	 * 全局意图
	 */
	public static final ProcessIntent GlobalIntent = new ProcessIntent();

	/**
	 * DzApplication 全局标志发生变化
	 */
    public static final int WhatGI_FlagsChanged = 1;

    /*
     * 应用程序的可见状态发生变化
     */
    public static final int WhatGI_VisibilityChanged = 2;

    /*
     * 活动的程序窗口发生变化
     */
    public static final int WhatGI_ActActivityChanged = 3;

	/**
	 * Set by the constructor, or filled lazily by getApplication; it stays null until one of them
	 * succeeds.
	 */
	protected static Application	sApp	= null;

	/**
	 * 获得应用对象
	 *
	 * @return 应用对象
	 */
	public static Application getApplication() {
		// Falls back to ActivityThread.currentApplication through reflection when the constructor
		// has not run. Any failure is logged and null is returned. A null result is not cached, so
		// the lookup is retried on the next call.
		if (sApp == null) {
			// 利用反射调用 android.app.ActivityThread.currentApplication()
			try {
				Class<?> clazzActivityThread = Class.forName("android.app.ActivityThread");
				Method methodCurrentApplication = DzClass.getMethod(clazzActivityThread, "currentApplication", null);
				if (methodCurrentApplication == null) {
					Log.e("Get method android.app.ActivityThread.currentApplication failed!");
				} else {
					sApp = (Application) methodCurrentApplication.invoke(null, (Object[]) null);
				}
			} catch (ClassNotFoundException ee) {
				Log.e("ClassNotFoundException: android.app.ActivityThread");
			} catch (Throwable ee) {
				Log.e("", "DzApplication.getApplication() failed for %s", ee.toString());
			}
		}
		return sApp;
	}

	public static Context getContext() {
		return getApplication();
	}

	/**
	 * 获得应用程序数据存储目录
	 *
	 * @return 应用程序数据目录
	 */
	public static String getDataPath(boolean isPublic) {
		String szPath;

		// Public path: the external storage root joined with the app_path string, or with app_name
		// when app_path is empty. If any step throws, the private files directory is used instead.
		// Private path: the directory getDir returns for the name data.
		if (isPublic) {
			// 转移到公共目录
			try {
				szPath = DzResource.getString(R.string.app_path);
				if (TextUtils.isEmpty(szPath)) {
					szPath = DzResource.getString(R.string.app_name);
				}
				szPath = DzFile.getSafePath(Environment.getExternalStorageDirectory().getAbsolutePath()) + szPath;
			} catch (Throwable ee) {
				// 公共目录不可用时，转移到私有目录
				szPath = getContext().getFilesDir().getAbsolutePath();
			}
		} else {
			szPath = getContext().getDir("data", Context.MODE_PRIVATE).getAbsolutePath();
		}

		return DzFile.getSafePath(szPath);
	}

	public static PackageInfo getPackageInfo() {
		return getPackageInfo(getContext());
	}

	public static PackageInfo getPackageInfo(Context context) {
		return context == null ? null : getPackageInfo(context, context.getPackageName());
	}

	public static PackageInfo getPackageInfo(String packageName) {
		return getPackageInfo(null, packageName);
	}

	/**
	 * An empty name returns null before any context is needed. A null context falls back to the
	 * application, and an unknown package is logged and returns null. Flags 0 requests no optional
	 * fields such as signatures.
	 */
	public static PackageInfo getPackageInfo(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName))
            return null;

		if (context == null) {
			context = getContext();
			if (context == null) {
				return null;
            }
        }

        PackageManager packageManager = context.getPackageManager();
        try {
			return packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException ee) {
			Log.e("", "DzApplication.getPackageInfo(%s) failed for NameNotFoundException", packageName);
			return null;
		}
	}

	/**
	 * Example: version name 1.2 with code 34 gives 1.2, or 1.2(34) when includeCode is set.
	 * Returns null when package info is unavailable.
	 */
	public static String getVersion(boolean includeCode) {
		PackageInfo version = getPackageInfo();
		if (version == null) {
			return null;
		} else if (!includeCode) {
			return version.versionName;
		} else {
			return version.versionName + "(" + version.versionCode + ")";
		}
	}

	public static Visibility getVisibility() {
		return sVisibility;
	}

	public static boolean isSupportBLE() {
        return DzApplication.getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

	public static synchronized boolean hasFlag(int flag) {
		// True only when every bit of flag is set. With sFlags 0b0100, hasFlag(0b0110) is false,
		// and hasFlag(0) is always true.
		return (sFlags & flag) == flag;
	}

	public static synchronized void setFlag(int flag) {
		// Only bits that are newly set are broadcast, as the first argument. sFlags 0b0001 with
		// setFlag(0b0011) sends 0b0010, and setting bits already present sends nothing.
		int oldFlags = sFlags;
		sFlags |= flag;
		if (oldFlags != sFlags) {
			GlobalIntent.sendBroadcast(WhatGI_FlagsChanged, sFlags & (~oldFlags), 0);
		}
	}

	public static synchronized void resetFlag(int flag) {
		// Newly cleared bits go in the second argument. sFlags 0b0111 with resetFlag(0b0101)
		// leaves 0b0010 and sends 0b0101.
		int oldFlags = sFlags;
		sFlags &= ~flag;
		if (oldFlags != sFlags) {
			GlobalIntent.sendBroadcast(WhatGI_FlagsChanged, 0, (~sFlags) & oldFlags);
		}
	}

	public static boolean isDebuggable() {
		// The checks run in order and stop at the first true. All of them report false while sApp
		// is null, and because this reads sApp directly it never triggers the reflective lookup.
		if (sApp == null) {
			return false;
		} else if (isAppInfoDebuggable()) {
			return true;
		} else if (isStringDebuggable()) {
			return true;
		} else if (isSignKeyDebuggable()) {
			return true;
		}
		return false;
	}

	public static boolean isAppInfoDebuggable() {
		if (sApp == null) {
			return false;
		} else {
			try {
				if ((sApp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
					return true;
				}
			} catch (Throwable ee) {
			}
		}
		return false;
	}

	public static boolean isStringDebuggable() {
		if (sApp == null) {
			return false;
		} else {
			return DzConfig.getBool(R.string.DzCommon_debuggable);
		}
	}

	public static boolean isSignKeyDebuggable() {
		if (sApp == null) {
			return false;
		} else {
			try {
				// Each signing certificate is parsed as X.509 and its subject is compared with
				// DEBUG_DN. Any lookup or parsing error ends the check with false.
				PackageInfo pinfo = sApp.getPackageManager().getPackageInfo(sApp.getPackageName(),
						PackageManager.GET_SIGNATURES);
				Signature signatures[] = pinfo.signatures;
				for (int ii = 0; ii < signatures.length; ++ii) {
					CertificateFactory cf = CertificateFactory.getInstance("X.509");// X.509是一种非常通用的证书格式
					ByteArrayInputStream input = new ByteArrayInputStream(signatures[ii].toByteArray());
					X509Certificate cert = (X509Certificate) cf.generateCertificate(input);
					if (cert.getSubjectX500Principal().equals(DEBUG_DN)) {
						return true;
					}
				}
			} catch (Throwable ee) {
			}
			return false;
		}
	}

	/**
	 * Subject name of the certificate in the Android SDK debug keystore.
	 */
	protected static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");

	public DzApplication() {
		// Storing the instance here lets the static helpers find the application before onCreate
		// runs.
		sApp = this;
		Log.d("Application initialized.");
	}

	/**
	 * 注册程序可见状态的变化
	 */
	@SuppressWarnings("unused")
	public static void registerVisibilityChanged(Handler handler) {
		// System hooks are registered first, then the handler is added as a GlobalIntent receiver.
		registerVisibilityChanged();
		GlobalIntent.registerReceiver(handler);
	}

    public static void registerVisibilityChanged() {
        // One-time guard under the GlobalIntent lock. When no Application is available yet, it
        // returns without setting the flag, so a later call can still register.
        synchronized (GlobalIntent) {
            if (sVisibilityRegistered)
                return;

            if (getApplication() == null)
                return;

            sVisibilityRegistered = true;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        // Screen on, screen off and unlock events each request a refresh 20 ms later, and
        // refreshVisibility merges bursts of them.
        BroadcastReceiver screenReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (Log.vEnabled()) Log.v("On screen action: " + intent.getAction());

                refreshVisibility(20);
            }
        };

        getApplication().registerReceiver(screenReceiver, filter);

        // From API 14, activity start, stop, resume and pause trigger refreshes. On older systems
        // the self-reposting runnable polls instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

                @Override
                public void onActivityStopped(Activity activity) {
                    refreshVisibility(20);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    refreshVisibility(20);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    refreshVisibility(20);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    refreshVisibility(20);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }
            });
        } else if (sRefreshVisibilityRunnable != null) {
            DzHandler.getMainHandler().postDelayed(sRefreshVisibilityRunnable, 20);
        }
    }

    /**
     * Null on API 14 and above. Below that, each run requests a refresh and reposts itself after
     * 1000 ms, so once started it repeats every second.
     */
    protected static Runnable sRefreshVisibilityRunnable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? null : new Runnable() {
        @Override
        public void run() {
            refreshVisibility(20);
            DzHandler.getMainHandler().postDelayed(this, 1000);
        }
    };

    /**
     * Merges requests: while a refresh is pending, further calls return at once, so the first
     * call's delay decides the timing. The pending flag is cleared at the start of the run, so
     * events arriving during the computation schedule another refresh.
     */
    public static void refreshVisibility(long delayMillis) {
        synchronized (GlobalIntent) {
            if (sRefreshVisibility)
                return;

            sRefreshVisibility = true;
        }

        DzHandler.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (GlobalIntent) {
                    sRefreshVisibility = false;
                }

                try {
                    Visibility visibility;
                    // Background importance maps to Hidden. Otherwise any screen state other than
                    // Visible falls to the last branch, so a foreground app with the screen off is
                    // Locked, not Hidden.
                    if (isAppBackground()) {
                        visibility = Visibility.Hidden;
                    } else if (getScreenVisibility() == Visibility.Visible) {
                        visibility = Visibility.Visible;
                    } else {
                        visibility = Visibility.Locked;
                    }

                    // Broadcasts go out only on change. Visibility and the active activity are
                    // checked in separate try blocks, so a failure in one still lets the other
                    // update.
                    if (visibility != sVisibility) {
                        sVisibility = visibility;

                        if (Log.dEnabled())
                            Log.d("Application's visibility is changed to "  + visibility);

                        GlobalIntent.sendBroadcast(WhatGI_VisibilityChanged, visibility);
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }

                try {
                    Activity actActivity = DzWindow.getActiveActivity();
                    if (actActivity != sActiveActivity) {
                        sActiveActivity = actActivity;

                        if (Log.dEnabled())
                            Log.d("Active activity is changed to "  + actActivity);

                        GlobalIntent.sendBroadcast(WhatGI_ActActivityChanged, actActivity);
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }, delayMillis);
    }

    /**
     * True while a refresh runnable is posted and not yet started; guarded by GlobalIntent.
     */
    protected static boolean sRefreshVisibility = false;

	/**
	 * Written only inside the synchronized flag methods; volatile lets reads outside that lock see
	 * the latest value.
	 */
	protected static volatile int sFlags = 0;
	/**
	 * Starts as Visible, so the first refresh broadcasts only if the computed state differs.
	 */
	protected static Visibility sVisibility = Visibility.Visible;
    protected static boolean sVisibilityRegistered = false;
    protected static Activity sActiveActivity = null;

	public static boolean isAppBackground() {
		Context context = getContext();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// The process whose name equals the package name is taken as the app's process. Only
		// IMPORTANCE_BACKGROUND counts as background; any other importance, or no matching entry,
		// gives false.
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	public static Visibility getScreenVisibility() {
		// Screen off is Hidden, keyguard input restriction is Locked, and anything else is
		// Visible.
		if (!((PowerManager) getApplication().getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
			return Visibility.Hidden;
		} else if (((KeyguardManager) getApplication().getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
			return Visibility.Locked;
		} else {
			return Visibility.Visible;
		}
	}

    public enum Visibility {
        Hidden, Visible, Locked
    }

    @Override
	public void onCreate() {
		// The log level is set before super.onCreate, so all later logging uses it.
		DzLog.initDefaultLogLevel();

		super.onCreate();

		Log.d("Application onCreate()");

		// 安装程序崩溃信息捕获模块
		DzCrashHandler.install();

        // The 2000 ms refresh is posted before registration, so the 20 ms refreshes requested by
        // events in the first two seconds are merged into it.
        refreshVisibility(2000);
        registerVisibilityChanged();
    }

    @Override
	public void onTerminate() {
		Log.d("Application onTerminate()");

		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		Log.d("Application onLowMemory()");
	}
}
