package com.syrovia.lpapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.syrovia.barcode.encode.Barcode1DEncoder;
import com.syrovia.barcode.encode.BarcodeEncoder;
import com.syrovia.barcode.encode.EncodeResult;
import com.syrovia.barcode.encode.QRCodeEncoder;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzDrawable;
import com.syrovia.data.Command;
import com.syrovia.printer.IDzPrinter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 标签绘制引擎：把绘制命令画入作业的页面位图。
 * <pre>
 *     Values are in the job's unit (dots, or 0.1 mm turned into dots with the job's dpi). Every item
 *     is drawn into its box turned by the item orientation; text and items are placed in their box
 *     by the item alignments, and strokes lie on (CENTER) or inside (INSET) the outline.
 * </pre>
 */
public class AtBitmap implements IAtBitmap {
    /**
     * May be null; it is read only to find the dpi when a job is started without one.
     */
    protected final IDzPrinter mPrinter;
    /**
     * Finished pages in order; getJobPages(List) appends these same bitmaps, and getJobPages()
     * returns a new list holding them.
     */
    protected final List<Bitmap> mPages = new ArrayList<Bitmap>();

    protected int mBackground = Color.WHITE;
    protected int mWidth, mHeight; // 页面尺寸（点），0表示没有作业
    /**
     * mScale is the LabelScaleUnit chosen in startJob; the two dpis matter only when it is MM01.
     */
    protected int mWidthDpi, mHeightDpi, mScale;
    /**
     * The open page and its canvas; both are null between endPage and the next startPage, and
     * drawing calls then return NOPAGEDIMENSION.
     */
    protected Bitmap mPage;
    protected Canvas mCanvas;

    protected int mOrientation = 0;
    /**
     * SAMEASITEM lets each kind of item use its own alignment: NEAR for text, CENTER for barcodes
     * and images.
     */
    protected int mHAlignment = ItemAlignment.SAMEASITEM;
    protected int mVAlignment = ItemAlignment.SAMEASITEM;
    protected int mPenAlignment = PenAlignment.CENTER;

    public AtBitmap(IDzPrinter printer) {
        mPrinter = printer;
    }

    // ---------------------------------------------------------------- jobs and pages

    @Override
    public void setBackground(int bkColor) {
        mBackground = bkColor;
    }

    /** The dpi of the printer while connected, else the default printer parameters'. */
    protected int printerDpi() {
        IDzPrinter.PrinterInfo info = mPrinter == null ? null : mPrinter.getPrinterInfo();
        // Falls back to the default parameters when there is no printer, no info, or a dpi of
        // zero.
        return info != null && info.deviceDPI > 0 ? info.deviceDPI : Command.Default_PrinterParam.printerDPI;
    }

    @Override
    public int startJob(int labelWidth, int labelHeight) {
        return startJob(labelWidth, labelHeight, 0);
    }

    @Override
    public int startJob(int labelWidth, int labelHeight, int labelGap) {
        // The dpi is read when the job starts, so later changes to the printer do not affect an
        // open job.
        return startJob(labelWidth, labelHeight, labelGap, printerDpi());
    }

    @Override
    public int startJob(int labelWidth, int labelHeight, int labelGap, int densityDpi) {
        return startJob(labelWidth, labelHeight, labelGap, densityDpi, densityDpi);
    }

    @Override
    public int startJob(int labelWidth, int labelHeight, int labelGap, int widthDpi, int heightDpi) {
        return startJob(labelWidth, labelHeight, labelGap, widthDpi, heightDpi, null, LabelScaleUnit.MM01);
    }

    @Override
    public int startJob(int labelWidth, int labelHeight, int labelGap, int widthDpi, int heightDpi, String jobName,
                        int labelScale) {
        // Zero or negative sizes and dpis and any unit other than PIXEL or MM01 are rejected
        // before the current job is touched.
        if (labelWidth <= 0 || labelHeight <= 0 || labelGap < 0 || widthDpi <= 0 || heightDpi <= 0
                || (labelScale != LabelScaleUnit.PIXEL && labelScale != LabelScaleUnit.MM01)) {
            return ResultCode.PARAM_ERROR;
        }
        // Any earlier job, its finished pages and its open page are discarded.
        abortJob();
        mWidthDpi = widthDpi;
        mHeightDpi = heightDpi;
        mScale = labelScale;
        // Example: a width of 500 (50 mm) at 203 dpi gives round(500 * 203 / 254) = round(399.6) =
        // 400 dots.
        mWidth = toDotsX(labelWidth);
        mHeight = toDotsY(labelHeight);
        return ResultCode.OK;
    }

