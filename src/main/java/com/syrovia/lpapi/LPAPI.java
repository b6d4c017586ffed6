/*
 * Offers label design and printing in millimetres. Every coordinate and size argument is converted
 * to integer 0.1 mm units by MM_2_01MM and forwarded to an IAtBitmap canvas, while connection,
 * state and print calls go straight to an IDzPrinter. Both are fixed in the constructor, which
 * builds the canvas from the printer and passes the callback to the printer's init. A job runs
 * startJob, then startPage, the draw calls and endPage for each label, and finally commitJob,
 * which ends the job and sends the canvas to the printer. mJobOrientation carries the orientation
 * from startJob to that commit. Factory can register the instance on a WebView so methods marked
 * @JavascriptInterface can be called from page script.
 */
package com.syrovia.lpapi;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.IDzPrinter.IDzPrinterCallback;
import com.syrovia.printer.IDzPrinter.PrinterAddress;
import com.syrovia.printer.IDzPrinter.PrinterInfo;
import com.syrovia.printer.IDzPrinter.PrinterState;

import java.io.InputStream;
import java.util.List;

/**
 * 标签打印接口，可供应用直接调用，也可注册给WebView供JavaScript调用。
 */
public class LPAPI {
    /**
     * Printer used for connecting, disconnecting, state queries and the final print. It is also
     * handed to the canvas in mBitmap.
     */
    protected final IDzPrinter mPrinter;
    /**
     * Drawing canvas, created once from mPrinter. Every job, page and draw call on this object
     * goes to this single canvas.
     */
    protected final IAtBitmap mBitmap;
    /**
     * Orientation given to the last startJob, kept even if that call failed. commitJobWithParam
     * adds it as PRINT_DIRECTION only when it is non-zero, so the default 0 adds nothing.
     */
    protected int mJobOrientation;

    /**
     * 提供LPAPI实例创建方法。
     */
    public static class Factory {
        /**
         * 创建一个LPAPI对象。
         *
         * @param callback LPAPI的回调接口，用于打印机连接处理
         */
        public static LPAPI createInstance(Callback callback) {
            // Builds an instance with no WebView registration; the callback may be null.
            return new LPAPI(callback);
        }

        /**
         * 创建一个LPAPI对象，用于提供给WebView显示的JavaScript调用，创建后立即注册。
         */
        public static LPAPI createInstance(WebView webView) {
            // Passes a null callback on to the overload that applies the default interface name.
            return createInstance(webView, null);
        }

        /**
         * 创建一个LPAPI对象，用于提供给WebView显示的JavaScript调用，创建后立即注册。
         *
         * @param callback LPAPI的回调接口，用于打印机连接处理
         */
        public static LPAPI createInstance(WebView webView, Callback callback) {
            // DzLPAPI becomes the name of the global object that page script calls, for example
            // DzLPAPI.startJob(50, 30, 0).
            return createInstance(webView, "DzLPAPI", callback);
        }

        /**
         * 创建一个LPAPI对象，用于提供给WebView显示的JavaScript调用，创建后立即注册。
         *
         * @param webViewInterfaceName 提供给WebView实现JavaScript调用的接口名字
         * @param callback             LPAPI的回调接口，用于打印机连接处理
         */
        @SuppressLint("SetJavaScriptEnabled")
        public static LPAPI createInstance(WebView webView, String webViewInterfaceName,
                                           Callback callback) {
            // The constructor has already initialised the printer with the callback before the
            // WebView is touched.
            LPAPI lpapi = new LPAPI(callback);

            // Any exception from enabling JavaScript is swallowed, so the registration below still
            // happens even if scripting stays off.
            try {
                webView.getSettings().setJavaScriptEnabled(true);
            } catch (Exception e) {
            }

            // On API level 17 and above, Android exposes to the page only methods annotated
            // @JavascriptInterface, so the Bitmap, Bundle, List and PrinterAddress methods without
            // it can be called only from Java.
            webView.addJavascriptInterface(lpapi, webViewInterfaceName);

            return lpapi;
        }
    }

    /**
     * LPAPI的回调接口，用于打印机连接处理
     */
    public static interface Callback extends IDzPrinterCallback {
    }

