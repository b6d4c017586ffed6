/*
 * Encodes a string as a one-row 1D barcode bit matrix. The ZXing writer is chosen from the
 * configured format. Any other format tries ITF and then CODE_128, and a failure inside the switch
 * falls back to CODE_128. The writer's boolean module pattern is widened by a whole-number factor
 * to fit the requested width. The result reports the format actually used and the unscaled module
 * count.
 */
package com.syrovia.barcode.encode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.ITFWriter;

/**
 * 描述：一维码编码
 */
public class Barcode1DEncoder extends BarcodeEncoder
{
    /**
     * The requested format; the format reported in a result can differ from it when a fallback
     * writer produced the pattern.
     */
    public final BarcodeFormat format;
    
    public Barcode1DEncoder()
    {
        this(null);
    }
    
    public Barcode1DEncoder(BarcodeFormat format)
    {
        this.format = format;
    }
    
    @Override
    public EncodeResult encode(String contents, int width, int height)
    {
        contents = getSafeContent(contents);
        boolean[] dots = null;
        // A local copy, so each fallback branch can record the writer that succeeded and report it
        // in the result.
        BarcodeFormat format = this.format;
        
        try
        {
            // A null format throws here and falls back to CODE_128 below
            switch (format)
            {
            case CODABAR:
                dots = new CodaBarWriter().encode(contents);
                break;
            case CODE_39:
                dots = new Code39Writer().encode(contents);
                break;
            case CODE_128:
                dots = new Code128Writer().encode(contents);
                break;
            case ITF:
                dots = new ITFWriter().encode(contents);
                break;
            default:
                try
                {
                    if (dots == null)
                    {
                        // ZXing's ITF writer throws for contents it cannot encode, such as
                        // non-digits or an odd length. The empty catch then leaves dots null so
                        // CODE_128 is tried next.
                        dots = new ITFWriter().encode(contents);
                        if (dots != null) format = BarcodeFormat.ITF;
                    }
                }
                catch (Throwable e)
                {}
                
                try
                {
                    if (dots == null)
                    {
                        dots = new Code128Writer().encode(contents);
                        if (dots != null) format = BarcodeFormat.CODE_128;
                    }
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
                break;
            }
        }
        catch (Throwable e)
        {
            try
            {
                dots = new Code128Writer().encode(contents);
                if (dots != null) format = BarcodeFormat.CODE_128;
            }
            catch (Throwable e2)
            {
                e2.printStackTrace();
            }
        }
        
        // Null here means every writer tried has failed.
        if (dots == null) return null;
        
        try
        {
            final int minWidth = dots.length;
            final int minHeight = 1;
            // nx is the whole pixels per module; for example, 67 modules at width 300 give nx = 4
            // and an output 268 wide. A width of zero or less means scale 1. A width below the
            // module count gives nx = 0, which returns a result with no matrix but with minWidth
            // set.
            int nx = width > 0 ? width / minWidth : 1;
            if (nx <= 0) return new EncodeResult(format, width, height, minWidth, minHeight, null);
            
            int outputWidth = minWidth * nx;
            
            BitMatrix matrix = new BitMatrix(outputWidth, minHeight);
            // x_d advances nx columns per source module, so each dark module fills an nx-wide
            // block and light modules stay clear.
            for (int x_d = 0, x_s = 0; x_s < minWidth; x_s++, x_d += nx)
            {
                if (dots[x_s]) matrix.setRegion(x_d, 0, nx, minHeight);
            }
            
            // The requested height is only recorded; the matrix is always one row high.
            return new EncodeResult(format, width, height, minWidth, minHeight, matrix);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
