package com.syrovia.lpapi;

import android.graphics.Bitmap;

import com.syrovia.printer.IDzPrinter;

import java.io.InputStream;
import java.util.List;

/**
 * 创建位图接口
 * <pre>
 *     通过调用类似drawText、drawBitmap这样的命令将内容画入位图中。
 * </pre>
 */
public interface IAtBitmap extends com.syrovia.printer.IAtBitmap
{
    /**
     * 标签单位定义
     */
    interface LabelScaleUnit
    {
        int PIXEL = 0;      // 点
        int MM01 = 1;       // 1/10 mm坐标系
    }

    /**
     * 位置对齐枚举定义
     */
    interface ItemAlignment
    {
        int NEAR = 0;       // 对齐结果相对于屏幕左侧或者标签上侧
        int CENTER = 1;     // 对齐结果相对于屏幕或者标签中间
        int FAR = 2;        // 对齐结果相对于屏幕右侧或者标签下侧
        int SAMEASITEM = 3; // 使用与对象本身相同的对齐方式

        int LEFT = NEAR;    // 设置水平方向对齐为左侧
        int RIGHT = FAR;    // 设置水平方向对齐为右侧
        int TOP = NEAR;     // 设置垂直方向对齐为顶侧
        int MIDDLE = CENTER;// 设置垂直方向对齐为居中
        int BOTTOM = FAR;   // 设置垂直方向对齐为底侧
    }

    /**
     * 绘制对象时笔触的对齐方式
     */
    interface PenAlignment
    {
        int CENTER = 0;     // 笔触的边框总是以位图中对象边框为中心绘制
        int INSET = 1;      // 笔触的边框总是位于位图中对象边框的内侧
    }

    /**
     * 字体风格定义，可以组合
     */
    interface FontStyle
    {
        int REGULAR = 0;    // 正常
        int BOLD = 1;       // 加粗
        int ITALIC = 2;     // 斜体
        int BOLDITALIC = 3; // 加粗 + 斜体
        int UNDERLINE = 4;  // 下划线
        int STRIKEOUT = 8;  // 删除线
    }

    /**
     * 返回代码定义
     */
    interface ResultCode
    {
        int OK = 0;                 // 正常
        int PARAM_ERROR = 1;        // 参数有误
        int SYSTEM_ERROR = 2;       // 系统错误
        int NOPRINTDATA = 5;        // 无可打印数据
        int NOPAGEDIMENSION = 6;    // 没有标签信息
        int INVALID_FILE = 7;       // 文件无效
        int PRINTDATANOTREADY = 8;  // 打印数据未准备好
    }

    /**
     * 一维条码类型定义
     */
    interface BarcodeType1D
    {
        int UPC_A = 20;         // UPC_A: A mandatory 11-digit numeric input with a check digit.
        int UPC_E = 21;         // UPC_E: generates a zero-compressed bar code.
        int EAN13 = 22;         // EAN13: accepts 12-digit mandatory numeric and appends a check digit.
        int EAN8 = 23;          // EAN8: accepts 7-digit mandatory numeric and appends a check digit.
        int CODE39 = 24;        // Code 3 of 9: can input digits: 0-9, letters: A-Z, special symbols: + - % $ ., / *.
        int ITF25 = 25;         // Inleaved 2 of 5: accepts a numeric input with only even number of digits and includes a check digit.
        int CODABAR = 26;       // Codabar: can input digits: 0-9, special symbols: $ : / . + and letters: A B C D.
        int CODE93 = 27;        // CODE93
        int CODE128 = 28;       // CODE128
        int ISBN = 29;          // reads a 13 digit ISBN code with prifix 978.
        int ECODE39 = 30;       // E-Code 3 of 9

        int AUTO = 60;          // 自动选择合适的类型
    }

    /**
     * 位图对象的工厂方法定义
     */
    class Factory
    {
        public static IAtBitmap createInstance()
        {
            return createInstance(IDzPrinter.Factory.getInstance());
        }

