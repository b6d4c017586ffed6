/*
 * Checks DzBitmap rotation, aspect-fit sizing and config conversion, and the grey and one-bit dot
 * conversions of DzBitmap, DzDrawable and DzColor, on small hand-drawn bitmaps.
 */
package com.syrovia.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Bitmaps: turning, sizing, converting and reading them as dots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapHelpersTest {
    @Test
    public void turnsAndSizesBitmaps() {
        Bitmap bmp = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        bmp.setPixel(0, 0, Color.BLACK);
        Bitmap turned = DzBitmap.rotateBitmap(bmp, DzBitmap.Direction.valueOf(90));
        assertEquals(2, turned.getWidth());
        assertEquals(4, turned.getHeight());
        // The black top-left pixel of the 4x2 image ends up at (1,0) of the 2x4 result, so 90
        // turns clockwise.
        assertEquals(Color.BLACK, turned.getPixel(1, 0));
        assertEquals(DzBitmap.Direction.Left90, DzBitmap.Direction.valueOf(-90));
        assertEquals(DzBitmap.Direction.Rotate180, DzBitmap.Direction.valueOf(2));
        // An angle that is not a quarter turn, such as 45, falls back to Normal.
        assertEquals(DzBitmap.Direction.Normal, DzBitmap.Direction.valueOf(45));
        // Fitting 400x200 into 100x100 keeps its 2:1 ratio, so the width limit wins and gives
        // 100x50.
        assertEquals(new Point(100, 50), DzBitmap.getSameRateSize(new Point(400, 200), new Point(100, 100)));
        assertEquals(new Point(50, 100), DzBitmap.getSameRateSize(new Point(200, 400), new Point(100, 100)));

        assertSame(bmp, DzBitmap.adjustBitmap(bmp, Bitmap.Config.ARGB_8888));
        // A zero height keeps the source's 2 rows while the width becomes 8.
        Bitmap rgb = DzBitmap.adjustBitmap(bmp, 8, 0, Bitmap.Config.RGB_565);
        assertNotSame(bmp, rgb);
        assertEquals(8, rgb.getWidth());
        assertEquals(2, rgb.getHeight());
        assertEquals(Bitmap.Config.RGB_565, DzBitmap.adjustBitmap(bmp, DzBitmap.Direction.Right90, Bitmap.Config.RGB_565).getConfig());
    }

    @Test
    public void greysAndDots() {
        // Transparent counts as white, 255.
        assertEquals(255, DzBitmap.toGray(Color.TRANSPARENT));
        assertEquals(76, DzBitmap.toGray(Color.RED));
        assertEquals(76, DzDrawable.toGray(Color.RED));
        assertEquals(255, DzColor.gray(Color.WHITE));
        assertEquals(182, DzColor.gray(Color.GREEN));
        Bitmap bmp = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        bmp.setPixel(9, 0, Color.rgb(0xC0, 0xC0, 0xC0));
        bmp.setPixel(0, 1, Color.BLACK);
        bmp.setPixel(1, 1, Color.rgb(0xC1, 0xC1, 0xC1));
        List<byte[]> rows = DzDrawable.toListData(bmp);
        // Each 10-pixel row packs into 2 bytes, with the leftmost pixel in the top bit. Pixel 9 of
        // row 0 gives 0x40, and 0xC0 grey counts as a dot while the 0xC1 pixel in row 1 does not.
        assertArrayEquals(new byte[] { 0, 0x40 }, rows.get(0));
        assertArrayEquals(new byte[] { (byte) 0x80, 0 }, rows.get(1));
        // toArrayData packs all 20 pixels as one bit stream. Row 1 pixel 0 lands at bit 10, next
        // to bit 9, which makes 0x60, and the stream is padded to 3 bytes.
        assertArrayEquals(new byte[] { 0, 0x60, 0 }, DzDrawable.toArrayData(bmp));
    }
}
