/*
 * Android bitmap helpers: rotating by quarter turns, fitting a size into a target while keeping
 * its aspect ratio, loading a file with growing subsampling when memory runs out, saving in a
 * format chosen by the file extension, converting to another Bitmap.Config with optional resizing,
 * and reducing a colour to a gray level. Direction links each quarter turn to its angle in
 * degrees, which rotateBitmap passes to a Matrix. Most methods answer null input or an
 * OutOfMemoryError with null instead of throwing, and adjustBitmap may return the input itself
 * when nothing needs changing.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap公用类
 */
public abstract class DzBitmap {

    public static enum Direction implements DzEnum.ValueEnum {
        Normal(0), Right90(90), Rotate180(180), Left90(270);

        /**
         * Rotation in degrees, returned by value() and used directly as the Matrix angle.
         */
        private final int mValue;

        private Direction(int value) {
            mValue = value;
        }

        @Override
        public int value() {
            return mValue;
        }

        /**
         * Accepts degrees or a quarter-turn count from 1 to 3; negatives wrap, so -90 becomes 270
         * (Left90) and 450 becomes 90 (Right90).
         */
        public static Direction valueOf(int degree) {
            if (degree < 0) {
                degree = 360 - (-degree) % 360;
            } else {
                degree %= 360;
            }

            switch (degree) {
                default:
                    break;
                case 1:
                case 90:
                    return Right90;
                case 2:
                case 180:
                    return Rotate180;
                case 3:
                case 270:
                    return Left90;
            }

            // Any other angle, such as 45, falls back to Normal.
            return Normal;
        }
    }

