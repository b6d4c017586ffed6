/*
 * Encodes a string as a QR code with ZXing and scales its module grid by one whole-number factor
 * into a BitMatrix. A white border of quietZone modules is added on every side. When the requested
 * size cannot hold the code plus border, a result with a null matrix reports the minimum size
 * needed instead.
 */
package com.syrovia.barcode.encode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

/**
 * 描述：二维码编码
 */
public class QRCodeEncoder extends BarcodeEncoder
{
    public final ErrorCorrectionLevel ecLevel;
    /**
     * Border width in modules, added on each side before scaling.
     */
    public final int quietZone;
    
    public QRCodeEncoder()
    {
        // Defaults to error correction level M with no border.
        this(ErrorCorrectionLevel.M, 0);
    }
    
    public QRCodeEncoder(ErrorCorrectionLevel ecLevel, int quietZone)
    {
        this.ecLevel = ecLevel;
        this.quietZone = quietZone;
    }
    
    @Override
    public EncodeResult encode(String contents, int width, int height)
    {
        contents = getSafeContent(contents);
        
        try
        {
            QRCode qrCode = Encoder.encode(contents, ecLevel, getDefaultHints());
            if (qrCode == null) return null;
            
            ByteMatrix input = qrCode.getMatrix();
            final int minWidth = input.getWidth();
            final int minHeight = input.getHeight();
            
            // QR code will be drawn with a white border
            final int borderWidth = quietZone;
            final int borderHeight = quietZone;
            int minFullWidth = minWidth + (borderWidth << 1);
            int minFullHeight = minHeight + (borderHeight << 1);
            
            // A zero or negative dimension means no limit on that axis. Any positive dimension
            // smaller than the code plus border returns the minimum size with no matrix.
            if ((width > 0 && minFullWidth > width) || (height > 0 && minFullHeight > height))
            {
                return new EncodeResult(BarcodeFormat.QR_CODE, width, height, minFullWidth, minFullHeight, null);
            }
            
            // Expand to the requested size.
            int nc;
            // With one side unlimited, the other side alone sets the scale, at least 1. For
            // example, 25 modules with a 2-module border give 29; width 200 and height 0 give nc =
            // 6. With both sides set, the smaller ratio wins, and the check above keeps it at
            // least 1.
            if (width <= 0)
            {
                nc = Math.max(1, height / minFullHeight);
            }
            else if (height <= 0)
            {
                nc = Math.max(1, width / minFullWidth);
            }
            else
            {
                nc = Math.min(width / minFullWidth, height / minFullHeight);
            }
            
            // The output is (module count + 2 * quietZone) * nc per side, e.g. 29 * 3 = 87.
            // Create the QR Code result
            BitMatrix matrix = new BitMatrix(minWidth * nc + (borderWidth << 1) * nc, minHeight * nc + (borderHeight << 1) * nc);
            
            // Destination coordinates start past the scaled border and advance nc per module. Each
            // dark module fills an nc-by-nc square; border and light modules stay unset.
            for (int y_s = 0, y_d = borderHeight * nc; y_s < minHeight; y_s++, y_d += nc)
            {
                for (int x_s = 0, x_d = borderWidth * nc; x_s < minWidth; x_s++, x_d += nc)
                {
                    if (input.get(x_s, y_s) == 1)
                    {
                        matrix.setRegion(x_d, y_d, nc, nc);
                    }
                }
            }
            
            // The minimum sizes reported are the unscaled module counts including the border.
            return new EncodeResult(BarcodeFormat.QR_CODE, width, height, minFullWidth, minFullHeight, matrix);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
