/*
 * Offers round-rectangle helpers for a Path: the RectF overload unpacks the rectangle's four edges
 * and passes them, with the radii and direction, to the float overload.
 */
package com.syrovia.view;

import android.graphics.Path;
import android.graphics.RectF;

public abstract class DzPath {
	public static void addRoundRect(Path path, RectF rect, float rx, float ry, Path.Direction dir) {
		addRoundRect(path, rect.left, rect.top, rect.right, rect.bottom, rx, ry, dir);
	}

    /** 空实现，不向 path 添加任何内容 */
	public static void addRoundRect(Path path, float left, float top, float right, float bottom, float rx, float ry, Path.Direction dir) {
	}
}
