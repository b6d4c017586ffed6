/*
 * Copies files bundled in the app's assets onto private storage so they can be opened by path, and
 * lists asset names that match a wildcard pattern. Calls without a Context fall back to the
 * application context from DzApplication and return null when none is available. Each asset is
 * copied once: later calls find the existing file and return its path directly.
 */
package com.syrovia.common;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * App相关的资源处理函数
 */
public abstract class DzAssets {
    public static final DzLog Log = DzLog.getLog("DzCommon");

    /**
     * 共享字体的clone模式，文件复制到fonts目录下
     */
    public static final int MODE_SHAREDFONTS = 5601;

    public static String getClonedFile(String assetName) {
        return getClonedFile(null, assetName, 0);
    }

    public static String getClonedFile(Context context, String assetName) {
        return getClonedFile(context, assetName, 0);
    }

    /**
     * 不指定Context来调用
     */
    public static String getClonedFile(String assetName, int mode) {
        return getClonedFile(null, assetName, mode);
    }

    public static String getClonedFile(Context context, String assetName, int mode) {
        if (TextUtils.isEmpty(assetName)) return null;
        if (context == null) {
            context = DzApplication.getContext();
            if (context == null) return null;
        }

        String dirName;
        // Mode 0 uses the assets directory with private access, MODE_SHAREDFONTS uses fonts and is
        // swapped for Context.MODE_WORLD_READABLE before getDir, and any other value uses
        // assets_pub and goes to getDir unchanged as its mode.
        switch (mode) {
            case 0:
                dirName = "assets";
                break;
            case MODE_SHAREDFONTS:
                dirName = "fonts";
                mode = Context.MODE_WORLD_READABLE;
                break;
            default:
                dirName = "assets_pub";
                break;
        }

        synchronized (DzAssets.class) {
            dirName = context.getDir(dirName, mode).getAbsolutePath();
        }
        dirName = DzDirectory.safePath(dirName) + assetName;
        // An existing file is taken as a finished copy and reused.
        if (DzFile.exists(dirName)) return dirName;

        // Data goes to a .tmp name first and is renamed only after a full copy, so a failed copy
        // never leaves a partial file under the name checked above.
        String tmpName = dirName + ".tmp";
        InputStream ais = null;
        try {
            ais = context.getAssets().open(assetName);
            if (!DzFile.copy(ais, tmpName)) {
                DzFile.delete(tmpName);
                return null;
            }

            File f = new File(tmpName);
            f.renameTo(new File(dirName));
            return dirName;
        } catch (IOException e) {
            Log.w("", "DzAssets.getClonedFile(%s) failed for %s", assetName, e.toString());
            // The partial temp file is removed before returning null.
            DzFile.delete(tmpName);
            return null;
        } finally {
            if (ais != null) {
                try {
                    ais.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static ArrayList<String> getFiles(String pattern) {
        Context context = DzApplication.getContext();
        if (context == null) return null;
        if (pattern == null) pattern = "";

        // The pattern splits into an asset directory and a file-name pattern, and an empty name
        // becomes * so the whole directory is listed.
        String path = DzFile.getFilePath(pattern);
        String name = DzFile.getFileName(pattern);
        if (TextUtils.isEmpty(name)) name = "*";
        Pattern namePattern = DzFile.getPattern(name);

        try {
            ArrayList<String> list = new ArrayList<String>();
            String[] files = context.getAssets().list(path);
            // An empty directory gives an empty list, while null is kept for a missing context or
            // a failure.
            if (files == null || files.length <= 0) return list;

            for (String file : files) {
                if (namePattern.matcher(file).matches()) {
                    // Matches are returned with the directory part of the pattern in front of the
                    // name.
                    list.add(path + file);
                }
            }
            return list;
        } catch (Throwable e) {
            Log.w("", "DzAssets.getFiles(%s) failed for %s", pattern, e.toString());
            return null;
        }
    }
}