        public static IAtBitmap createInstance(IDzPrinter printer)
        {
            return new AtBitmap(printer);
        }
    }

    /**
     * 设置背景颜色
     *
     * @param bkColor 背景颜色
     */
    void setBackground(int bkColor);

    /**
     * 开始一个新作业(创建一组位图以及一个位图上下文)
     * <pre>
     *     作业开始设定标签大小
     * </pre>
     *
     * @param labelWidth  物理标签宽度
     * @param labelHeight 物理标签高度
     * @return 返回ResultCode中的结果码
     */
    int startJob(int labelWidth, int labelHeight);

    /**
     * 开始一个新作业(创建一组位图以及一个位图上下文)
     * <pre>
     *     作业开始设定标签大小
     * </pre>
     *
     * @param labelWidth  物理标签宽度
     * @param labelHeight 物理标签高度
     * @param labelGap    物理标签间距
     * @return 返回ResultCode中的结果码
     */
    int startJob(int labelWidth, int labelHeight, int labelGap);

    /**
     * 开始一个新作业(创建一组位图以及一个位图上下文)
     * <pre>
     *     作业开始设定标签大小
     * </pre>
     *
     * @param labelWidth  物理标签宽度
     * @param labelHeight 物理标签高度
     * @param labelGap    物理标签间距
     * @param densityDpi  物理标签密度
     * @return 返回ResultCode中的结果码
     */
    int startJob(int labelWidth, int labelHeight, int labelGap, int densityDpi);

    /**
     * 开始一个新作业(创建一组位图以及一个位图上下文)
     * <pre>
     *     作业开始设定标签大小
     * </pre>
     *
     * @param labelWidth  物理标签宽度
     * @param labelHeight 物理标签高度
     * @param labelGap    物理标签间距
     * @param widthDpi    标签X方向的分辨率
     * @param heightDpi   标签Y方向的分辨率
     * @return 返回ResultCode中的结果码
     */
    int startJob(int labelWidth, int labelHeight, int labelGap, int widthDpi, int heightDpi);

    /**
     * 提供所有自定义设置功能的版本，widthDpi和heightDpi定义同上
     *
     * @param jobName      作业名称，便于后期管理，可以为NULL
     * @param labelScale   标签单位定义，参考 LabelScaleUnit
     * @return 返回ResultCode中的结果码
     */
    int startJob(int labelWidth, int labelHeight, int labelGap, int widthDpi, int heightDpi, String jobName, int labelScale);

    /**
     * 放弃作业绘制
     *
     * @return 返回ResultCode中的结果码
     */
    int abortJob();

    /**
     * 完成作业绘制
     *
     * @return 返回ResultCode中的结果码
     */
    int endJob();

    /**
     * 获取当前作业内所有图片数据，可用于用户自行打印
     *
     * @param bitmaps 返回当前作业中所有Page对应的图片数据
     */
    int getJobPages(List<Bitmap> bitmaps);

    /**
     * 开始一个新的标签制作(创建标签上下文)
     *
     * @return 返回ResultCode中的结果码
     */
    int startPage();

    /**
     * 完成标签绘制
     *
     * @return 返回ResultCode中的结果码
     */
    int endPage();

    /**
     * 设置页面方向
     *
     * @param orientation 页面方向
     * @return 返回ResultCode中的结果码
     */
    int setItemOrientation(int orientation);

    /**
     * 返回页面方向
     *
     * @return 返回页面方向
     */
    int getItemOrientation();

    /**
     * 设置水平对齐
     *
     * @param textAlignment 对齐方式，参考 ItemAlignment
     * @return 返回ResultCode中的结果码
     */
    int setItemHorizontalAlignment(int textAlignment);

    /**
     * 返回水平对齐
     *
     * @return 返回水平对齐，参考 ItemAlignment
     */
    int getItemHorizontalAlignment();