    @Override
    public int abortJob() {
        mPages.clear();
        mPage = null;
        mCanvas = null;
        // A width of zero marks that no job is open; startPage and endJob check it.
        mWidth = mHeight = 0;
        return ResultCode.OK;
    }

    @Override
    public int endJob() {
        if (mWidth <= 0) return ResultCode.NOPAGEDIMENSION;
        // A page still open is closed here so that it counts towards the result.
        if (mPage != null) endPage();
        return mPages.isEmpty() ? ResultCode.NOPRINTDATA : ResultCode.OK;
    }

    @Override
    public int getJobPages(List<Bitmap> bitmaps) {
        if (bitmaps == null) return ResultCode.PARAM_ERROR;
        // Appends to the caller's list without clearing it, and returns NOPRINTDATA when there are
        // no pages.
        bitmaps.addAll(mPages);
        return mPages.isEmpty() ? ResultCode.NOPRINTDATA : ResultCode.OK;
    }

    @Override
    public List<Bitmap> getJobPages() {
        return new ArrayList<Bitmap>(mPages);
    }

    @Override
    public int startPage() {
        if (mWidth <= 0) return ResultCode.NOPAGEDIMENSION;
        // Starting a page while one is open finishes that page first and keeps it.
        if (mPage != null) endPage();
        try {
            // ARGB_8888 takes four bytes per dot, so a 400 x 240 page needs 384000 bytes; running
            // out of memory is reported as SYSTEM_ERROR.
            mPage = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return ResultCode.SYSTEM_ERROR;
        }
        // The background is painted only when a page is created, so setBackground affects the
        // pages started after it.
        mPage.eraseColor(mBackground);
        mCanvas = new Canvas(mPage);
        return ResultCode.OK;
    }

    @Override
    public int endPage() {
        if (mPage == null) return ResultCode.PRINTDATANOTREADY;
        mPages.add(mPage);
        mPage = null;
        mCanvas = null;
        return ResultCode.OK;
    }

    // ---------------------------------------------------------------- item settings

    @Override
    public int setItemOrientation(int orientation) {
        // Only right angles are accepted, which are the cases beginItem handles.
        if (orientation != 0 && orientation != 90 && orientation != 180 && orientation != 270) {
            return ResultCode.PARAM_ERROR;
        }
        mOrientation = orientation;
        return ResultCode.OK;
    }

    @Override
    public int getItemOrientation() {
        return mOrientation;
    }

    @Override
    public int setItemHorizontalAlignment(int textAlignment) {
        // Accepts any value from NEAR through SAMEASITEM inclusive.
        if (textAlignment < ItemAlignment.NEAR || textAlignment > ItemAlignment.SAMEASITEM) return ResultCode.PARAM_ERROR;
        mHAlignment = textAlignment;
        return ResultCode.OK;
    }

    @Override
    public int getItemHorizontalAlignment() {
        return mHAlignment;
    }

    @Override
    public int setItemVerticalAlignment(int textAlignment) {
        if (textAlignment < ItemAlignment.NEAR || textAlignment > ItemAlignment.SAMEASITEM) return ResultCode.PARAM_ERROR;
        mVAlignment = textAlignment;
        return ResultCode.OK;
    }

    @Override
    public int getItemVerticalAlignment() {
        return mVAlignment;
    }

    @Override
    public int setItemPenAlignment(int penAlignment) {
        if (penAlignment != PenAlignment.CENTER && penAlignment != PenAlignment.INSET) return ResultCode.PARAM_ERROR;
        mPenAlignment = penAlignment;
        return ResultCode.OK;
    }

    @Override
    public int getItemPenAlignment() {
        return mPenAlignment;
    }

    // ---------------------------------------------------------------- drawing helpers

    protected int toDotsX(int value) {
        // Converts tenths of a millimetre to dots; example: 100 at 300 dpi gives round(30000 /
        // 254) = 118.
        return mScale == LabelScaleUnit.PIXEL ? value : Math.round(value * mWidthDpi / 254f);
    }

    protected int toDotsY(int value) {
        return mScale == LabelScaleUnit.PIXEL ? value : Math.round(value * mHeightDpi / 254f);
    }

