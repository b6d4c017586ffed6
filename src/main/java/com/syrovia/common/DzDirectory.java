/*
 * Static helpers for local directories: normalizing and joining path strings, testing for and
 * creating directories, and listing, deleting and moving their contents. Paths are normalized by
 * safePath to end in one separator, which union and the name concatenation in move rely on.
 * File-level work is handed to DzFile. Most failures are caught, logged through Log and reported
 * as false, zero or an empty array instead of being thrown.
 */
package com.syrovia.common;

import android.text.TextUtils;

import java.io.File;
import java.util.regex.Pattern;

public abstract class DzDirectory {

	public static final DzLog Log = DzLog.getLog("DzCommon");

	/**
	 * Appends a trailing separator unless one is already there, so "/a" becomes "/a/"; null or
	 * empty input is returned unchanged.
	 */
	public static String safePath(String path) {
		if (TextUtils.isEmpty(path)) return path;
		if (path.endsWith(File.separator)) return path;
		return path + File.separator;
	}

	public static boolean exists(String path) {
		if (TextUtils.isEmpty(path)) return false;
		try {
			File file = new File(path);
			return exists(file);
		} catch (Exception e) {
			Log.e("", "DzDirectory.exists(%s) failed for %s", path, e.toString());
			return false;
		}
	}

	/**
	 * True only for an existing directory; an existing regular file gives false.
	 */
	public static boolean exists(File file) {
		try {
			return file.exists() && file.isDirectory();
		} catch (Exception e) {
			Log.e("", "DzDirectory.exists(%s) failed for %s", file.getPath(), e.toString());
			return false;
		}
	}

	/**
	 * Each non-null part's toString() loses one leading separator and the result is re-terminated,
	 * so union("/a", "b", "/c") gives "/a/b/c/"; a null or empty path starts from "".
	 */
	public static String union(String path, Object... others) {
		path = safePath(path);
		if (path == null) path = "";
		for (Object file : others) {
			if (file == null) continue;
			String str = file.toString();
			if (str.startsWith(File.separator)) str = str.substring(File.separator.length());
			path = safePath(path + str);
		}
		return path;
	}

	/**
	 * 创建目录
	 *
	 * @return true or false
	 */
	public static boolean create(String path) {
		if (TextUtils.isEmpty(path)) return false;
		try {
			File file = new File(path);
			// An existing directory counts as success; mkdirs also creates missing parents and
			// returns false when a regular file already holds the path.
			if (exists(file)) return true;
			return file.mkdirs();
		} catch (Throwable e) {
			Log.e("", "DzDirectory.create(%s) failed for %s", path, e.toString());
			return false;
		}
	}

	public static boolean delete(String path) {
		return delete(path, true);
	}

	/**
	 * 删除目录（可以删除非空目录）
	 *
	 * @return true or false
	 */
	public static boolean delete(String path, boolean bSubDir) {
		// 删除文件夹
		// param path 文件夹完整绝对路径
		try {
			File file = new File(path);
			return DzFile.delete(file, bSubDir);
		} catch (Throwable e) {
			Log.e("", "DzDirectory.delete(%s, %s) failed for %s", path, bSubDir, e.toString());
			return false;
		}
	}

	/**
	 * 删除文件夹里面的文件，不删除子文件夹
	 *
	 * @param path       文件夹完整绝对路径
	 * @param expression 要删除的文件正则表达式
	 * @param isMatching 正则表达式匹配的文件删除还是不匹配的文件删除
	 * @return 删除的文件个数
	 */
	public static int deleteFiles(String path, String expression, boolean isMatching) {
		File[] fs = DzDirectory.listFiles(path, false);
		if (fs == null || fs.length <= 0) return 0;
		int count = 0;
		Pattern pattern = DzFile.getPattern(expression);
		for (File file : fs) {
			// The whole file name must match (matches, not find); isMatching true deletes names
			// that fit, false deletes the rest, and only successful deletes are counted.
			if (pattern.matcher(file.getName()).matches() == isMatching && DzFile.delete(file)) {
				++count;
			}
		}
		return count;
	}

	/**
	 * 去掉文件夹里面文件的 .tmp 扩展名
	 *
	 * @return 处理的文件个数
	 */
	public static int removeTmpExtNames(String path) {
		File[] fs = DzDirectory.listFiles(path, false);
		if (fs == null || fs.length <= 0) return 0;
		int count = 0;
		for (File file : fs) {
			String str = file.getAbsolutePath();
			// Counted only when the extension equals ".tmp" ignoring case and DzFile.move
			// succeeds.
			if (DzFile.getExtName(str).equalsIgnoreCase(".tmp") && DzFile.move(str, DzFile.compFileName(str, null, ""))) {
				++count;
			}
		}
		return count;
	}

	/**
	 * 移动目录（将源目录里面的文件和目录移动到目标目录）
	 *
	 * @return true or false
	 */
	public static boolean move(String srcPath, String tarPath) {
		if (TextUtils.isEmpty(srcPath)) return false;
		if (TextUtils.isEmpty(tarPath)) return false;
		if (!exists(srcPath)) return false;
		srcPath = safePath(srcPath);
		tarPath = safePath(tarPath);
		// Both paths now end in a separator, so "/a" and "/A/" compare equal and the call returns
		// true without moving anything.
		if (srcPath.equalsIgnoreCase(tarPath)) return true;
		// 创建目标文件夹
		if (create(tarPath)) {
			File[] files = new File(srcPath).listFiles();
			if (files == null) return false;
			// Subdirectories are moved recursively. The source directory is deleted only when
			// everything in it has moved; otherwise it stays with what is left, and false is
			// returned.
			boolean moved = true;
			for (File file : files) {
				if (file.isFile()) {
					// The move call comes before "&& moved" so every entry is still attempted
					// after an earlier failure.
					moved = DzFile.move(file.getAbsolutePath(), tarPath + file.getName()) && moved;
				} else if (file.isDirectory()) {
					moved = move(file.getAbsolutePath(), tarPath + file.getName()) && moved;
				}
			}
			// 删除源文件夹
			if (moved) delete(srcPath);
			return moved;
		}
		return false;
	}

	/**
	 * 获取目录下面的文件
	 *
	 * @return 文件列表
	 */
	public static File[] listFiles(String path) {
		return listFiles(path, true);
	}

	/**
	 * 获取目录下面的文件列表
	 *
	 * @param path         目录名称
	 * @param orderByPrint 是否排序
	 * @return 文件列表
	 */
	public static File[] listFiles(String path, boolean orderByPrint) {
		try {
			File[] files = new File(path).listFiles();
			if (orderByPrint) {
				files = DzFile.dosort(files);
			}
			// A null listing (missing path or not a directory) becomes an empty array, so callers
			// only need to check the length.
			return files != null ? files : new File[0];
		} catch (Throwable e) {
			return new File[0];
		}
	}
}