    /**
     * 旋转图片
     *
     * @param bmp 待处理的图片
     * @param dir 旋转的角度，目前支持旋转 0、90、180、270度
     * @return 旋转后得到的新图片，如果这个时候出现OOM异常时，直接返回空
     */
    public static final Bitmap rotateBitmap(Bitmap bmp, Direction dir) {
        if (bmp == null) return null;
        Matrix m = new Matrix();
        // Rotation is about the centre with filtering on; createBitmap sizes the result to the
        // rotated bounds, so 90 and 270 swap width and height.
        m.setRotate(dir.value(), (float) bmp.getWidth() / 2,
                (float) bmp.getHeight() / 2);
        try {
            return Bitmap.createBitmap(
                    bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * 计算一个矩形尺寸按照某个目标矩形尺寸进行等比缩放后的新矩形尺寸
     *
     * @param size   待计算的尺寸
     * @param target 目标尺寸
     */
    public static Point getSameRateSize(Point size, Point target) {
        // Cross-multiplying compares aspect ratios without dividing: fitting 400x300 into 200x200
        // gives 400*200 > 300*200, so the width fills 200 and the height becomes 300*200/400 =
        // 150.
        if (size.x * target.y > size.y * target.x)
            return new Point(target.x, size.y * target.x / size.x);
        else
            return new Point(size.x * target.y / size.y, target.y);
    }

    /**
     * 加载指定的图片文件，内存不足时逐步增大采样比例重试
     *
     * @param fname 待加载的图片所在的路径、文件名
     * @return 加载成功返回对应的位图，加载失败返回空
     */
    public static Bitmap loadFile(String fname) {
        if (!DzFile.exists(fname)) return null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A 4096-byte scratch buffer for the decoder.
        opts.inTempStorage = new byte[16384 >> 2];
        int scale = 1;
        while (true) {
            try {
                // Each OutOfMemoryError raises inSampleSize by one before the next attempt, while
                // any other exception ends with null.
                opts.inSampleSize = scale;
                return BitmapFactory.decodeFile(fname, opts);
            } catch (OutOfMemoryError e) {
                scale++;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
    }

    /**
     * 保存bitmap到文件，文件名的后缀名决定采用何种格式保存
     *
     * @param bmp   待保存的位图
     * @param fname 保存到的文件及路径
     * @return 保存成功返回true，失败返回false
     */
    @SuppressLint("NewApi")
    public static boolean saveFile(Bitmap bmp, String fname) {
        if (bmp == null || TextUtils.isEmpty(fname)) return false;

        Bitmap.CompressFormat fmt = Bitmap.CompressFormat.JPEG;
        int quality = 95;

        String pn = DzFile.getExtName(fname);
        // With no extension the file is saved as JPEG and .jpg is added to the path; unrecognised
        // extensions keep JPEG under the given name.
        if (TextUtils.isEmpty(pn)) {
            fname += ".jpg";
        } else if (pn.equalsIgnoreCase(".jpg")
                || pn.equalsIgnoreCase(".jpeg")) {
            fmt = Bitmap.CompressFormat.JPEG;
        } else if (pn.equalsIgnoreCase(".png")) {
            fmt = Bitmap.CompressFormat.PNG;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && pn.equalsIgnoreCase(".webp")) {
            fmt = Bitmap.CompressFormat.WEBP;
        }

        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(new File(fname));
            return bmp.compress(fmt, quality, fout);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * 将已有的图片转换为指定的格式。
     *
     * @param bmp    待转换的图片
     * @param config 目标格式
     */
    public static final Bitmap adjustBitmap(Bitmap bmp, Bitmap.Config config) {
        if (bmp == null) return null;
        // A matching config returns the input itself, so the caller may get back the same object
        // it passed in.
        if (bmp.getConfig() == config) return bmp;
        try {
            Bitmap ret = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), config);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setDither(false);
            paint.setFilterBitmap(true);
            Canvas canvas = new Canvas(ret);
            // Drawing the source onto a new blank bitmap converts its pixels into the target
            // config.
            canvas.drawBitmap(bmp, 0, 0, paint);
            return ret;
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }

        return null;
    }


    /**
     * 将已有的图片转换为指定的格式，并按照指定的大小绘制出来。
     *
     * @param bmp    (输入)
     * @param width  (输入)
     * @param height (输入)
     * @param config (输入)
     */
    public static final Bitmap adjustBitmap(
            Bitmap bmp, int width, int height, Bitmap.Config config) {
        if (bmp == null) return null;
        // A non-positive width or height keeps the source size in that direction, so only the
        // config may change.
        if (width <= 0) width = bmp.getWidth();
        if (height <= 0) height = bmp.getHeight();
        if (width == bmp.getWidth()
                && height == bmp.getHeight()
                && bmp.getConfig() == config) return bmp;
        try {
            Bitmap ret = Bitmap.createBitmap(width, height, config);
            Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            Rect target = new Rect(0, 0, width, height);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setDither(false);
            paint.setFilterBitmap(true);
            Canvas canvas = new Canvas(ret);
            // Drawing the whole source rectangle into the target rectangle scales it to width by
            // height.
            canvas.drawBitmap(bmp, src, target, paint);
            return ret;
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * 将已有的图片旋转指定的角度后，再转换为指定的格式。
     *
     * @param bmp    待处理的图片
     * @param dir    旋转的角度
     * @param config 目标格式
     */
    public static final Bitmap adjustBitmap(
            Bitmap bmp, Direction dir, Bitmap.Config config) {
        Bitmap tmp = rotateBitmap(bmp, dir);
        Bitmap ret = adjustBitmap(tmp, config);
        // The rotated intermediate is recycled only when it is neither the caller's bitmap nor the
        // returned one, which is the case when adjustBitmap made a new copy.
        if (tmp != null && tmp != bmp && tmp != ret) {
            tmp.recycle();
            tmp = null;
        }
        return ret;
    }

    /**
     * @param color ARGB颜色值，完全透明时视为白色
     * @return [0, 255], 0 means black
     */
    public static int toGray(int color) {
        int alpha = Color.alpha(color);
        // A fully transparent pixel counts as white, 255.
        if (alpha == 0) return 0xFF;

        return toGray(Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * @param r [0, 255]
     * @param g [0, 255]
     * @param b [0, 255]
     * @return [0, 255], 0 means black
     */
    public static int toGray(int r, int g, int b) {
        // The three weights add up to exactly 65536, so white gives 255*65536 >> 16 = 255 and
        // black gives 0.
        int gray = r * 19661 + g * 38666 + b * 7209;    // 65536*0.3 65536*0.59 65536*0.11
        return ((gray >> 16) & 0xFF);
    }
}