    /**
     * 设置垂直对齐
     *
     * @param textAlignment 对齐方式，参考 ItemAlignment
     * @return 返回ResultCode中的结果码
     */
    int setItemVerticalAlignment(int textAlignment);

    /**
     * 返回垂直对齐
     *
     * @return 返回垂直对齐，参考 ItemAlignment
     */
    int getItemVerticalAlignment();

    /**
     * 设置画笔对齐方式
     *
     * @param penAlignment 画笔对齐，参考 PenAlignment
     * @return 返回ResultCode中的结果码
     */
    int setItemPenAlignment(int penAlignment);

    /**
     * 返回画笔对齐方式
     *
     * @return 返回画笔对齐，参考 PenAlignment
     */
    int getItemPenAlignment();

    /**
     * 获取打印文本的长度，单位为像素。
     */
    int getStrPrintLength(String strText, int height, int fontStyle);

    /**
     * 绘制一段文本
     *
     * @param text    要显示的文本
     * @param x       显示文本矩形的x坐标
     * @param y       显示文本矩形的y坐标
     * @param width   显示文本矩形的宽度
     * @param height  显示文本矩形的高度
     * @param fontHeight 字体高度
     * @param fontStyle  字体风格，参考 FontStyle；对齐方式由 setItemHorizontalAlignment、setItemVerticalAlignment 设置
     * @return 返回ResultCode中的结果码
     */
    int drawText(String text, int x, int y, int width, int height, int fontHeight, int fontStyle);

    /**
     * 绘制一段自由文本
     *
     * @param text   要显示的文本
     * @param x      显示文本矩形的x坐标
     * @param y      显示文本矩形的y坐标
     * @param height 显示文本矩形的高度
     * @return 返回ResultCode中的结果码
     */
    int drawText(String text, int x, int y, int height);

    /**
     * 绘制一段文本
     *
     * @param text   要显示的文本
     * @param x      显示文本矩形的x坐标
     * @param y      显示文本矩形的y坐标
     * @param width  显示文本矩形的宽度
     * @param height 显示文本矩形的高度
     * @return 返回ResultCode中的结果码
     */
    int drawText(String text, int x, int y, int width, int height);

    /**
     * 绘制一段富文本(混合)
     *
     * @param richText 要显示的文本
     * @param x        显示文本矩形的x坐标
     * @param y        显示文本矩形的y坐标
     * @param width      显示文本矩形的宽度
     * @param height     显示文本矩形的高度
     * @param fontHeight 字体高度
     * @param fontStyle  字体风格，参考 FontStyle；对齐方式由 setItemHorizontalAlignment、setItemVerticalAlignment 设置
     * @return 返回ResultCode中的结果码
     */
    int drawRichText(String richText, int x, int y, int width, int height, int fontHeight, int fontStyle);

    /**
     * 绘制一维条码
     * <pre>
     *     将定义的一维条码绘制入画布（位图或标签）。
     * </pre>
     *
     * @param barcodeData    一维条码的条码数据
     * @param x              一维条码的绘制位置x坐标
     * @param y              一维条码的绘制位置y坐标
     * @param barcodeWidth   一维条码的总绘制单元宽度
     * @param barcodeHeight  一维条码的总绘制单元高度
     * @param codeScheme     一维条码的模式，参考 BarcodeType1D
     * @param showText       条码下方显示条码数据的文字高度，0表示不显示
     * @return 返回ResultCode中的结果码
     */
    int draw1DBarcode(String barcodeData, int x, int y, int barcodeWidth, int barcodeHeight, int codeScheme, int showText);