    /** SAMEASITEM takes the alignment that the kind of item has of its own. */
    protected static int align(int alignment, int itemAlignment, int room) {
        // room is the free space left in the box: NEAR gives 0, FAR all of it, and CENTER half,
        // rounded towards zero (room 51 gives 25, room -5 gives -2, so content that is too large
        // overhangs on both sides).
        if (alignment == ItemAlignment.SAMEASITEM) alignment = itemAlignment;
        return alignment == ItemAlignment.CENTER ? room / 2 : alignment == ItemAlignment.FAR ? room : 0;
    }

    /**
     * Turns the canvas so that a frame at (0, 0) fills the box (x, y, w, h) in dots with the item
     * orientation; returns the frame's width and height (swapped for 90 and 270).
     */
    protected Point beginItem(int x, int y, int w, int h) {
        // Saved here and restored only in endItem, so every path after beginItem must reach
        // endItem or later items inherit this turn.
        mCanvas.save();
        switch (mOrientation) {
            case 90:
                // Rotating by 90 on the y-down canvas turns the local x axis downwards, so the
                // origin goes to the box's top-right corner; example: box (10, 20, 100, 40) gives
                // origin (110, 20) and a 40 x 100 frame whose far corner lands at (10, 60).
                mCanvas.translate(x + w, y);
                mCanvas.rotate(90);
                return new Point(h, w);
            case 180:
                mCanvas.translate(x + w, y + h);
                mCanvas.rotate(180);
                return new Point(w, h);
            case 270:
                // At 270 the local x axis points up, so the origin is the box's bottom-left
                // corner.
                mCanvas.translate(x, y + h);
                mCanvas.rotate(270);
                return new Point(h, w);
            default:
                mCanvas.translate(x, y);
                return new Point(w, h);
        }
    }

    protected int endItem() {
        mCanvas.restore();
        return ResultCode.OK;
    }

    protected boolean turned() {
        return mOrientation == 90 || mOrientation == 270;
    }