    /**
     * Public no-argument form, using the factory printer and no callback.
     */
    public LPAPI() {
        this(null);
    }

    /**
     * 创建一个LPAPI对象。
     *
     * @param callback 通信回调接口对象
     */
    protected LPAPI(Callback callback) {
        // Uses the printer from IDzPrinter.Factory.getInstance(). The two-argument constructor
        // lets a subclass pass a different printer.
        this(IDzPrinter.Factory.getInstance(), callback);
    }

    protected LPAPI(IDzPrinter printer, Callback callback) {
        // mPrinter must be assigned first, because the next line builds the canvas from it.
        mPrinter = printer;
        mBitmap = IAtBitmap.Factory.createInstance(mPrinter);

        // Runs on every construction, after both final fields are set, and registers the given
        // callback with the printer.
        mPrinter.init(null, callback);
    }

    /**
     * 获取所有可以连接的打印机的名字。
     *
     * @return 所有打印机名字组成的字符串，名字用分号分隔开
     */
    @JavascriptInterface
    public String getAllPrinters() {
        // Joins the shownName values with ";". Each name is appended after a separator, then the
        // leading separator is cut off; for example, names A and B give ";A;B" and then "A;B". A
        // null or empty list gives an empty string, never null.
        List<PrinterAddress> printers = IDzPrinter.Factory.getAllPrinters();
        if (printers != null && !printers.isEmpty()) {
            String result = "";
            String sep = ";";
            for (PrinterAddress addr : printers) {
                result += sep + addr.shownName;
            }
            result = result.substring(sep.length());
            return result;
        }
        return "";
    }

    /**
     * 获取所有可以连接的打印机的地址。
     *
     * @return 所有可用打印机地址组成的列表
     */
    public List<PrinterAddress> getAllPrinterAddresses() {
        // Returns the factory list unchanged, without the null-to-empty handling of
        // getAllPrinters.
        return IDzPrinter.Factory.getAllPrinters();
    }

    /**
     * 获取第一个可用的打印机的地址。
     */
    public PrinterAddress getFirstPrinter() {
        return IDzPrinter.Factory.getFirstPrinter();
    }

    /**
     * 连接指定的打印机，这是个异步方法，连接操作的结果在回调中返回。
     * 名字为空时连接第一个可用的打印机。
     *
     * @param printerName 打印机地址名字
     * @return 是否进入了连接流程
     */
    @JavascriptInterface
    public boolean openPrinter(String printerName) {
        // TextUtils.isEmpty is true for both null and "", so either one means connect to the first
        // available printer. The call returns at once, and the outcome comes through the callback.
        if (TextUtils.isEmpty(printerName)) {
            return mPrinter.connect(IDzPrinter.Factory.getFirstPrinter());
        } else {
            return mPrinter.connect(printerName);
        }
    }

    /**
     * 连接指定的打印机，这是个异步方法，连接操作的结果在回调中返回。
     *
     * @param printer 打印机地址
     * @return 是否进入了连接流程
     */
    public boolean openPrinterByAddress(PrinterAddress printer) {
        return mPrinter.connect(printer);
    }

    /**
     * 同步连接指定的打印机，名字为空时连接第一个可用的打印机。
     *
     * @param printerName 打印机地址名字
     * @return 连接是否成功，true: 连接成功，false: 连接失败
     */
    @JavascriptInterface
    public boolean openPrinterSync(String printerName) {
        // Same printer choice as openPrinter, but connectSync blocks until the outcome is known
        // and returns it.
        if (TextUtils.isEmpty(printerName)) {
            return mPrinter.connectSync(IDzPrinter.Factory.getFirstPrinter());
        } else {
            return mPrinter.connectSync(printerName);
        }
    }

    /**
     * 同步连接指定的打印机。
     *
     * @param printer 打印机地址
     * @return 连接是否成功，true: 连接成功，false: 连接失败
     */
    public boolean openPrinterByAddressSync(PrinterAddress printer) {
        return mPrinter.connectSync(printer);
    }