    /**
     * 绘制一维条码
     * <pre>
     *     将定义的一维条码绘制入画布（位图或标签）。
     * </pre>
     *
     * @param barcodeData   一维条码的条码数据
     * @param x             一维条码的绘制位置x坐标
     * @param y             一维条码的绘制位置y坐标
     * @param barcodeWidth  一维条码的总绘制单元宽度
     * @param barcodeHeight 一维条码的总绘制单元高度
     * @return 返回ResultCode中的结果码
     */
    int draw1DBarcode(String barcodeData, int x, int y, int barcodeWidth, int barcodeHeight);

    /**
     * 绘制二维码
     *
     * @param QrCodeData    二维码的内容数据
     * @param x             二维码的绘制位置x坐标
     * @param y             二维码的绘制位置y坐标
     * @param QrCodeWidth   二维码的总绘制单元宽度（宽高是一样的大小）
     * @param QrCodeLevel   二维码纠错等级
     * @return 返回ResultCode中的结果码
     */
    int draw2DQRCode(String QrCodeData, int x, int y, int QrCodeWidth, int QrCodeLevel);

    /**
     * 绘制二维码
     *
     * @param QrCodeData    二维码的内容数据
     * @param x             二维码的绘制位置x坐标
     * @param y             二维码的绘制位置y坐标
     * @param QrCodeWidth   二维码的总绘制单元宽度（宽高是一样的大小）
     * @return 返回ResultCode中的结果码
     */
    int draw2DQRCode(String QrCodeData, int x, int y, int QrCodeWidth);

    /**
     * 绘制PDF417二维码
     *
     * @param PdfCodeData   二维码的内容数据
     * @param x             二维码的绘制位置x坐标
     * @param y             二维码的绘制位置y坐标
     * @param PdfCodeWidth  二维码所占的宽度
     * @param PdfCodeHeight 二维码所占的高度
     * @return 返回ResultCode中的结果码
     */
    int draw2DPdf417(String PdfCodeData, int x, int y, int PdfCodeWidth, int PdfCodeHeight);

    /**
     * 绘制一个矩形框（空心矩形）
     *
     * @param x         矩形x坐标
     * @param y         矩形y坐标
     * @param width     矩形的总绘制单元宽度
     * @param height    矩形的总绘制单元高度
     * @param lineWidth    矩形框线宽
     * @return 返回ResultCode中的结果码
     */
    int drawRectangle(int x, int y, int width, int height, int lineWidth);

    /**
     * 绘制一个实心矩形框
     *
     * @param x         矩形x坐标
     * @param y         矩形y坐标
     * @param width     矩形的总绘制单元宽度
     * @param height    矩形的总绘制单元高度
     * @return 返回ResultCode中的结果码
     */
    int drawFillRectangle(int x, int y, int width, int height);

    /**
     * 绘制一个圆角矩形框（空心矩形）
     *
     * @param x            圆角矩形x坐标
     * @param y            圆角矩形y坐标
     * @param width        圆角矩形的总绘制单元宽度
     * @param height       圆角矩形的总绘制单元高度
     * @param filletWidth  圆角的水平半径
     * @param filletHeight 圆角的垂直半径
     * @param lineWidth       圆角矩形框线宽
     * @return 返回ResultCode中的结果码
     */
    int drawRoundRectangle(int x, int y, int width, int height, int filletWidth, int filletHeight, int lineWidth);

    /**
     * 绘制一个圆角矩形框（空心矩形）
     *
     * @param x         圆角矩形x坐标
     * @param y         圆角矩形y坐标
     * @param width     圆角矩形的总绘制单元宽度
     * @param height    圆角矩形的总绘制单元高度
     * @param lineWidth    圆角矩形框线宽
     * @param filletRadius 圆角半径
     * @return 返回ResultCode中的结果码
     */
    int drawRoundRectangle(int x, int y, int width, int height, int lineWidth, int filletRadius);

