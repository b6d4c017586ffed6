/*
 * Composes labels through LPAPI without a printer and inspects the rendered pages pixel by pixel:
 * dark finds the bounding box of the ink, isDark classifies a single dot, and read decodes
 * barcodes with ZXing. Each test draws on the page that startLabel opened, and page() ends it and
 * returns it, so a test must call startPage again before drawing more. Expected rectangles are
 * millimetres times 8, for example 10 mm becomes 80 dots.
 */
package com.syrovia.lpapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.MultiFormatOneDReader;
import com.google.zxing.pdf417.PDF417Reader;
import com.google.zxing.qrcode.QRCodeReader;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzBitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Composing labels through LPAPI: 50 x 30 mm at the default 203 dpi, 8 dots a millimetre. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelDrawingTest {
    private LPAPI api;

    @Before
    public void startLabel() {
        // No callback is needed, because nothing is sent to a printer.
        api = LPAPI.Factory.createInstance((LPAPI.Callback) null);
        assertTrue(api.startJob(50, 30, 0));
        assertTrue(api.startPage());
    }

    /**
     * Ends the current page and returns the newest page of the job, so callers must start a new
     * page before drawing again.
     */
    private Bitmap page() {
        api.endPage();
        List<Bitmap> pages = api.getJobPages();
        return pages.get(pages.size() - 1);
    }

    /** The bounds of the dark dots, or an empty Rect. */
    static Rect dark(Bitmap page) {
        // Starts inverted, with left and top at the maximum and right and bottom at 0, so the
        // first dark dot sets all four edges; right and bottom are exclusive, so one dark dot at
        // (3, 4) gives Rect(3, 4, 4, 5).
        Rect r = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
        for (int y = 0; y < page.getHeight(); y++)
            for (int x = 0; x < page.getWidth(); x++)
                if (isDark(page.getPixel(x, y))) r.set(Math.min(r.left, x), Math.min(r.top, y),
                        Math.max(r.right, x + 1), Math.max(r.bottom, y + 1));
        // With no dark dots the rectangle stays inverted and counts as empty, and an all-zero Rect
        // is returned instead.
        return r.isEmpty() ? new Rect() : r;
    }

    static boolean isDark(int color) {
        // Only the red channel is tested, which suffices for the greys used here; 0x80 (128)
        // counts as light.
        return Color.red(color) < 128;
    }

    static String read(Reader reader, Bitmap page) throws Exception {
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(page.getWidth(), page.getHeight(), pixels);
        // HybridBinarizer turns the ARGB dots into black and white for the reader; ZXing's decode
        // throws when it finds no code.
        return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void eachPageIsTheLabelSizeInDots() {
        // Calling startJob again while startLabel's job and page are open starts over, so
        // getJobPages holds only the two pages made here.
        assertTrue(api.startJob(50, 30, 0));
        for (int i = 0; i < 2; i++) {
            assertTrue(api.startPage());
            api.endPage();
        }
        List<Bitmap> pages = api.getJobPages();
        assertEquals(2, pages.size());
        // 50 mm at 203 dpi is 399.6 dots and 30 mm is 239.8, so a tolerance of 1 allows for
        // rounding.
        assertEquals(400, pages.get(0).getWidth(), 1);
        assertEquals(240, pages.get(1).getHeight(), 1);
        assertTrue(dark(pages.get(0)).isEmpty());
    }

    @Test
    public void drawsNothingOutsideAPage() {
        api.endJob();
        // After endJob there is no open page, so drawing fails.
        assertFalse(api.drawText("late", 1, 1, 20, 5, 3, 0));
        assertFalse(api.fillRectangle(1, 1, 5, 5));
        api.abortJob();
        // After abortJob there is no job, so startPage fails, and a zero width is rejected.
        assertFalse(api.startPage());
        assertFalse(api.startJob(0, 30, 0));
    }

    @Test
    public void textStaysInItsBoxAtTheFontHeight() {
        assertTrue(api.drawText("Hg label", 10, 5, 30, 10, 4, 0));
        Rect box = dark(page());
        // The 10, 5, 30, 10 mm box is dots 80 to 320 across and 40 to 120 down; a 4 mm font is 32
        // dots, and the ink from the top of H to the foot of g must be within 6 dots of that.
        assertTrue(box.toString(), new Rect(80, 40, 320, 120).contains(box));
        assertEquals(32, box.height(), 6);
        assertTrue(api.startPage());
        assertTrue(api.drawRichText("<b>Hg</b> rich", 10, 5, 30, 10, 4, 0));
        assertTrue(new Rect(80, 40, 320, 120).contains(dark(page())));
    }

    @Test
    public void codesReadBackToTheirText() throws Exception {
        assertTrue(api.draw1DBarcode("LPAPI-128", IAtBitmap.BarcodeType1D.CODE128, 5, 5, 40, 15, 3));
        assertEquals("LPAPI-128", read(new MultiFormatOneDReader(null), page()));
        assertTrue(api.startPage());
        assertTrue(api.draw1DBarcode("CODE39", IAtBitmap.BarcodeType1D.CODE39, 5, 5, 40, 15, 0));
        assertEquals("CODE39", read(new MultiFormatOneDReader(null), page()));
        assertTrue(api.startPage());
        assertTrue(api.draw2DQRCode("https://label.test/42", 15, 5, 20));
        Bitmap qr = page();
        assertEquals("https://label.test/42", read(new QRCodeReader(), qr));
        // A 20 mm QR code at (15, 5) mm must fit in dots 120 to 280 across and 40 to 200 down.
        assertTrue(new Rect(120, 40, 280, 200).contains(dark(qr)));
        assertTrue(api.startPage());
        assertTrue(api.draw2DPdf417("PDF417 label", 5, 5, 40, 15));
        assertEquals("PDF417 label", read(new PDF417Reader(), page()));
        assertTrue(api.startPage());
        // 2 mm is only 16 dots, too narrow for this text in CODE128, so the draw fails.
        assertFalse(api.draw1DBarcode("too long for a narrow box", IAtBitmap.BarcodeType1D.CODE128, 5, 5, 2, 15, 0));
    }

    @Test
    public void outlinesLeaveTheInsideWhiteAndFillsDoNot() {
        assertTrue(api.drawRectangle(5, 5, 10, 10, 0.5));
        assertTrue(api.drawEllipse(20, 5, 10, 10, 0.5));
        assertTrue(api.drawRoundRectangle(35, 5, 10, 10, 2, 2, 0.5));
        assertTrue(api.fillCircle(5, 18, 5));
        assertTrue(api.drawLine(20, 20, 40, 20, 0.5));
        assertTrue(api.drawDashLine2(20, 25, 40, 25, 0.5, 1, 1));
        assertTrue(api.drawDashLine(20, 28, 40, 28, 0.5, new double[] { 1, 1, 2, 9 }, 2));
        Bitmap page = page();
        // The dashed lines at 25 and 28 mm lie on dot rows 200 and 224. With 1 mm on and 1 mm off
        // from x 160, dots 160 to 167 are ink, 168 to 175 are a gap and 176 to 183 are ink, so 164
        // and 180 are dark and 172 is white.
        for (int y : new int[] { 200, 224 }) {
            assertTrue(isDark(page.getPixel(164, y)));
            assertFalse(isDark(page.getPixel(172, y)));
            assertTrue(isDark(page.getPixel(180, y)));
        }
        // The rectangle, the ellipse and the rounded rectangle start at 5, 20 and 35 mm, that is
        // dot 40, 160 and 280. For each, the top edge (y 41) and the left edge (x left + 1) hold
        // ink, and the centre (left + 40, 80) stays white.
        for (int left : new int[] { 40, 160, 280 }) {
            assertTrue(isDark(page.getPixel(left + 40, 41)));
            assertTrue(isDark(page.getPixel(left + 1, 80)));
            assertFalse(isDark(page.getPixel(left + 40, 80)));
        }
        assertTrue(isDark(page.getPixel(80, 184)));
        // The solid line at 20 mm covers row 161, and row 170 lies in the white between it and the
        // dashed line at row 200.
        assertTrue(isDark(page.getPixel(240, 161)));
        assertFalse(isDark(page.getPixel(240, 170)));
    }

    @Test
    public void imagesShowWhereTheyArePlaced() throws Exception {
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // DKGRAY has a red channel below 128, so the whole image counts as dark.
        image.eraseColor(Color.DKGRAY);
        String file = DzApplication.getContext().getFilesDir() + "/image.png";
        assertTrue(DzBitmap.saveFile(image, file));
        assertTrue(api.drawImage(file, 5, 5, 10, 5));
        // The image is scaled to fill the 10 x 5 mm box at (5, 5) mm, which is dots 40 to 120 and
        // 40 to 80.
        assertEquals(new Rect(40, 40, 120, 80), dark(page()));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        assertTrue(api.startPage());
        assertTrue(api.drawBitmapStreamWithActualSize(new ByteArrayInputStream(png.toByteArray()), 20, 10));
        // At actual size the 40 x 20 pixel image keeps its pixel size, so placed at (20, 10) mm,
        // that is dots (160, 80), it ends at (200, 100).
        assertEquals(new Rect(160, 80, 200, 100), dark(page()));
        assertTrue(api.startPage());
        assertFalse(api.drawImage(file + ".missing", 5, 5, 10, 5));
    }

    @Test
    public void thresholdDecidesWhichGreysPrint() {
        Bitmap grey = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(0x80, 0x80, 0x80));
        // Grey 0x80 is below the 0x90 threshold and prints, filling the 1 x 1 mm box at (1, 1) mm,
        // dots 8 to 16; at 0x70 it is above the threshold and leaves no ink.
        assertTrue(api.drawBitmapWithThreshold(grey, 1, 1, 1, 1, 0x90));
        assertTrue(api.drawBitmapWithThreshold(grey, 10, 1, 1, 1, 0x70));
        Bitmap page = page();
        assertEquals(new Rect(8, 8, 16, 16), dark(page));
    }

    @Test
    public void orientationTurnsItemsAndAlignmentPlacesThem() {
        api.setItemOrientation(90);
        assertTrue(api.drawText("TURNED", 5, 5, 10, 40, 3, 0));
        Rect turned = dark(page());
        // Turned 90 degrees, the text runs down its 10 x 40 mm box, so the ink is more than twice
        // as tall as it is wide; the box is cut at the label's 240-dot bottom.
        assertTrue(turned.toString(), turned.height() > 2 * turned.width());
        assertTrue(new Rect(40, 40, 120, 240).contains(turned));

        assertTrue(api.startPage());
        api.setItemOrientation(0);
        api.setItemHorizontalAlignment(IAtBitmap.ItemAlignment.RIGHT);
        api.setItemVerticalAlignment(IAtBitmap.ItemAlignment.BOTTOM);
        assertTrue(api.drawText("R", 0, 0, 50, 30, 4, 0));
        Rect right = dark(page());
        // Aligned right and bottom in a box covering the whole 400 x 240 dot label, the ink ends
        // past dot 390 across and dot 225 down.
        assertTrue(right.toString(), right.right > 390 && right.bottom > 225);
    }

    @Test
    public void pixelUnitsAndPenAlignmentRule() {
        IAtBitmap bitmap = IAtBitmap.Factory.createInstance(null);
        // With the unit set to PIXEL, sizes are in dots, so the page is exactly 100 dots wide, and
        // a result of 0 means success.
        assertEquals(0, bitmap.startJob(100, 50, 0, 300, 300, "dots", IAtBitmap.LabelScaleUnit.PIXEL));
        bitmap.startPage();
        bitmap.setItemPenAlignment(IAtBitmap.PenAlignment.INSET);
        // INSET keeps the 4-dot pen inside the rectangle, so the ink reaches exactly the page
        // edges without being clipped, and dot (5, 5), inside the stroke, stays white.
        assertEquals(0, bitmap.drawRectangle(0, 0, 100, 50, 4));
        bitmap.endJob();
        Bitmap page = bitmap.getJobPages().get(0);
        assertEquals(100, page.getWidth());
        assertEquals(new Rect(0, 0, 100, 50), dark(page));
        assertFalse(isDark(page.getPixel(5, 5)));
        // An orientation of 45 degrees and a unit code of 7 are both rejected with PARAM_ERROR.
        assertEquals(IAtBitmap.ResultCode.PARAM_ERROR, bitmap.setItemOrientation(45));
        assertEquals(IAtBitmap.ResultCode.PARAM_ERROR, bitmap.startJob(100, 50, 0, 300, 300, null, 7));
    }
}
