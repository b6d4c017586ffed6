package com.syrovia.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.syrovia.view.DzResource;

public abstract class DzPermission {

	/**
	 * 检查是否有给定的动态权限，若没有则返回FALSE，且向用户申请此权限。此方法已兼容4.* ，即 Android 4.* 虽然没有动态权限检查机制，仍然可以正常使用此方法。
	 *
	 * @param activity
	 *            Activity 对象
	 * @param permission
	 *            申请的权限
	 * @param promptReason
	 *            申请权限原因，用于提示用户
	 *
	 * @return TRUE表示已有申请权限；FALSE表示此动作将授权中，需要等待用户响应。
	 */
	public static boolean checkPermission(Activity activity, String permission, String promptReason) {
		// Before Android M, permissions are fixed at install time, so nothing is requested; only
		// the reason is shown.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
				return true;
			}

			if (!TextUtils.isEmpty(promptReason)) {
				DzToast.show(DzResource.getString(R.string.DzCommon_shouldShowRequestPermissionRationale, promptReason), Toast.LENGTH_LONG);
			}
			return false;
		}

		if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}

		// When a rationale is due, only the reason is shown and no request is made on this call.
		if (activity.shouldShowRequestPermissionRationale(permission)) {
			if (!TextUtils.isEmpty(promptReason)) {
				DzToast.show(DzResource.getString(R.string.DzCommon_shouldShowRequestPermissionRationale, promptReason), Toast.LENGTH_LONG);
			}
		} else {
			// The request code is the low 16 bits of permission.hashCode(), as request codes must not
			// be negative; result handling must match that value.
			activity.requestPermissions(new String[] { permission }, permission.hashCode() & 0xFFFF);

			if (!TextUtils.isEmpty(promptReason)) {
				DzToast.show(DzResource.getString(R.string.DzCommon_requestPermissions, promptReason), Toast.LENGTH_LONG);
			}
		}

		return false;
	}

	/**
	 * 检查是否有给定的动态权限，若没有则返回FALSE，且向用户申请此权限。
	 *
	 * @param activity
	 *            Activity 对象
	 * @param permission
	 *            申请的权限
	 * @param promptResId
	 *            申请权限原因的资源ID，用于提示用户
	 *
	 * @return TRUE表示已有申请权限；FALSE表示此动作将授权中，需要等待用户响应。
	 */
	public static boolean checkPermission(Activity activity, String permission, int promptResId) {
		// A resource id of 0 means no prompt text.
		return checkPermission(activity, permission, promptResId == 0 ? null : DzResource.getString(promptResId));
	}

	/**
	 * 检查是否有给定的动态权限，若没有则返回FALSE，且向用户申请此权限。
	 *
	 * 等同于：
	 *
	 * <pre>
	 * boolean checkPermission(activity, permission, null);
	 * </pre>
	 *
	 * @param activity
	 *            Activity 对象
	 * @param permission
	 *            申请的权限
	 *
	 * @return TRUE表示已有申请权限；FALSE表示此动作将授权中，需要等待用户响应。
	 */
	public static boolean checkPermission(Activity activity, String permission) {
		return checkPermission(activity, permission, null);
	}
}