    /**
     * 获取当前连接的打印机的名字。
     *
     * @return 当前连接的打印机的名字，如果没有打印机信息则返回空字符串
     */
    @JavascriptInterface
    public String getPrinterName() {
        PrinterInfo pInfo = mPrinter.getPrinterInfo();
        // A missing PrinterInfo becomes an empty string, so script callers always receive a
        // string.
        return pInfo == null ? "" : pInfo.deviceName;
    }

    /**
     * 获取当前连接的打印机的信息。
     *
     * @return 当前连接的打印机的信息
     */
    public PrinterInfo getPrinterInfo() {
        return mPrinter.getPrinterInfo();
    }

    /**
     * 获取当前打印机的连接状态。
     *
     * @return 打印机状态
     */
    public PrinterState getPrinterState() {
        return mPrinter.getPrinterState();
    }

    /**
     * 判断打印机是否处于连接状态。
     *
     * @return 打印机是否处于连接状态，true: 当前处于连接状态，false: 当前未连接
     */
    @JavascriptInterface
    public boolean isPrinterOpened() {
        // True only in the Connected state. Every other PrinterState, including one still in the
        // middle of connecting, gives false.
        return mPrinter.getPrinterState() == PrinterState.Connected;
    }

    /**
     * 取消打印机连接。
     */
    @JavascriptInterface
    public void cancel() {
        mPrinter.cancel();
    }

    /**
     * 断开打印机连接。
     */
    @JavascriptInterface
    public void closePrinter() {
        // Ends the connection but leaves the canvas and any job on it untouched.
        mPrinter.disconnect();
    }

    /**
     * 尝试使打印机重新连接。
     *
     * @return 是否触发了连接流程
     */
    @JavascriptInterface
    public boolean reopenPrinter() {
        return mPrinter.reconnect();
    }

    /**
     * 同步使打印机重新连接，并等待连接结果。
     *
     * @return 连接是否成功，true: 连接成功，false: 连接失败
     */
    @JavascriptInterface
    public boolean reopenPrinterSync() {
        return mPrinter.reconnectSync();
    }

    /**
     * 中断与打印机的连接，并退出。
     */
    @JavascriptInterface
    public void quit() {
        mPrinter.quit();
    }

    /**
     * 使用Bitmap对象提供打印数据进行打印。
     *
     * @param bm        需要打印的位图
     * @param printParam 打印参数，具体含义参加IDzPrinter中的说明
     */
    public boolean printBitmap(Bitmap bm, Bundle printParam) {
        // Sends a ready bitmap straight to the printer, bypassing the job canvas and
        // mJobOrientation.
        return mPrinter.print(bm, printParam);
    }

    /**
     * 打印绘图处理器对象中的数据。
     *
     * @param dataProvider 含有打印数据的绘图处理器对象
     * @param printParam   打印参数，具体含义参加IDzPrinter中的说明
     */
    public boolean printATBitmap(IAtBitmap dataProvider, Bundle printParam) {
        return mPrinter.print(dataProvider, printParam);
    }

    /**
     * 等待打印机达到特定的状态。
     *
     * @param state 需要等待的打印机状态
     * @param timeout 等待超时，单位：毫秒。
     *
     * @return 打印机是否达到需要的状态
     */
    public boolean waitPrinterState(PrinterState state, int timeout) {
        return mPrinter.waitPrinterState(state, timeout);
    }