    /**
     * 绘制一个实心圆角矩形
     *
     * @param x            圆角矩形x坐标
     * @param y            圆角矩形y坐标
     * @param width        圆角矩形的总绘制单元宽度
     * @param height       圆角矩形的总绘制单元高度
     * @param filletWidth  圆角的水平半径
     * @param filletHeight 圆角的垂直半径
     * @return 返回ResultCode中的结果码
     */
    int drawFillRoundRectangle(int x, int y, int width, int height, int filletWidth, int filletHeight);

    /**
     * 绘制一个实心圆角矩形
     *
     * @param x         圆角矩形x坐标
     * @param y         圆角矩形y坐标
     * @param width     圆角矩形的总绘制单元宽度
     * @param height    圆角矩形的总绘制单元高度
     * @param filletRadius 圆角半径
     * @return 返回ResultCode中的结果码
     */
    int drawFillRoundRectangle(int x, int y, int width, int height, int filletRadius);

    /**
     * 绘制一个空心椭圆框
     *
     * @param x         椭圆x坐标
     * @param y         椭圆y坐标
     * @param width     椭圆的总绘制单元宽度
     * @param height    椭圆的总绘制单元高度
     * @param lineWidth    椭圆框线宽
     * @return 返回ResultCode中的结果码
     */
    int drawEllipse(int x, int y, int width, int height, int lineWidth);

    /**
     * 绘制一个空心圆框
     *
     * @param x         圆x坐标
     * @param y         圆y坐标
     * @param diameter  直径的绘制单元数量
     * @param lineWidth    圆框线宽
     * @return 返回ResultCode中的结果码
     */
    int drawEllipse(int x, int y, int diameter, int lineWidth);

    /**
     * 绘制一个实心椭圆
     *
     * @param x         椭圆x坐标
     * @param y         椭圆y坐标
     * @param width     椭圆的总绘制单元宽度
     * @param height    椭圆的总绘制单元高度
     * @return 返回ResultCode中的结果码
     */
    int drawFillEllipse(int x, int y, int width, int height);

    /**
     * 绘制一个实心圆
     *
     * @param x         圆x坐标
     * @param y         圆y坐标
     * @param diameter  直径的绘制单元数量
     * @return 返回ResultCode中的结果码
     */
    int drawFillEllipse(int x, int y, int diameter);

    /**
     * 绘制一条直线
     *
     * @param startX 起始点x坐标
     * @param startY 起始点y坐标
     * @param endX   终点x坐标
     * @param endY   终点y坐标
     * @param lineW  线宽
     * @return 返回ResultCode中的结果码
     */
    int drawLine(int startX, int startY, int endX, int endY, int lineW);

    /**
     * 绘制一条虚线
     *
     * @param startX 起始点x坐标
     * @param startY 起始点y坐标
     * @param endX   终点x坐标
     * @param endY   终点y坐标
     * @param lineW  线宽
     * @param styles 虚线的样式，表示一个循环单元的点长序列（实虚交替）
     * @param phase  首个循环距离起始点的偏移长度
     * @return 返回ResultCode中的结果码
     */
    int drawDashLine(int startX, int startY, int endX, int endY, int lineW, int[] styles, int phase);

    /**
     * 绘制一条虚线
     *
     * @param startX       起始点x坐标
     * @param startY       起始点y坐标
     * @param endX         终点x坐标
     * @param endY         终点y坐标
     * @param lineW        线宽
     * @param dashLength     表示一个循环内实的部分长度
     * @param gapLength       表示一个循环内虚的部分长度
     * @return 返回ResultCode中的结果码
     */
    int drawDashLine(int startX, int startY, int endX, int endY, int lineW, int dashLength, int gapLength);

    /**
     * 绘制一条虚线
     *
     * @param startX   起始点x坐标
     * @param startY   起始点y坐标
     * @param endX     终点x坐标
     * @param endY     终点y坐标
     * @param lineW    线宽
     * @param dashLength 表示一个循环内实的部分长度
     * @param gapLength   表示一个循环内虚的部分长度
     * @param offset   表示首个循环的偏移
     * @param cycleCount 共进行多少次循环
     * @return 返回ResultCode中的结果码
     */
    int drawDashLine(int startX, int startY, int endX, int endY, int lineW, int dashLength, int gapLength, int offset, int cycleCount);

