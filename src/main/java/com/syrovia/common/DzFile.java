/*
 * File-path helpers and file operations, all static. Path strings are split on File.separatorChar:
 * getFilePath, getFileName and getExtName cut a name into folder, name and extension, and
 * compFileName rebuilds it from them. delete, move and copy report failure as false and log the
 * exception through the shared DzLog rather than throwing. move tries a rename first and falls
 * back to copy followed by delete, so copy is its second step.
 */
package com.syrovia.common;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * 文件操作公用类
 */
public abstract class DzFile {

	/**
	 * Shared log under the "DzCommon" tag, used by every failing delete, move and copy.
	 */
	public static final DzLog Log = DzLog.getLog("DzCommon");

	/**
	 * The path with exactly one trailing separator; null and empty are returned unchanged.
	 */
	public static String getSafePath(String path) {
		if (TextUtils.isEmpty(path)) return path;
		// Strips every trailing separator but keeps a lone root, so "/data//" becomes "/data" and
		// then "/data/", while "/" stays "/".
		while (path.endsWith(File.separator) && path.length() > 1) {
			path = path.substring(0, path.length() - 1);
		}
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	/**
	 * Only a regular file counts; a directory at the path counts as absent.
	 */
	public static boolean exists(String fileName) {
		if (TextUtils.isEmpty(fileName)) return false;
		File file = new File(fileName);
		return file.exists() && file.isFile();
	}

	public static boolean delete(String fileName) {
		if (TextUtils.isEmpty(fileName)) return false;
		return delete(new File(fileName));
	}

	public static boolean delete(File file) {
		return delete(file, false);
	}

	/**
	 * 删除文件或目录；bSubDir为true时先清空目录中的文件和子目录。
	 */
	public static boolean delete(File file, boolean bSubDir) {
		if (file == null || !file.exists()) return false;
		try {
			// Without bSubDir a non-empty directory is not emptied, and File.delete on it returns
			// false.
			if (file.isDirectory() && bSubDir) {
				File[] files = file.listFiles();
				if (files != null) {
					// The children's results are ignored; the return value rests only on deleting
					// this file or directory itself.
					for (File f : files) delete(f, true);
				}
			}
			return file.delete();
		} catch (Throwable e) {
			Log.e("", "DzFile.delete(%s) failed for %s", file.getPath(), e.toString());
			return false;
		}
	}

	/**
	 * Turns a wildcard such as "*.tmp" or "a?.txt" into a pattern that must match a whole name,
	 * ignoring case; every other character stands for itself.
	 */
	public static Pattern getPattern(String expression) {
		if (expression == null) expression = "";
		StringBuilder regex = new StringBuilder();
		// The zero-width lookbehind and lookahead split around each wildcard and keep it, so
		// "a*.txt" gives "a", "*", ".txt" and the pattern \Qa\E.*\Q.txt\E.
		for (String part : expression.split("((?<=[*?])|(?=[*?]))")) {
			if (part.equals("*")) {
				regex.append(".*");
			} else if (part.equals("?")) {
				regex.append('.');
			} else if (part.length() > 0) {
				regex.append(Pattern.quote(part));
			}
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
	}

	/**
	 * The extension of the name part with its dot, such as ".png"; "" when there is none.
	 */
	public static String getExtName(String fileName) {
		String name = getFileName(fileName);
		if (name == null) return "";
		// Only the last dot counts: "a.b.png" gives ".png", and a name such as ".cfg" gives the
		// whole name.
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot);
	}

	/**
	 * The folder part with its trailing separator, "" when there is none.
	 */
	public static String getFilePath(String fileName) {
		if (fileName == null) return "";
		int sep = fileName.lastIndexOf(File.separatorChar);
		return sep < 0 ? "" : fileName.substring(0, sep + 1);
	}

	/**
	 * The name part after the last separator.
	 */
	public static String getFileName(String fileName) {
		if (fileName == null) return null;
		// With no separator lastIndexOf gives -1, so the substring starts at 0 and the whole
		// string is the name.
		return fileName.substring(fileName.lastIndexOf(File.separatorChar) + 1);
	}

	/**
	 * Replaces the name (without extension) and the extension (with its dot) of fileName; a null
	 * part keeps the one that fileName has.
	 */
	public static String compFileName(String fileName, String name, String ext) {
		String oldName = getFileName(fileName);
		String oldExt = getExtName(fileName);
		// Example: compFileName("/d/a.txt", null, ".png") keeps the name "a" ("a.txt" less ".txt")
		// and gives "/d/a.png".
		if (name == null) name = oldName.substring(0, oldName.length() - oldExt.length());
		if (ext == null) ext = oldExt;
		return getFilePath(fileName) + name + ext;
	}

	/**
	 * 移动文件；改名失败时复制后删除源文件。
	 */
	public static boolean move(String srcName, String tarName) {
		if (!exists(srcName) || TextUtils.isEmpty(tarName)) return false;
		File src = new File(srcName);
		File tar = new File(tarName);
		// An existing target is removed first so that the rename or the copy replaces it.
		if (tar.exists()) tar.delete();
		// A rename can fail, for example across file systems; the copy-and-delete path below then
		// takes over.
		if (src.renameTo(tar)) return true;
		try {
			InputStream is = new java.io.FileInputStream(src);
			try {
				// If the copy fails the source is kept and false is returned; the finally block
				// closes the input either way.
				if (!copy(is, tarName)) return false;
			} finally {
				is.close();
			}
			// The source is deleted only after a full copy, and its deletion decides the result.
			return src.delete();
		} catch (Throwable e) {
			Log.e("", "DzFile.move(%s, %s) failed for %s", srcName, tarName, e.toString());
			return false;
		}
	}

	/**
	 * 将流复制到文件，必要时创建上级目录。流不会被关闭。
	 */
	public static boolean copy(InputStream is, String tarName) {
		if (is == null || TextUtils.isEmpty(tarName)) return false;
		DzDirectory.create(getFilePath(tarName));
		OutputStream os = null;
		try {
			os = new FileOutputStream(tarName);
			byte[] buffer = new byte[4096];
			int len;
			// Copies in 4096-byte chunks until read reports the end of the stream.
			while ((len = is.read(buffer)) > 0) {
				os.write(buffer, 0, len);
			}
			return true;
		} catch (Throwable e) {
			Log.e("", "DzFile.copy(%s) failed for %s", tarName, e.toString());
			return false;
		} finally {
			// The output is closed on every path; the input stream belongs to the caller and stays
			// open.
			if (os != null) {
				try {
					os.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sorts by name, ignoring case; null is returned unchanged.
	 */
	public static File[] dosort(File[] files) {
		if (files == null) return null;
		// Sorts the given array in place and returns that same array.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return f1.getName().compareToIgnoreCase(f2.getName());
			}
		});
		return files;
	}
}