    protected static Paint newPaint(Paint.Style style) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(style);
        return paint;
    }

    /** The outline rectangle of a frame, moved inside by half the pen for INSET. */
    protected RectF penRect(Point frame, float lineWidth) {
        // INSET moves the outline in by half the pen so the stroke's outer edge lies on the box;
        // with CENTER half the stroke falls outside the box.
        float inset = mPenAlignment == PenAlignment.INSET ? lineWidth / 2 : 0;
        return new RectF(inset, inset, frame.x - inset, frame.y - inset);
    }

    /** Draws the set cells of a matrix at (left, top) of the frame, each cell one dot. */
    protected void drawMatrix(BitMatrix matrix, int left, int top, int rows) {
        Paint paint = newPaint(Paint.Style.FILL);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (!matrix.get(x, y)) continue;
                // Each run of set cells in a row becomes one rectangle; example: cells 3 to 6 set
                // give one rectangle from left + 3 to left + 7.
                int end = x;
                while (end + 1 < matrix.getWidth() && matrix.get(end + 1, y)) end++;
                // rows is the height in dots of every matrix row; each cell is one dot wide.
                int rowTop = top + y * rows;
                mCanvas.drawRect(left + x, rowTop, left + end + 1, rowTop + rows, paint);
                // The loop's own increment then moves past the run.
                x = end;
            }
        }
    }

    protected static TextPaint textPaint(int fontHeight, int fontStyle) {
        TextPaint paint = new TextPaint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(fontHeight);
        // Only the bold and italic bits go to the typeface; underline and strike-through are set
        // as paint flags.
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, fontStyle & FontStyle.BOLDITALIC));
        paint.setUnderlineText((fontStyle & FontStyle.UNDERLINE) != 0);
        paint.setStrikeThruText((fontStyle & FontStyle.STRIKEOUT) != 0);
        return paint;
    }

    /** Lays the text out in the box, wrapped to its width, aligned and clipped to it. */
    protected int drawLayout(CharSequence text, int x, int y, int width, int height, TextPaint paint) {
        if (mCanvas == null) return ResultCode.NOPAGEDIMENSION;
        if (TextUtils.isEmpty(text) || width <= 0 || height <= 0) return ResultCode.PARAM_ERROR;
        Point frame = beginItem(x, y, width, height);
        // Room 2 maps the alignment to 0, 1 or 2, which picks normal, centred or opposite layout
        // alignment.
        int h = align(mHAlignment, ItemAlignment.NEAR, 2);
        Layout.Alignment alignment = h == 1 ? Layout.Alignment.ALIGN_CENTER
                : h == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
        // The wrapping width is the frame's width, so turned text wraps across the turned box.
        StaticLayout layout = new StaticLayout(text, paint, frame.x, alignment, 1f, 0f, false);
        // Clipped to the frame, so lines beyond the box are cut off.
        mCanvas.clipRect(0, 0, frame.x, frame.y);
        // The vertical room is frame height minus layout height; when the text is taller the room
        // is negative, and NEAR keeps the top while the bottom is clipped.
        mCanvas.translate(0, align(mVAlignment, ItemAlignment.NEAR, frame.y - layout.getHeight()));
        layout.draw(mCanvas);
        return endItem();
    }

    // ---------------------------------------------------------------- text

    @Override
    public int getStrPrintLength(String strText, int height, int fontStyle) {
        if (TextUtils.isEmpty(strText) || height <= 0) return 0;
        return (int) Math.ceil(textPaint(height, fontStyle).measureText(strText));
    }

    @Override
    public int drawText(String text, int x, int y, int width, int height, int fontHeight, int fontStyle) {
        if (fontHeight <= 0) return ResultCode.PARAM_ERROR;
        return drawLayout(text, toDotsX(x), toDotsY(y), toDotsX(width), toDotsY(height),
                textPaint(toDotsY(fontHeight), fontStyle));
    }

    @Override
    public int drawText(String text, int x, int y, int height) {
        if (mCanvas == null) return ResultCode.NOPAGEDIMENSION;
        if (TextUtils.isEmpty(text) || height <= 0) return ResultCode.PARAM_ERROR;
        TextPaint paint = textPaint(toDotsY(height), FontStyle.REGULAR);
        // One spare dot keeps rounding from wrapping the last character; the box is one line, and
        // it is given swapped when turned because beginItem swaps it back.
        int length = (int) Math.ceil(paint.measureText(text)) + 1;
        // With a null argument getFontMetricsInt returns the font's recommended line spacing, used
        // as the height of one line.
        int lineHeight = paint.getFontMetricsInt(null);
        return drawLayout(text, toDotsX(x), toDotsY(y), turned() ? lineHeight : length,
                turned() ? length : lineHeight, paint);
    }

    @Override
    public int drawText(String text, int x, int y, int width, int height) {
        // The box height is also used as the font height.
        return drawText(text, x, y, width, height, height, FontStyle.REGULAR);
    }

    @Override
    public int drawRichText(String richText, int x, int y, int width, int height, int fontHeight, int fontStyle) {
        // Only null is rejected here; empty text after HTML parsing is rejected by drawLayout.
        if (richText == null || fontHeight <= 0) return ResultCode.PARAM_ERROR;
        return drawLayout(Html.fromHtml(richText), toDotsX(x), toDotsY(y),
                toDotsX(width), toDotsY(height), textPaint(toDotsY(fontHeight), fontStyle));
    }

    // ---------------------------------------------------------------- barcodes

    /** The ZXing format of a BarcodeType1D; null (AUTO and unknown types) lets the encoder choose. */
    protected static BarcodeFormat toFormat(int codeScheme) {
        switch (codeScheme) {
            case BarcodeType1D.UPC_A: return BarcodeFormat.UPC_A;
            case BarcodeType1D.UPC_E: return BarcodeFormat.UPC_E;
            // ISBN is encoded as EAN-13, and ECODE39 as plain CODE_39.
            case BarcodeType1D.EAN13: case BarcodeType1D.ISBN: return BarcodeFormat.EAN_13;
            case BarcodeType1D.EAN8: return BarcodeFormat.EAN_8;
            case BarcodeType1D.CODE39: case BarcodeType1D.ECODE39: return BarcodeFormat.CODE_39;
            case BarcodeType1D.ITF25: return BarcodeFormat.ITF;
            case BarcodeType1D.CODABAR: return BarcodeFormat.CODABAR;
            case BarcodeType1D.CODE93: return BarcodeFormat.CODE_93;
            case BarcodeType1D.CODE128: return BarcodeFormat.CODE_128;
            default: return null;
        }
    }

    @Override
    public int draw1DBarcode(String barcodeData, int x, int y, int barcodeWidth, int barcodeHeight, int codeScheme,
                             int showText) {
        if (mCanvas == null) return ResultCode.NOPAGEDIMENSION;
        if (TextUtils.isEmpty(barcodeData) || barcodeWidth <= 0 || barcodeHeight <= 0 || showText < 0
                || showText >= barcodeHeight) {
            return ResultCode.PARAM_ERROR;
        }
        // The encoder gets the turned frame's size so the bars span the frame's width.
        Point frame = beginItem(toDotsX(x), toDotsY(y), toDotsX(barcodeWidth), toDotsY(barcodeHeight));
        EncodeResult result = new Barcode1DEncoder(toFormat(codeScheme)).encode(barcodeData, frame.x, frame.y);
        if (result == null || result.matrix == null) {
            // The canvas is restored before failing, since beginItem has already saved and turned
            // it.
            endItem();
            return ResultCode.PARAM_ERROR;
        }
        int textHeight = showText > 0 ? toDotsY(showText) : 0;
        // Centred by default; example: frame width 300 and matrix width 190 give left = 55.
        int left = align(mHAlignment, ItemAlignment.CENTER, frame.x - result.matrix.getWidth());
        // Every matrix row is drawn frame.y - textHeight dots tall, so the bars fill the box above
        // the text band.
        drawMatrix(result.matrix, left, 0, frame.y - textHeight);
        if (textHeight > 0) {
            TextPaint paint = textPaint(textHeight, FontStyle.REGULAR);
            paint.setTextAlign(Paint.Align.CENTER);
            mCanvas.clipRect(0, 0, frame.x, frame.y);
            // The baseline sits one descent above the frame's bottom, so descenders stay inside
            // the box; the text is centred under the bars.
            mCanvas.drawText(barcodeData, left + result.matrix.getWidth() / 2f,
                    frame.y - paint.getFontMetrics().descent, paint);
        }
        return endItem();
    }

    @Override
    public int draw1DBarcode(String barcodeData, int x, int y, int barcodeWidth, int barcodeHeight) {
        return draw1DBarcode(barcodeData, x, y, barcodeWidth, barcodeHeight, BarcodeType1D.AUTO, 0);
    }

    /** Draws a square or rectangular matrix code placed in its box by the item alignments. */
    protected int drawMatrixItem(BitMatrix matrix, Point frame) {
        drawMatrix(matrix, align(mHAlignment, ItemAlignment.CENTER, frame.x - matrix.getWidth()),
                align(mVAlignment, ItemAlignment.CENTER, frame.y - matrix.getHeight()), 1);
        return endItem();
    }

    @Override
    public int draw2DQRCode(String QrCodeData, int x, int y, int QrCodeWidth, int QrCodeLevel) {
        if (mCanvas == null) return ResultCode.NOPAGEDIMENSION;
        if (TextUtils.isEmpty(QrCodeData) || QrCodeWidth <= 0 || QrCodeLevel < 0 || QrCodeLevel > 3) {
            return ResultCode.PARAM_ERROR;
        }
        // Levels 0 to 3 pick L, M, Q and H; the four-argument overload uses 1, level M.
        ErrorCorrectionLevel level = new ErrorCorrectionLevel[] { ErrorCorrectionLevel.L, ErrorCorrectionLevel.M,
                ErrorCorrectionLevel.Q, ErrorCorrectionLevel.H }[QrCodeLevel];
        int size = toDotsX(QrCodeWidth);
        // The box is square, so the orientation's swap of width and height does not change the
        // size.
        EncodeResult result = new QRCodeEncoder(level, 0).encode(QrCodeData, size, size);
        if (result == null || result.matrix == null) return ResultCode.PARAM_ERROR;
        // beginItem comes after encoding, so an encoding failure returns before the canvas is
        // saved; drawMatrixItem ends the item.
        return drawMatrixItem(result.matrix, beginItem(toDotsX(x), toDotsY(y), size, size));
    }

    @Override
    public int draw2DQRCode(String QrCodeData, int x, int y, int QrCodeWidth) {
        return draw2DQRCode(QrCodeData, x, y, QrCodeWidth, 1);
    }

    @Override
    public int draw2DPdf417(String PdfCodeData, int x, int y, int PdfCodeWidth, int PdfCodeHeight) {
        if (mCanvas == null) return ResultCode.NOPAGEDIMENSION;
        if (TextUtils.isEmpty(PdfCodeData) || PdfCodeWidth <= 0 || PdfCodeHeight <= 0) return ResultCode.PARAM_ERROR;
        int width = toDotsX(PdfCodeWidth), height = toDotsY(PdfCodeHeight);
        BitMatrix matrix;
        try {
            Map<EncodeHintType, Object> hints = BarcodeEncoder.getDefaultHints();
            // A margin of 0 leaves no quiet zone, so the matrix fills the box as far as it can.
            hints.put(EncodeHintType.MARGIN, 0);
            // Width and height are swapped when turned so the requested size matches the frame
            // that beginItem returns; any exception from the writer becomes PARAM_ERROR.
            matrix = new PDF417Writer().encode(PdfCodeData, BarcodeFormat.PDF_417, turned() ? height : width,
                    turned() ? width : height, hints);
        } catch (Exception e) {
            return ResultCode.PARAM_ERROR;
        }
        Point frame = beginItem(toDotsX(x), toDotsY(y), width, height);
        // A matrix larger than the frame is refused rather than clipped, and the canvas is
        // restored first.
        if (matrix.getWidth() > frame.x || matrix.getHeight() > frame.y) {
            endItem();
            return ResultCode.PARAM_ERROR;
        }
        return drawMatrixItem(matrix, frame);
    }

    // ---------------------------------------------------------------- shapes

    protected int drawShape(int x, int y, int width, int height, int lineWidth, float rx, float ry, boolean oval) {
        if (mCanvas == null) return ResultCode.NOPAGEDIMENSION;
        if (width <= 0 || height <= 0 || lineWidth < 0) return ResultCode.PARAM_ERROR;
        Point frame = beginItem(toDotsX(x), toDotsY(y), toDotsX(width), toDotsY(height));
        Paint paint = newPaint(lineWidth > 0 ? Paint.Style.STROKE : Paint.Style.FILL);
        // A positive line width is at least one dot, and zero means a filled shape with no pen.
        float pen = lineWidth > 0 ? Math.max(1, toDotsX(lineWidth)) : 0;
        paint.setStrokeWidth(pen);
        RectF rect = penRect(frame, pen);
        if (oval) {
            mCanvas.drawOval(rect, paint);
        } else {
            // rx and ry are already in dots; zero gives square corners.
            mCanvas.drawRoundRect(rect, rx, ry, paint);
        }
        return endItem();
    }

    @Override
    public int drawRectangle(int x, int y, int width, int height, int lineWidth) {
        // The outlined forms need a positive line width, because zero is the filled forms' marker.
        if (lineWidth <= 0) return ResultCode.PARAM_ERROR;
        return drawShape(x, y, width, height, lineWidth, 0, 0, false);
    }

    @Override
    public int drawFillRectangle(int x, int y, int width, int height) {
        return drawShape(x, y, width, height, 0, 0, 0, false);
    }

    @Override
    public int drawRoundRectangle(int x, int y, int width, int height, int filletWidth, int filletHeight, int lineWidth) {
        if (lineWidth <= 0 || filletWidth < 0 || filletHeight < 0) return ResultCode.PARAM_ERROR;
        return drawShape(x, y, width, height, lineWidth, toDotsX(filletWidth), toDotsY(filletHeight), false);
    }

    @Override
    public int drawRoundRectangle(int x, int y, int width, int height, int lineWidth, int filletRadius) {
        // The fillet radius comes before the line width in this overload's parameter list; it is
        // passed as both fillets.
        return drawRoundRectangle(x, y, width, height, filletRadius, filletRadius, lineWidth);
    }

    @Override
    public int drawFillRoundRectangle(int x, int y, int width, int height, int filletWidth, int filletHeight) {
        if (filletWidth < 0 || filletHeight < 0) return ResultCode.PARAM_ERROR;
        return drawShape(x, y, width, height, 0, toDotsX(filletWidth), toDotsY(filletHeight), false);
    }

    @Override
    public int drawFillRoundRectangle(int x, int y, int width, int height, int filletRadius) {
        return drawFillRoundRectangle(x, y, width, height, filletRadius, filletRadius);
    }

    @Override
    public int drawEllipse(int x, int y, int width, int height, int lineWidth) {
        if (lineWidth <= 0) return ResultCode.PARAM_ERROR;
        return drawShape(x, y, width, height, lineWidth, 0, 0, true);
    }

    @Override
    public int drawEllipse(int x, int y, int diameter, int lineWidth) {
        return drawEllipse(x, y, diameter, diameter, lineWidth);
    }

    @Override
    public int drawFillEllipse(int x, int y, int width, int height) {
        return drawShape(x, y, width, height, 0, 0, 0, true);
    }

    @Override
    public int drawFillEllipse(int x, int y, int diameter) {
        return drawFillEllipse(x, y, diameter, diameter);
    }

    // ---------------------------------------------------------------- lines

    /** Draws a line turned by the item orientation about its start; dashes of dots when given. */
    protected int drawLineItem(int startX, int startY, int endX, int endY, int lineW, float[] dashes, float phase,
                               float length) {
        if (mCanvas == null) return ResultCode.NOPAGEDIMENSION;
        if (lineW <= 0) return ResultCode.PARAM_ERROR;
        // The line is not turned into a box; it is drawn from its start after the canvas is
        // rotated about that point.
        float x0 = toDotsX(startX), y0 = toDotsY(startY), x1 = toDotsX(endX), y1 = toDotsY(endY);
        float full = (float) Math.hypot(x1 - x0, y1 - y0);
        // A line whose two ends fall on the same dot is rejected.
        if (full <= 0) return ResultCode.PARAM_ERROR;
        if (length > 0 && length < full) {
            // length cuts the line to that many dots along its direction; example: (0, 0) to (100,
            // 0) with length 30 ends at (30, 0).
            x1 = x0 + (x1 - x0) * length / full;
            y1 = y0 + (y1 - y0) * length / full;
        }
        Paint paint = newPaint(Paint.Style.STROKE);
        // The pen width is converted with the horizontal dpi and is at least one dot.
        paint.setStrokeWidth(Math.max(1, toDotsX(lineW)));
        if (dashes != null) paint.setPathEffect(new DashPathEffect(dashes, phase));
        mCanvas.save();
        // With orientation 90 a line drawn to the right points down from its start; endItem undoes
        // this rotation.
        mCanvas.rotate(mOrientation, x0, y0);
        mCanvas.drawLine(x0, y0, x1, y1, paint);
        return endItem();
    }

    @Override
    public int drawLine(int startX, int startY, int endX, int endY, int lineW) {
        return drawLineItem(startX, startY, endX, endY, lineW, null, 0, 0);
    }

    @Override
    public int drawDashLine(int startX, int startY, int endX, int endY, int lineW, int[] styles, int phase) {
        if (styles == null || styles.length < 2) return ResultCode.PARAM_ERROR;
        // An odd count drops the last entry so the intervals pair into dash and gap; example: {4,
        // 2, 3} becomes {4, 2}.
        float[] dashes = new float[styles.length - styles.length % 2];
        for (int i = 0; i < dashes.length; i++) {
            // Only the entries kept are checked, and each must be positive.
            if (styles[i] <= 0) return ResultCode.PARAM_ERROR;
            dashes[i] = toDotsX(styles[i]);
        }
        return drawLineItem(startX, startY, endX, endY, lineW, dashes, toDotsX(phase), 0);
    }

    @Override
    public int drawDashLine(int startX, int startY, int endX, int endY, int lineW, int dashLength, int gapLength) {
        return drawDashLine(startX, startY, endX, endY, lineW, new int[] { dashLength, gapLength }, 0);
    }

    @Override
    public int drawDashLine(int startX, int startY, int endX, int endY, int lineW, int dashLength, int gapLength,
                            int offset, int cycleCount) {
        if (dashLength <= 0 || gapLength <= 0 || cycleCount < 0) return ResultCode.PARAM_ERROR;
        // Example in dots: dash 3, gap 2, offset 1 and 4 cycles give a length of 4 * 5 - 1 = 19,
        // ending at the end of the fourth gap; 0 cycles give a non-positive length, so the whole
        // line is drawn.
        float cycle = toDotsX(dashLength) + toDotsX(gapLength);
        return drawLineItem(startX, startY, endX, endY, lineW, new float[] { toDotsX(dashLength), toDotsX(gapLength) },
                toDotsX(offset), cycleCount * cycle - toDotsX(offset));
    }

    // ---------------------------------------------------------------- images

    /**
     * Draws the image black and white (DzDrawable's rule: a grey at or below the threshold is
     * black; transparent is white), at its own size in dots, or scaled into the box keeping its
     * shape when width and height are given.
     */
    protected int drawImageItem(Bitmap image, int x, int y, int width, int height, int threshold) {
        if (mCanvas == null) return ResultCode.NOPAGEDIMENSION;
        if (image == null) return ResultCode.INVALID_FILE;
        if (width < 0 || height < 0 || threshold < 0 || threshold > 255) return ResultCode.PARAM_ERROR;
        // Width and height both 0 mean the image's own size, one pixel per dot, swapped when
        // turned so the frame matches the image.
        boolean actualSize = width == 0 && height == 0;
        int boxWidth = actualSize ? (turned() ? image.getHeight() : image.getWidth()) : toDotsX(width);
        int boxHeight = actualSize ? (turned() ? image.getWidth() : image.getHeight()) : toDotsY(height);
        if (boxWidth <= 0 || boxHeight <= 0) return ResultCode.PARAM_ERROR;
        Point frame = beginItem(toDotsX(x), toDotsY(y), boxWidth, boxHeight);
        Point size = DzBitmap.getSameRateSize(new Point(image.getWidth(), image.getHeight()), frame);
        // Each side is kept at least 1, since a scaled bitmap needs a positive width and height.
        size.set(Math.max(1, size.x), Math.max(1, size.y));
        Bitmap scaled = Bitmap.createScaledBitmap(image, size.x, size.y, true);
        int[] pixels = new int[size.x * size.y];
        scaled.getPixels(pixels, 0, size.x, 0, 0, size.x, size.y);
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            // A fully transparent pixel turns transparent whatever its colour; any other pixel
            // turns black when its grey is at or below threshold (0 to 255).
            pixels[i] = Color.alpha(color) != 0 && DzDrawable.toGray(color) <= threshold ? Color.BLACK : Color.TRANSPARENT;
        }
        Bitmap mask = Bitmap.createBitmap(pixels, size.x, size.y, Bitmap.Config.ARGB_8888);
        // Drawn with no paint, so transparent cells leave the page as it was; the mask is placed
        // by the item alignments, centred by default.
        mCanvas.drawBitmap(mask, align(mHAlignment, ItemAlignment.CENTER, frame.x - size.x),
                align(mVAlignment, ItemAlignment.CENTER, frame.y - size.y), null);
        return endItem();
    }

    protected static Bitmap decode(InputStream stream) {
        try {
            // Any decoding failure gives null, which drawImageItem reports as INVALID_FILE; the
            // stream is left open for the caller.
            return stream == null ? null : BitmapFactory.decodeStream(stream);
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public int drawImage(String imageUri, int x, int y, int width, int height, int threshold) {
        // The sized forms need a positive width and height; the form without them draws at the
        // image's own size.
        if (width <= 0 || height <= 0) return ResultCode.PARAM_ERROR;
        // A null bitmap from DzBitmap.loadFile is reported by drawImageItem as INVALID_FILE.
        return drawImageItem(DzBitmap.loadFile(imageUri), x, y, width, height, threshold);
    }

    @Override
    public int drawImage(String imageUri, int x, int y) {
        return drawImageItem(DzBitmap.loadFile(imageUri), x, y, 0, 0, DzDrawable.DEFAULT_THRESHOLD);
    }

    @Override
    public int drawImage(String imageUri, int x, int y, int width, int height) {
        return drawImage(imageUri, x, y, width, height, DzDrawable.DEFAULT_THRESHOLD);
    }

    @Override
    public int drawBitmap(Bitmap bitmap, int x, int y, int width, int height, int threshold) {
        if (width <= 0 || height <= 0) return ResultCode.PARAM_ERROR;
        return drawImageItem(bitmap, x, y, width, height, threshold);
    }

    @Override
    public int drawBitmap(Bitmap bitmap, int x, int y) {
        return drawImageItem(bitmap, x, y, 0, 0, DzDrawable.DEFAULT_THRESHOLD);
    }

    @Override
    public int drawBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        return drawBitmap(bitmap, x, y, width, height, DzDrawable.DEFAULT_THRESHOLD);
    }

    @Override
    public int drawBitmap(InputStream bitmapDataStream, int x, int y, int width, int height, int threshold) {
        // A stream that does not decode reaches drawImageItem as null and gives INVALID_FILE,
        // after the size checks in drawBitmap.
        return drawBitmap(decode(bitmapDataStream), x, y, width, height, threshold);
    }

    @Override
    public int drawBitmap(InputStream bitmapDataStream, int x, int y) {
        return drawBitmap(decode(bitmapDataStream), x, y);
    }

    @Override
    public int drawBitmap(InputStream bitmapDataStream, int x, int y, int width, int height) {
        return drawBitmap(decode(bitmapDataStream), x, y, width, height);
    }
}