    /**
     * 从图片源绘制一副图片
     *
     * @param imageUri 一副图片的Uri
     * @param x        绘制内容x坐标
     * @param y        绘制内容y坐标
     * @param width    图片绘制单元的宽度
     * @param height   图片绘制单元的高度
     * @param threshold 转为黑白色的阀值，灰度不超过阀值的像素为黑色
     * @return 返回ResultCode中的结果码
     */
    int drawImage(String imageUri, int x, int y, int width, int height, int threshold);

    /**
     * 从图片源绘制一副图片
     *
     * @param imageUri 一副图片的Uri
     * @param x        绘制内容x坐标
     * @param y        绘制内容y坐标
     * @return 返回ResultCode中的结果码
     */
    int drawImage(String imageUri, int x, int y);

    /**
     * 从图片源绘制一副图片
     *
     * @param imageUri 一副图片的Uri
     * @param x        绘制内容x坐标
     * @param y        绘制内容y坐标
     * @param width    图片绘制单元的宽度
     * @param height   图片绘制单元的高度
     * @return 返回ResultCode中的结果码
     */
    int drawImage(String imageUri, int x, int y, int width, int height);

    /**
     * 绘制Android的位图类为黑白图片
     *
     * @param bitmap 图片数据
     * @param x      绘制内容x坐标
     * @param y      绘制内容y坐标
     * @param width  图片绘制单元的宽度
     * @param height 图片绘制单元的高度
     * @param threshold 转为黑白色的阀值，灰度不超过阀值的像素为黑色
     * @return 返回ResultCode中的结果码
     */
    int drawBitmap(Bitmap bitmap, int x, int y, int width, int height, int threshold);

    /**
     * 绘制Android的位图类为黑白图片
     *
     * @param bitmap 图片数据
     * @param x      绘制内容x坐标
     * @param y      绘制内容y坐标
     * @return 返回ResultCode中的结果码
     */
    int drawBitmap(Bitmap bitmap, int x, int y);

    /**
     * 绘制Android的位图类为黑白图片
     *
     * @param bitmap 图片数据
     * @param x      绘制内容x坐标
     * @param y      绘制内容y坐标
     * @param width  图片绘制单元的宽度
     * @param height 图片绘制单元的高度
     * @return 返回ResultCode中的结果码
     */
    int drawBitmap(Bitmap bitmap, int x, int y, int width, int height);

    /**
     * 绘制图片字节流为黑白图片
     *
     * @param bitmapDataStream 一副图片的字节流
     * @param x                绘制内容x坐标
     * @param y                绘制内容y坐标
     * @param width            图片绘制单元的宽度
     * @param height           图片绘制单元的高度
     * @param threshold        转为黑白色的阀值，灰度不超过阀值的像素为黑色
     * @return 返回ResultCode中的结果码
     */
    int drawBitmap(InputStream bitmapDataStream, int x, int y, int width, int height, int threshold);

    /**
     * 绘制图片字节流为黑白图片
     *
     * @param bitmapDataStream 一副图片的字节流
     * @param x                绘制内容x坐标
     * @param y                绘制内容y坐标
     * @return 返回ResultCode中的结果码
     */
    int drawBitmap(InputStream bitmapDataStream, int x, int y);

    /**
     * 绘制图片字节流为黑白图片
     *
     * @param bitmapDataStream 一副图片的字节流
     * @param x                绘制内容x坐标
     * @param y                绘制内容y坐标
     * @param width            图片绘制单元的宽度
     * @param height           图片绘制单元的高度
     * @return 返回ResultCode中的结果码
     */
    int drawBitmap(InputStream bitmapDataStream, int x, int y, int width, int height);
}