    /**
     * 开始一个打印作业，请注意，所有wWidth/wHeight等尺寸单位为毫米。
     *
     * @param wWidth       作业总纸张宽度
     * @param wHeight      作业总纸张高度
     * @param wOrientation 作业总纸张方向，提交作业时作为打印方向（PRINT_DIRECTION）
     */
    @JavascriptInterface
    public boolean startJob(double wWidth, double wHeight, int wOrientation) {
        mJobOrientation = wOrientation;
        // Paper size is converted to 0.1 mm, so 50 x 30 mm becomes 500 x 300. Any result other
        // than OK gives false.
        if (mBitmap.startJob(MM_2_01MM(wWidth), MM_2_01MM(wHeight)) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 终止当前的打印作业
     */
    @JavascriptInterface
    public void abortJob() {
        mBitmap.abortJob();
    }

    /**
     * 完成当前打印作业，作业将提交给打印机打印
     *
     * @return 是否提交成功
     */
    @JavascriptInterface
    public boolean commitJob() {
        // With a null bundle, the only print parameter sent is the stored job orientation, and
        // only if it is non-zero.
        return commitJobWithParam(null);
    }

    /**
     * 完成当前打印作业，作业将提交给打印机打印
     *
     * @param printParam 打印参数
     * @return 是否提交成功
     */
    public boolean commitJobWithParam(Bundle printParam) {
        // endJob runs before printing so the job is closed before the canvas goes to the printer.
        // It runs even if the print call then fails.
        mBitmap.endJob();
        // A PRINT_DIRECTION the caller already put in printParam takes priority over the job
        // orientation, and an orientation of 0 adds nothing.
        if (mJobOrientation != 0 && (printParam == null
                || !printParam.containsKey(IDzPrinter.PrintParamName.PRINT_DIRECTION))) {
            // The caller's Bundle is copied, not changed. For example, a commit after startJob(50,
            // 30, 90) with a bundle of other keys sends a new bundle holding those keys plus
            // PRINT_DIRECTION = 90.
            printParam = printParam == null ? new Bundle() : new Bundle(printParam);
            printParam.putInt(IDzPrinter.PrintParamName.PRINT_DIRECTION, mJobOrientation);
        }
        // The whole canvas, holding every page of the job, is printed. The return value is the
        // printer's answer; no ResultCode check happens here.
        return mPrinter.print(mBitmap, printParam);
    }

    /**
     * 开始新的打印标签，每次打印新的标签时要首先调用startPage
     *
     * @return 是否成功
     */
    @JavascriptInterface
    public boolean startPage() {
        // Must come before the draw calls of each label. Any canvas result other than OK gives
        // false.
        if (mBitmap.startPage() == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 结束一张标签的绘制
     */
    @JavascriptInterface
    public void endPage() {
        mBitmap.endPage();
    }

    /**
     * 结束当前打印作业，但不提交给打印机
     */
    @JavascriptInterface
    public void endJob() {
        // Closes the job without printing, so getJobPages can then return the rendered label
        // images.
        mBitmap.endJob();
    }

    /**
     * 获取标签图像数据
     *
     * @return 标签图像列表
     */
    public List<Bitmap> getJobPages() {
        return mBitmap.getJobPages();
    }

    /**
     * 获取当前文字方向
     */
    @JavascriptInterface
    public int getItemOrientation() {
        // This method and the item alignment accessors below pass their int values through
        // unchanged, because they are codes, not millimetre sizes.
        return mBitmap.getItemOrientation();
    }

    /**
     * 设置当前文字方向
     *
     * @param wOrientation 当前文字方向
     */
    @JavascriptInterface
    public void setItemOrientation(int wOrientation) {
        mBitmap.setItemOrientation(wOrientation);
    }

    /**
     * 获取在HTML中绘制块的默认水平对齐方式
     */
    @JavascriptInterface
    public int getItemHorizontalAlignment() {
        return mBitmap.getItemHorizontalAlignment();
    }

    /**
     * 设置在HTML中绘制块的默认水平对齐方式
     *
     * @param wHorizontalAlignment 绘制块的默认水平对齐方式
     */
    @JavascriptInterface
    public void setItemHorizontalAlignment(int wHorizontalAlignment) {
        mBitmap.setItemHorizontalAlignment(wHorizontalAlignment);
    }

    /**
     * 获取在HTML中绘制块的默认垂直对齐方式
     */
    @JavascriptInterface
    public int getItemVerticalAlignment() {
        return mBitmap.getItemVerticalAlignment();
    }

    /**
     * 设置在HTML中绘制块的默认垂直对齐方式
     *
     * @param wVerticalAlignment 绘制块的默认垂直对齐方式
     */
    @JavascriptInterface
    public void setItemVerticalAlignment(int wVerticalAlignment) {
        mBitmap.setItemVerticalAlignment(wVerticalAlignment);
    }

    /**
     * 获取在HTML中绘制块的默认笔对齐方式
     *
     * @return 笔对齐方式
     */
    @JavascriptInterface
    public int getItemPenAlignment() {
        return mBitmap.getItemPenAlignment();
    }

    /**
     * 设置在HTML中绘制块的默认笔对齐方式
     *
     * @param nPenAlignment 笔对齐模式
     */
    @JavascriptInterface
    public void setItemPenAlignment(int nPenAlignment) {
        mBitmap.setItemPenAlignment(nPenAlignment);
    }

    /**
     * 以左上方为原点，单位：毫米
     */
    @JavascriptInterface
    public boolean drawText(String text, double left, double top,
                            double wWidth, double wHeight, double wFontHeight,
                            int drawTextFormat) {
        // The box and the font height go through MM_2_01MM, so left 2.5 mm becomes 25 and a 3.2 mm
        // font becomes 32. drawTextFormat is passed unconverted.
        if (mBitmap.drawText(text, MM_2_01MM(left), MM_2_01MM(top),
                MM_2_01MM(wWidth), MM_2_01MM(wHeight),
                MM_2_01MM(wFontHeight), drawTextFormat) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 以左上方为原点，单位：毫米
     */
    @JavascriptInterface
    public boolean drawRichText(String text, double left, double top,
                                double wWidth, double wHeight, double wFontHeight,
                                int drawRichTextFormat) {
        // Same conversion as drawText; only the canvas method differs.
        if (mBitmap.drawRichText(text, MM_2_01MM(left), MM_2_01MM(top),
                MM_2_01MM(wWidth), MM_2_01MM(wHeight),
                MM_2_01MM(wFontHeight), drawRichTextFormat) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 以左上方为原点，单位：毫米
     */
    @JavascriptInterface
    public boolean draw1DBarcode(String text, int code1DType, double left,
                                 double top, double wWidth, double wHeight,
                                 double wHeightForText) {
        // The canvas takes the barcode type after the geometry, so the argument order changes
        // here. The height of the text under the bars is converted like the other sizes.
        if (mBitmap.draw1DBarcode(text, MM_2_01MM(left),
                MM_2_01MM(top), MM_2_01MM(wWidth), MM_2_01MM(wHeight),
                code1DType, MM_2_01MM(wHeightForText)) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 以左上方为原点，单位：毫米。宽度和高度相同。
     */
    @JavascriptInterface
    public boolean draw2DQRCode(String text, double left, double top,
                                double wHeight) {
        // One size is used for both width and height, so 20 mm gives a 200 x 200 area.
        if (mBitmap.draw2DQRCode(text, MM_2_01MM(left), MM_2_01MM(top),
                MM_2_01MM(wHeight)) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 以左上方为原点，单位：毫米
     */
    @JavascriptInterface
    public boolean draw2DPdf417(String text, double left, double top,
                                double wWidth, double wHeight) {
        // PDF417 keeps separate width and height, and both are converted.
        if (mBitmap.draw2DPdf417(text, MM_2_01MM(left), MM_2_01MM(top),
                MM_2_01MM(wWidth), MM_2_01MM(wHeight)) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 以左上方为原点，单位：毫米
     */
    @JavascriptInterface
    public boolean drawRectangle(double left, double top, double wWidth,
                                 double wHeight, double wLineThickness) {
        // Line thickness is converted like the box, so 0.3 mm becomes 3.
        if (mBitmap.drawRectangle(MM_2_01MM(left), MM_2_01MM(top),
                MM_2_01MM(wWidth), MM_2_01MM(wHeight),
                MM_2_01MM(wLineThickness)) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 以左上方为原点，单位：毫米
     */
    @JavascriptInterface
    public boolean fillRectangle(double left, double top, double wWidth,
                                 double wHeight) {
        // Filled shapes take no thickness; the matching canvas method is drawFillRectangle.
        if (mBitmap.drawFillRectangle(MM_2_01MM(left), MM_2_01MM(top),
                MM_2_01MM(wWidth), MM_2_01MM(wHeight)) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 以左上方为原点，单位：毫米
     */
    @JavascriptInterface
    public boolean drawRoundRectangle(double left, double top, double wWidth,
                                      double wHeight, double wRoundWidth, double wRoundHeight,
                                      double wLineThickness) {
        // Corner width and corner height are converted separately from the box.
        if (mBitmap.drawRoundRectangle(MM_2_01MM(left), MM_2_01MM(top),
                MM_2_01MM(wWidth), MM_2_01MM(wHeight),
                MM_2_01MM(wRoundWidth), MM_2_01MM(wRoundHeight),
                MM_2_01MM(wLineThickness)) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 以左上方为原点，单位：毫米
     */
    @JavascriptInterface
    public boolean fillRoundRectangle(double left, double top, double wWidth,
                                      double wHeight, double wRoundWidth, double wRoundHeight) {
        if (mBitmap.drawFillRoundRectangle(MM_2_01MM(left), MM_2_01MM(top),
                MM_2_01MM(wWidth), MM_2_01MM(wHeight),
                MM_2_01MM(wRoundWidth), MM_2_01MM(wRoundHeight)) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 以左上方为原点，单位：毫米
     */
    @JavascriptInterface
    public boolean drawEllipse(double left, double top, double wWidth,
                               double wHeight, double wLineThickness) {
        if (mBitmap.drawEllipse(MM_2_01MM(left), MM_2_01MM(top),
                MM_2_01MM(wWidth), MM_2_01MM(wHeight),
                MM_2_01MM(wLineThickness)) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 以左上方为原点，单位：毫米
     */
    @JavascriptInterface
    public boolean fillEllipse(double left, double top, double wWidth,
                               double wHeight) {
        if (mBitmap.drawFillEllipse(MM_2_01MM(left), MM_2_01MM(top),
                MM_2_01MM(wWidth), MM_2_01MM(wHeight)) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 以左上方为原点，单位：毫米
     */
    @JavascriptInterface
    public boolean drawCircle(double left, double top, double radius,
                              double wLineThickness) {
        // left and top are the top-left corner of the bounding square, not the centre. The radius
        // is doubled into a diameter before conversion, so radius 5 mm at (10, 10) gives corner
        // (100, 100) and size 100.
        if (mBitmap.drawEllipse(MM_2_01MM(left),
                MM_2_01MM(top), MM_2_01MM(radius * 2),
                MM_2_01MM(wLineThickness)) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 以左上方为原点，单位：毫米
     */
    @JavascriptInterface
    public boolean fillCircle(double left, double top, double radius) {
        // Same geometry as drawCircle, but filled.
        if (mBitmap.drawFillEllipse(MM_2_01MM(left),
                MM_2_01MM(top), MM_2_01MM(radius * 2)) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 以左上方为原点，单位：毫米
     */
    @JavascriptInterface
    public boolean drawLine(double left, double top, double right,
                            double bottom, double wLineThickness) {
        // right and bottom are the absolute coordinates of the end point, not a width and height.
        if (mBitmap.drawLine(MM_2_01MM(left), MM_2_01MM(top),
                MM_2_01MM(right), MM_2_01MM(bottom),
                MM_2_01MM(wLineThickness)) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 以左上方为原点，单位：毫米
     */
    @JavascriptInterface
    public boolean drawDashLine(double left, double top, double right,
                                double bottom, double wLineThickness, double[] pwDashLen,
                                int wDashCount) {
        // A null array draws nothing and returns false.
        if (pwDashLen == null) {
            return false;
        }
        // The length is the smaller of wDashCount and the array length, so extra entries are
        // ignored and a count of 0 gives an empty pattern. A negative count makes new int[] throw
        // NegativeArraySizeException. For example, {1.0, 0.5, 2.0} with a count of 2 becomes {10,
        // 5}.
        int[] dashLen = new int[Math.min(wDashCount, pwDashLen.length)];
        for (int i = 0; i < dashLen.length; ++i) {
            dashLen[i] = MM_2_01MM(pwDashLen[i]);
        }
        if (mBitmap.drawDashLine(MM_2_01MM(left), MM_2_01MM(top),
                MM_2_01MM(right), MM_2_01MM(bottom), MM_2_01MM(wLineThickness),
                dashLen, 0) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 以左上方为原点，单位：毫米
     */
    @JavascriptInterface
    public boolean drawDashLine2(double left, double top, double right,
                                 double bottom, double wLineThickness, double wDashLen1,
                                 double wDashLen2) {
        // Two dash lengths are passed as separate ints, so 1 mm and 0.5 mm become 10 and 5.
        if (mBitmap.drawDashLine(MM_2_01MM(left), MM_2_01MM(top),
                MM_2_01MM(right), MM_2_01MM(bottom), MM_2_01MM(wLineThickness),
                MM_2_01MM(wDashLen1), MM_2_01MM(wDashLen2)) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 以左上方为原点，单位：毫米
     */
    @JavascriptInterface
    public boolean drawDashLine4(double left, double top, double right,
                                 double bottom, double wLineThickness, double wDashLen1,
                                 double wDashLen2, double wDashLen3, double wDashLen4) {
        // Four lengths are packed into an int array and go through the same array form that
        // drawDashLine uses, with the same trailing 0.
        if (mBitmap.drawDashLine(MM_2_01MM(left), MM_2_01MM(top),
                MM_2_01MM(right), MM_2_01MM(bottom), MM_2_01MM(wLineThickness),
                new int[] { MM_2_01MM(wDashLen1), MM_2_01MM(wDashLen2), MM_2_01MM(wDashLen3),
                MM_2_01MM(wDashLen4) }, 0) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 绘制文件名为imageFile的文件到指定的矩形区域，单位：毫米<br>
     * 对于黑白色以外的颜色，其RGB的平均值若大于给定的阀值则为白色，否则为黑色。
     *
     * @param imageFile 要绘制的文件名
     * @param left    绘制区域的左上角x位置
     * @param top     绘制区域的左上角y位置
     * @param wWidth  绘制区域的宽度
     * @param wHeight 绘制区域的高度
     * @param nRGB    指定像素转为黑白色的阀值
     */
    @JavascriptInterface
    public boolean drawImageWithThreshold(String imageFile, double left,
                                          double top, double wWidth, double wHeight, int nRGB) {
        // nRGB is a brightness threshold, not a length, so it is passed unconverted.
        if (mBitmap.drawImage(imageFile, MM_2_01MM(left),
                MM_2_01MM(top), MM_2_01MM(wWidth), MM_2_01MM(wHeight),
                nRGB) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 绘制文件名为imageFile的文件到指定的矩形区域，单位：毫米<br>
     * 使用默认阀值转为黑白色。
     *
     * @param imageFile 要绘制的文件名
     * @param left    绘制区域的左上角x位置
     * @param top     绘制区域的左上角y位置
     * @param wWidth  绘制区域的宽度
     * @param wHeight 绘制区域的高度
     */
    @JavascriptInterface
    public boolean drawImage(String imageFile, double left, double top,
                             double wWidth, double wHeight) {
        // With no threshold given, the canvas applies its own default.
        if (mBitmap.drawImage(imageFile, MM_2_01MM(left), MM_2_01MM(top),
                MM_2_01MM(wWidth), MM_2_01MM(wHeight)) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 绘制文件名为imageFile的文件到指定位置，图像的大小保持不变。
     *
     * @param imageFile 要绘制的文件名
     * @param left    绘制区域的左上角x位置
     * @param top     绘制区域的左上角y位置
     */
    @JavascriptInterface
    public boolean drawImageWithActualSize(String imageFile, double left,
                                           double top) {
        // Only the position is converted; the image keeps its own pixel size.
        if (mBitmap.drawImage(imageFile, MM_2_01MM(left),
                MM_2_01MM(top)) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 绘制图片到指定的矩形区域，单位：毫米<br>
     * 对于黑白色以外的颜色，其RGB的平均值若大于给定的阀值则为白色，否则为黑色。
     *
     * @param bm         位图对象
     * @param left       绘制区域的左上角x位置
     * @param top        绘制区域的左上角y位置
     * @param wWidth     绘制区域的宽度
     * @param wHeight    绘制区域的高度
     * @param nRGBThresh 指定像素转为黑白色的阀值
     */
    public boolean drawBitmapWithThreshold(Bitmap bm, double left, double top,
                                           double wWidth, double wHeight, int nRGBThresh) {
        // Same as drawImageWithThreshold, but the source is a Bitmap already in memory.
        if (mBitmap.drawBitmap(bm, MM_2_01MM(left), MM_2_01MM(top),
                MM_2_01MM(wWidth), MM_2_01MM(wHeight),
                nRGBThresh) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 绘制图片到指定的矩形区域，单位：毫米<br>
     * 使用默认阀值转为黑白色。
     *
     * @param bm      位图对象
     * @param left    绘制区域的左上角x位置
     * @param top     绘制区域的左上角y位置
     * @param wWidth  绘制区域的宽度
     * @param wHeight 绘制区域的高度
     */
    public boolean drawBitmap(Bitmap bm, double left, double top,
                              double wWidth, double wHeight) {
        if (mBitmap.drawBitmap(bm, MM_2_01MM(left), MM_2_01MM(top),
                MM_2_01MM(wWidth), MM_2_01MM(wHeight)) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 绘制图片到指定位置，图像的大小保持不变。
     *
     * @param bm     位图对象
     * @param left   绘制区域的左上角x位置
     * @param top    绘制区域的左上角y位置
     */
    public boolean drawBitmapWithActualSize(Bitmap bm, double left, double top) {
        if (mBitmap.drawBitmap(bm, MM_2_01MM(left),
                MM_2_01MM(top)) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 绘制图片流到指定的矩形区域，单位：毫米<br>
     * 对于黑白色以外的颜色，其RGB的平均值若大于给定的阀值则为白色，否则为黑色。
     *
     * @param is         位图流对象
     * @param left       绘制区域的左上角x位置
     * @param top        绘制区域的左上角y位置
     * @param wWidth     绘制区域的宽度
     * @param wHeight    绘制区域的高度
     * @param nRGBThresh 指定像素转为黑白色的阀值
     */
    @JavascriptInterface
    public boolean drawBitmapStreamWithThreshold(InputStream is, double left,
                                                 double top, double wWidth, double wHeight, int nRGBThresh) {
        // The stream is handed to the canvas as it is; this method neither reads nor closes it.
        if (mBitmap.drawBitmap(is, MM_2_01MM(left), MM_2_01MM(top),
                MM_2_01MM(wWidth), MM_2_01MM(wHeight),
                nRGBThresh) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 绘制图片流到指定的矩形区域，单位：毫米<br>
     * 使用默认阀值转为黑白色。
     *
     * @param is      位图流对象
     * @param left    绘制区域的左上角x位置
     * @param top     绘制区域的左上角y位置
     * @param wWidth  绘制区域的宽度
     * @param wHeight 绘制区域的高度
     */
    @JavascriptInterface
    public boolean drawBitmapStream(InputStream is, double left, double top,
                                    double wWidth, double wHeight) {
        if (mBitmap.drawBitmap(is, MM_2_01MM(left), MM_2_01MM(top),
                MM_2_01MM(wWidth), MM_2_01MM(wHeight)) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 绘制图片流到指定位置，图像的大小保持不变。
     *
     * @param is     位图流对象
     * @param left   绘制区域的左上角x位置
     * @param top    绘制区域的左上角y位置
     */
    @JavascriptInterface
    public boolean drawBitmapStreamWithActualSize(InputStream is, double left,
                                                  double top) {
        if (mBitmap.drawBitmap(is, MM_2_01MM(left),
                MM_2_01MM(top)) == IAtBitmap.ResultCode.OK) {
            return true;
        }
        return false;
    }

    /**
     * 把毫米值转换为协议中使用的数值，单位0.1毫米（LabelScaleUnit.MM01）。
     */
    private static int MM_2_01MM(double mm) {
        // Math.round on a double gives a long, rounded half up, which is then cast to int. So 1.25
        // mm gives 12.5 and then 13, -0.05 mm gives -0.5 and then 0, and NaN gives 0. Values
        // beyond about 214 million millimetres overflow the int cast and wrap.
        return (int) Math.round(mm * 10);
    }
}
