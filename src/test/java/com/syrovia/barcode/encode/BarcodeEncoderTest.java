/*
 * Encodes text with the QR and one-dimensional encoders, draws each resulting BitMatrix as pixels
 * and decodes it with ZXing readers to check that the text comes back. It also checks the reported
 * format, including a fallback format, and that a box too small for the code yields no matrix.
 */
package com.syrovia.barcode.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.MultiFormatOneDReader;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import org.junit.Test;

public class BarcodeEncoderTest {
    /** Draws the matrix with a white margin, repeating a one-row matrix to the given height. */
    static String read(Reader reader, BitMatrix matrix, int rows) throws Exception {
        int margin = 20;
        // QR tests pass 0 rows, so the matrix's own height is used; one-dimensional tests pass 40,
        // so their single row becomes a band tall enough to scan.
        int h = Math.max(rows, matrix.getHeight());
        int w = matrix.getWidth() + 2 * margin;
        int[] pixels = new int[w * (h + 2 * margin)];
        for (int y = 0; y < h + 2 * margin; y++) {
            for (int x = 0; x < w; x++) {
                // A one-row matrix is always read at row 0, so every drawn row repeats it.
                int mx = x - margin, my = matrix.getHeight() == 1 ? 0 : y - margin;
                boolean in = mx >= 0 && mx < matrix.getWidth() && y >= margin && y < h + margin;
                // Set bits become opaque black, and everything else becomes opaque white,
                // including the 20-pixel margin on every side.
                pixels[y * w + x] = in && matrix.get(mx, my) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        LuminanceSource source = new RGBLuminanceSource(w, h + 2 * margin, pixels);
        return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void qrCodeReadsBack() throws Exception {
        EncodeResult result = new QRCodeEncoder(ErrorCorrectionLevel.H, 2).encode("标签 label 42", 200, 200);
        assertEquals(BarcodeFormat.QR_CODE, result.format);
        assertEquals("标签 label 42", read(new QRCodeReader(), result.matrix, 0));
        // Ten by ten is expected to be too small for the symbol, giving a null matrix and a square
        // reported minimum size.
        EncodeResult small = new QRCodeEncoder().encode("too big for its box", 10, 10);
        assertNull(small.matrix);
        assertEquals(small.minWidth, small.minHeight);
    }

    @Test
    public void oneDimensionalCodesReadBack() throws Exception {
        EncodeResult code39 = new Barcode1DEncoder(BarcodeFormat.CODE_39).encode("LABEL-39", 400, 80);
        assertEquals("LABEL-39", read(new MultiFormatOneDReader(null), code39.matrix, 40));
        // Eight digits are not EAN-13 content, so the test expects the encoder to switch to ITF
        // and still encode them.
        EncodeResult fallback = new Barcode1DEncoder(BarcodeFormat.EAN_13).encode("12345678", 400, 80);
        assertEquals(BarcodeFormat.ITF, fallback.format);
        assertEquals("12345678", read(new MultiFormatOneDReader(null), fallback.matrix, 40));
        EncodeResult text = new Barcode1DEncoder().encode("text", 300, 80);
        assertEquals(BarcodeFormat.CODE_128, text.format);
        assertNotNull(text.matrix);
        assertEquals("text", read(new MultiFormatOneDReader(null), text.matrix, 40));
        assertNull(new Barcode1DEncoder().encode("text", 10, 80).matrix);
    }
}
