/*
 * Enumerates the app's top-level windows by reading framework internals through reflection, and
 * reports which Activity owns each one. getWindowManager obtains the process-wide window manager
 * object, getViewInfos reads its mRoots field and wraps each root in a ViewInfo, and every other
 * lookup filters or scans that list. Each call re-reads the roots, so each result is a snapshot
 * taken at the moment of the call. Later entries in the list are treated as nearer the top: the
 * active Activity and the per-class or per-title lookups take the last match, and the main
 * Activity takes the first.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.syrovia.common.DzClass;
import com.syrovia.common.DzLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

@SuppressLint("DefaultLocale") public abstract class DzWindow {
	public static final DzLog Log = DzLog.getLog("DzWindow");

	/**
	 * Looks up the window manager singleton by reflection. It uses
	 * WindowManagerGlobal.getInstance() when that class exists, and otherwise
	 * WindowManagerImpl.getDefault(). A missing class or method, or a failed invocation, is logged
	 * and gives null.
	 */
	public static Object getWindowManager() {
		Object wmImpl = null;

		Class<?> windowManagerGlobal = null;

		try {
			windowManagerGlobal = Class.forName("android.view.WindowManagerGlobal");
			Log.d("DzWindow.getWindowManager() with android.view.WindowManagerGlobal");
		} catch (ClassNotFoundException e1) {
			Log.d("DzWindow.getWindowManager() without android.view.WindowManagerGlobal");
		}

		if (windowManagerGlobal != null) {
			Method getInstance = DzClass.getMethod(windowManagerGlobal, "getInstance", null);
			if (getInstance == null) {
				Log.e("DzWindow.getWindowManager() failed for getInstance failed.");
				return null;
			}

			try {
				// getInstance is static, so it is invoked with a null receiver and no arguments;
				// getDefault below is called the same way.
				wmImpl = getInstance.invoke(null);
			} catch (IllegalArgumentException e) {
				Log.e("DzWindow.getWindowManager() failed for getInstance failed for IllegalArgumentException.");
				return null;
			} catch (IllegalAccessException e) {
				Log.e("DzWindow.getWindowManager() failed for getInstance failed for IllegalAccessException.");
				return null;
			} catch (InvocationTargetException e) {
				Log.e("DzWindow.getWindowManager() failed for getInstance failed for InvocationTargetException.");
				return null;
			}
		} else {

			Class<?> windowManagerImpl = null;
			try {
				windowManagerImpl = Class.forName("android.view.WindowManagerImpl");
			} catch (ClassNotFoundException e) {
				Log.e("DzWindow.getWindowManager() failed for android.view.WindowManagerImpl class not found.");
				return null;
			}

			Method getDefault = DzClass.getMethod(windowManagerImpl, "getDefault", null);
			if (getDefault == null) {
				Log.e("DzWindow.getWindowManager() failed for getDefault failed.");
				return null;
			}

			try {
				wmImpl = getDefault.invoke(null);
			} catch (IllegalArgumentException e) {
				Log.e("DzWindow.getWindowManager() failed for getDefault failed for IllegalArgumentException.");
				return null;
			} catch (IllegalAccessException e) {
				Log.e("DzWindow.getWindowManager() failed for getDefault failed for IllegalAccessException.");
				return null;
			} catch (InvocationTargetException e) {
				Log.e("DzWindow.getWindowManager() failed for getDefault failed for InvocationTargetException.");
				return null;
			}
		}

		// A null result is logged but still returned, so callers must check for null.
		if (wmImpl == null) {
			Log.e("DzWindow.getWindowManager() failed for return value is null.");
		}

		return wmImpl;
	}

	/**
	 * Snapshot of one window root. It holds the framework's root object, its mView top-level view,
	 * that view's context, the owning Activity when one can be found, that Activity's title and
	 * the root's mAppVisible flag. The fields are read once at construction and never refreshed.
	 */
	public static class ViewInfo {
		public final Object mRoot;
		public final View mView;
		public final Context mContext;
		public final Activity mActivity;
		public final CharSequence mTitle;
		public final boolean mAppVisible;

		public ViewInfo(Object root) throws ClassCastException {
			mRoot = root;

			// Reads the root's private fields by name. If mView is not a View the cast throws
			// ClassCastException, and if it reads as null the getContext call throws. getViewInfos
			// catches either case and skips that root.
			mAppVisible = DzClass.getFieldBoolean(mRoot, "mAppVisible");
			mView = (View) DzClass.getFieldObject(mRoot, "mView");
			mContext = mView.getContext();
			// From Android 7 the decor view has a context of its own; its content view keeps the
			// Activity's.
			View content = mView.findViewById(android.R.id.content);
			mActivity = DzContext.getActivity(content != null ? content.getContext() : mContext);
			// mTitle and getTaskId both depend on mActivity, so a window without an Activity has a
			// null title and task id 0.
			mTitle = (mActivity == null) ? null : mActivity.getTitle();
		}

		public int getTaskId() {
			return (mActivity == null) ? 0 : mActivity.getTaskId();
		}

		@Override
		public String toString() {
			return String.format("ViewInfo.%s [TaskId=%d, mTitle=%s, mAppVisible=%s]",
					(mContext == null) ? null : mContext.getClass().getSimpleName(), getTaskId(), mTitle, mAppVisible);
		}
	}

	public static ArrayList<ViewInfo> getViewInfos() {
		Object wmObject = getWindowManager();
		if (wmObject == null)
			return null;

		ArrayList<ViewInfo> viewRoots = new ArrayList<ViewInfo>();
		try {
			// The two branches differ only in how mRoots is read. When the manager object is
			// itself a WindowManager the field is cast to an array, and otherwise to an Iterable.
			// A failed cast returns null for the whole call.
			if (wmObject instanceof WindowManager) {
				Object[] mRoots = (Object[]) DzClass.getFieldObject(wmObject, "mRoots");
				if (mRoots != null) {
					for (Object root : mRoots) {
						// A root that cannot be wrapped is logged and skipped, so the result may
						// hold fewer entries than mRoots.
						try {
							ViewInfo rootInfo = new ViewInfo(root);
							viewRoots.add(rootInfo);
						} catch (Throwable e) {
							Log.w("", "DzWindow.getViewInfos() new ViewInfo(%s) failed.", root);
						}
					}
				}
			} else {

				@SuppressWarnings("rawtypes")
				Iterable<?> mRoots = (Iterable) DzClass.getFieldObject(wmObject, "mRoots");
				if (mRoots != null) {
					for (Object root : mRoots) {
						try {
							ViewInfo rootInfo = new ViewInfo(root);
							viewRoots.add(rootInfo);
						} catch (Throwable e) {
							Log.w("", "DzWindow.getViewInfos() new ViewInfo(%s) failed.", root);
						}
					}
				}
			}
		} catch (ClassCastException e) {
			Log.e("", "DzWindow.getViewInfos() failed for %s", e.toString());
			return null;
		} catch (Throwable e) {
			Log.e("", "DzWindow.getViewInfos() failed for %s", e.toString());
			return null;
		}

		return viewRoots;
	}

	/** 有效的 View 的个数 */
	public static int getViewCount() {
		return getViewCount(true);
	}

	/** onlyValidActivity 是否只统计有效的 Activity */
	public static int getViewCount(boolean onlyValidActivity) {
		ArrayList<ViewInfo> viewRoots = getViewInfos();
		if (viewRoots == null)
			return 0;

		int count = 0;
		for (ViewInfo subInfo : viewRoots) {
			// With onlyValidActivity set, roots whose Activity could not be found are not counted;
			// the no-argument form sets it.
			if (onlyValidActivity && subInfo.mActivity == null)
				continue;

			++count;
		}

		return count;
	}

	public static ArrayList<ViewInfo> getViewInfos(Class<?> activityClass) {
		if (activityClass == null)
			return null;

		ArrayList<ViewInfo> viewRoots = getViewInfos();
		if (viewRoots == null)
			return null;

		ArrayList<ViewInfo> retInfos = new ArrayList<ViewInfo>();
		for (ViewInfo subInfo : viewRoots) {
			if (subInfo.mActivity == null)
				continue;

			// Exact class comparison, so an Activity whose class is a subclass of activityClass
			// does not match.
			if (subInfo.mActivity.getClass() == activityClass)
				retInfos.add(subInfo);
		}

		return retInfos;
	}

	public static ArrayList<ViewInfo> getViewInfos(String activityClass) {
		if (TextUtils.isEmpty(activityClass))
			return null;

		// A name containing a dot is taken as fully qualified, resolved with Class.forName and
		// matched exactly, and an unknown class gives null. A name without a dot is compared to
		// each Activity's simple name, so "MainActivity" matches that name in any package.
		if (activityClass.indexOf('.') >= 0) {
			try {
				return getViewInfos(Class.forName(activityClass));
			} catch (ClassNotFoundException e) {
				Log.e("", "DzWindow.getViewInfos(%s) failed for %s", activityClass, e.toString());
				return null;
			}
		}

		ArrayList<ViewInfo> viewRoots = getViewInfos();
		if (viewRoots == null)
			return null;

		ArrayList<ViewInfo> retInfos = new ArrayList<ViewInfo>();
		for (ViewInfo subInfo : viewRoots) {
			if (subInfo.mActivity == null)
				continue;

			String classSimpleName = subInfo.mActivity.getClass().getSimpleName();
			if (activityClass.equals(classSimpleName))
				retInfos.add(subInfo);
		}

		return retInfos;
	}

	public static ArrayList<ViewInfo> getViewInfosByTitle(String title) {
		// An empty title applies no filter and returns every root, including roots without an
		// Activity.
		if (TextUtils.isEmpty(title))
			return getViewInfos();

		ArrayList<ViewInfo> viewRoots = getViewInfos();
		if (viewRoots == null)
			return null;

		ArrayList<ViewInfo> retInfos = new ArrayList<ViewInfo>();
		for (ViewInfo subInfo : viewRoots) {
			if (subInfo.mActivity == null || subInfo.mTitle == null)
				continue;

			// Titles are compared ignoring case, against the title captured when the ViewInfo was
			// built.
			if (title.equalsIgnoreCase(subInfo.mTitle.toString()))
				retInfos.add(subInfo);
		}

		return retInfos;
	}

	/** 注意：Service中获取为null */
	public static Activity getActiveActivity() {
		ArrayList<ViewInfo> viewRoots = getViewInfos();
		if (viewRoots == null || viewRoots.size() <= 0)
			return null;

		// Scans from the end of the list, so the last root that has an Activity wins.
		for (int i = viewRoots.size() - 1; i >= 0; --i) {
			ViewInfo sub = viewRoots.get(i);
			if (sub.mActivity != null)
				return sub.mActivity;
		}

		return null;
	}

	/** 主界面的Activity（第一个可用的Activity） */
	public static Activity getMainActivity() {
		ArrayList<ViewInfo> viewRoots = getViewInfos();
		if (viewRoots == null || viewRoots.size() <= 0)
			return null;

		// Scans from the start and returns the first root that has an Activity.
		for (int i = 0; i < viewRoots.size(); ++i) {
			ViewInfo sub = viewRoots.get(i);
			if (sub.mActivity != null)
				return sub.mActivity;
		}

		return null;
	}

	/** 取得指定类型最上面的视图对应的 Activity */
	public static Activity getActivity(Class<?> activityClass) {
		ArrayList<ViewInfo> viewRoots = getViewInfos(activityClass);
		if (viewRoots == null || viewRoots.size() <= 0)
			return null;

		// The last matching root is taken as the topmost one.
		return viewRoots.get(viewRoots.size() - 1).mActivity;
	}

	/** 取得指定类型最上面的视图对应的 Activity */
	public static Activity getActivity(String activityClass) {
		ArrayList<ViewInfo> viewRoots = getViewInfos(activityClass);
		if (viewRoots == null || viewRoots.size() <= 0)
			return null;

		return viewRoots.get(viewRoots.size() - 1).mActivity;
	}

	/** 取得指定标题最上面的视图对应的 Activity */
	public static Activity getActivityByTitle(String title) {
		ArrayList<ViewInfo> viewRoots = getViewInfosByTitle(title);
		if (viewRoots == null || viewRoots.size() <= 0)
			return null;

		return viewRoots.get(viewRoots.size() - 1).mActivity;
	}
}
