/*
 * Holds an encoder's output: the format used, the requested size, the minimum size the code needs
 * and the scaled bit matrix. The matrix is null when the requested size was too small.
 */
package com.syrovia.barcode.encode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

public class EncodeResult
{
    public final BarcodeFormat format;
    public final int reqWidth;
    public final int reqHeight;
    /**
     * For QR results this includes the quiet zone on both sides; for 1D results it is the bar
     * module count.
     */
    public final int minWidth;
    public final int minHeight;
    public final BitMatrix matrix;
    
    public EncodeResult(BarcodeFormat format, int reqWidth, int reqHeight, int minWidth, int minHeight, BitMatrix matrix)
    {
        this.format = format;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.matrix = matrix;
    }
}
