/*
 * Turns bitmaps into 1-bit black/white data by comparing each pixel's weighted gray level with a
 * shared threshold and packing pixels eight to a byte, most significant bit first.
 */
package com.syrovia.common;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DzDrawable {

	public static final int DEFAULT_THRESHOLD = 0xC0;

	public static int toGray(int color) {
		return toGray(Color.red(color), Color.green(color), Color.blue(color));
	}

	public static int toGray(int red, int green, int blue) {
		// 根据加权平均值法得到灰度值
		int gray = (19661 * red + 38666 * green + 7209 * blue);
		// 右移16位
		return (gray >> 16) & 0xff;
	}

	/**
	 * Shared by every isBlack caller; 0xC0 = 192, so grays 0..192 count as black.
	 */
	protected static int mThreshold = DEFAULT_THRESHOLD;

	public static boolean isBlack(int color) {
		return isBlack(Color.red(color), Color.green(color), Color.blue(color));
	}

	public static boolean isBlack(int red, int green, int blue) {
		int gray = DzDrawable.toGray(red, green, blue);
		// 灰度不超过阈值即视为黑色
		return gray <= mThreshold;
	}

	/**
	 * 位图转字节数据
	 *
	 * @return 字节数组
	 */
	public static byte[] toArrayData(Bitmap bmp) {
		if (bmp == null) return null;
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] pixs = new int[w * h];
		bmp.getPixels(pixs, 0, w, 0, 0, w, h);
		// Rows are packed back to back with no padding: a 10x2 bitmap gives 20 bits in 3 bytes,
		// and pixel 9 sets 0x40 of byte 1.
		byte[] data = new byte[(pixs.length + 7) / 8];
		for (int i = 0; i < pixs.length; ++i) {
			int color = pixs[i];
			if (DzDrawable.isBlack(color)) data[i / 8] |= 0x80 >>> (i % 8);
		}
		return data;
	}

	/**
	 * 位图转字节数据
	 *
	 * @return 字节数组
	 */
	public static List<byte[]> toListData(Bitmap bmp) {
		if (bmp == null) return null;
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] pixs = new int[w * h];
		bmp.getPixels(pixs, 0, w, 0, 0, w, h);
		// Here each row starts on a fresh byte, so a width of 10 gives 2 bytes per row.
		int len = (w + 7) / 8;
		List<byte[]> data = new ArrayList<>();
		for (int i = 0, j = 0; j < h; ++j) {
			byte[] line = new byte[len];
			for (int k = 0; k < w; ++k, ++i) {
				int color = pixs[i];
				if (DzDrawable.isBlack(color)) line[k / 8] |= 0x80 >>> (k % 8);
			}
			data.add(line);
		}
		return data;
	}

	public DzDrawable() {
	}
}
