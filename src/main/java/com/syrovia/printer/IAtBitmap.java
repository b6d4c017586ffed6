package com.syrovia.printer;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 图片打印任务接口
 *
 */

public interface IAtBitmap {
	/**
	 * 获取打印图片
	 */
	List<Bitmap> getJobPages();
}
