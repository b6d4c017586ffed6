/*
 * Declares the command set of a label-printer wrapper, layered on the base IAtESCPOS interface of
 * the printer package: device and status queries, parameter saving, character styling, margins and
 * spacing, paper feeding, and barcode and bitmap printing. The nested interfaces hold the byte
 * values these commands take. Some are indexes picked from a set. Others are single-bit flags,
 * combined with bitwise OR and tested with AND. Every command returns void, so a caller gets no
 * reply value from the call itself. Factory is the only shown way to get an implementation, and it
 * wraps the printer object returned by IDzPrinter.Factory.getInstance().
 */
package com.syrovia.lpapi;

import android.graphics.Bitmap;

import com.syrovia.printer.IDzPrinter;

/**
 * This interface defines all the methods
 * which classes or objects can be sent to the printer.
 * 此接口定义了爱特ESC打印机中用于图片打印的命令。
 */
public interface IAtESCPOS extends com.syrovia.printer.IAtESCPOS {

    /**
     * 查询硬件版本.
     */
    public void queryHardwareVersion();

    /**
     * 查询软件版本.
     */
    public void querySoftwareVersion();

    /**
     * 查询设备序列号.
     */
    public void queryDeviceSerialNo();

    /**
     * 查询厂商信息.
     */
    public void queryManufacturer();

    /**
     * 查询不同类型的序列号信息.
     *
     * @param cmd1 命令参数1
     * @param cmd2 命令参数2
     * @param cmd3 命令参数3
     * @param cmd4 命令参数4
     */
    public void queryStateSerialNo(byte cmd1, byte cmd2, byte cmd3, byte cmd4);

    /**
     * 恢复默认参数.
     */
    public void restoreDefaultParam();

    /**
     * 使当前的参数设置生效, 或保存参数到非易失性存储器，以便于在较少打印机以后继续生效.
     */
    public void commitCurrentParam();

    /**
     * 设置蓝牙传输波特率
     *
     * @param param 波特率参数
     */
    public void setBaudRate(byte param);

    /**
     * 查询硬件特性.
     *
     */
    public void queryHardwareFeature();

    /**
     * 初始化打印机
     * 初始化打印机会清空内部缓冲区，以及恢复相关的打印参数到默认/关闭状态。
     */
    public void init();

    /**
     * 查询当前打印机的打印状态
     */
    public void queryPrinterStatus();

    /**
     * 查询当前打印机的纸张状态
     */
    public void queryPaperStatus();

    /**
     * 字体类型和模式选择（命令比较复杂，不推荐使用）
     * B7 - 未定义
     * B6 - 未定义
     * B5 - 未定义
     * B4 - 未定义
     * B3: 0:粗体模式关闭; 1:粗体模式打开
     * B2: 0:字符高度一倍模式关闭; 1:字符高度两倍模式打开
     * B1: 0:字符宽度一倍模式关闭; 1:字符宽度两倍模式打开
     * B0: 0:纵向的字符倍常模式关闭; 1:纵向的字符放大两倍模式打开
     *
     * @param param 模式
     * @param bold        粗体模式
     * @param doubleHeight 字符高度两倍模式
     * @param doubleWidth 字符宽度两倍模式
     * @param underLine   下划线模式
     */
    public void setPrintMode(byte param, boolean bold,
                             boolean doubleHeight, boolean doubleWidth, boolean underLine);

    /**
     * 字体设置
     *
     * @param param 字体
     */
    public void setFontType(byte param);

    /**
     * 接收数据时字符锁定方式设置（命令比较复杂，不推荐使用）.
     *
     * @param param 模式
     */
    public void setLPZoom(boolean param);

    /**
     * 设置字体大小（命令比较复杂，不推荐使用）
     * B7: 字符上划线模式: 0 -不使用字符上划线模式
     * 1 -使用字符上划线模式
     * B6: 反向字符模式: 0 -不使用黑白反向字符模式
     * 1 -使用黑白反向字符模式
     * B5: 字符下划线模式: 0 -字符下划线模式OFF
     * 1 -字符下划线模式ON(下划线两点宽）
     * B4: 未定义
     * B3: 0:字符高度一倍模式关闭; 1:字符高度两倍模式打开
     * B2: 0:字符宽度一倍模式关闭; 1:字符宽度两倍模式打开
     * B1: 0:纵向的字符倍常模式关闭; 1:纵向的字符放大两倍模式打开
     * B0: 0:横向的字符倍常模式关闭; 1:横向的字符放大两倍模式打开
     *
     * @param up        字符上划线模式
     * @param reverse   反向字符模式
     * @param underLine 字符下划线模式
     */
    public void setCharacterMode(boolean up,
                                 boolean reverse, boolean underLine);

    /**
     * 设置字体大小
     *
     * @param param1 横向字体
     * @param param2 纵向字体
     */
    public void setCharacterZoom(int param1, int param2);

    /**
     * 设置字体加粗
     *
     * @param param 字体
     */
    public void setBoldPrint(boolean param);

    /**
     * 设置高度两倍模式
     *
     * @param param 模式
     */
    public void setDoublePrint(boolean param);

    /**
     * 设置下划线模式
     *
     * @param param 模式
     */
    public void setUnderLine(byte param);

    /**
     * 黑白反白设置
     *
     * @param param 模式
     */
    public void setAntiWhitePrint(boolean param);

    /**
     * 设置字间距
     *
     * @param param 字间距参数
     */
    public void setCharacterRightSpacing(int param);

    /**
     * 左右字间距设置（命令比较复杂，不推荐使用）
     *
     * @param param1 左字间距
     * @param param2 右字间距
     */
    public void setCharacterLRSpacing(int param1, int param2);

    /**
     * 设置左边界（命令比较复杂，不推荐使用）.
     *
     * @param param 左边界距离
     */
    public void setLeftByteMargin(int param);

    /**
     * 设置右边界（命令比较复杂，不推荐使用）.
     *
     * @param param 右边界距离
     */
    public void setRightByteMargin(int param);

    /**
     * 设置左边界.
     *
     * @param param 左边界距离
     */
    public void setLeftDotMargin(int param);

    /**
     * 设置右边界.
     *
     * @param param 右边界距离
     */
    public void setRightDotMargin(int param);

    /**
     * 恢复默认行间距.
     */
    public void restoreDefaultLineSpacing();

    /**
     * 设置行间距.
     *
     * @param param 行间距参数
     */
    public void setDotLineSpacing(int param);

    /**
     * 设置横向跳格位置（命令比较复杂，不推荐使用）
     *
     * @param params 位置数组
     */
    public void setTabPosition(final int[] params);

    /**
     * 打印字符（命令比较复杂，不推荐使用）
     */
    public void nextTab();

    /**
     * 使打印位置移动到绝对位置（命令比较复杂，不推荐使用）
     *
     * @param param 点参数
     */
    public void setAbsolutePrintDotPosition(int param);

    /**
     * 设置水平相对位置（命令比较复杂，不推荐使用）
     *
     * @param param 位置点
     */
    public void setHorizontalAlignment(byte param);

    /**
     * 设置竖直相对位置（命令比较复杂，不推荐使用）
     *
     * @param param 位置点
     */
    public void setVerticalAlignment(byte param);

    /**
     * 打印当前行内容及一行空行.（命令比较复杂，不推荐使用）
     */
    public void FeedOneLineWithPrintData();

    /**
     * 打印缓存数据.（命令比较复杂，不推荐使用）
     */
    public void printData();

    /**
     * 打印空行.
     *
     * @param lines 空行点
     */
    public void FeedLines(int lines);

    /**
     * 打印空字节.
     *
     * @param dots 空字节点
     */
    public void FeedDots(int dots);

    /**
     * Feed to Black Label（命令比较复杂，不推荐使用）
     */
    public void FeedToBlackLabel();

    /**
     * Print Data And Feed to Black Label（命令比较复杂，不推荐使用）.
     */
    public void PrintDataAndFeedToBlackLabel();

    /**
     * 设置条形码高度.
     *
     * @param height 条形码高度（单位点）
     */
    public void setBarcodeHeight(int height);

    /**
     * 设置虚线条的宽度和横向跳格.
     *
     * @param param 虚线条宽度
     */
    public void setBlackBarWidth(int param);

    /**
     * 条形码打印字型设置.
     *
     * @param param 字型选择
     */
    public void setBarcodeTextFontType(byte param);

    /**
     * 条形号是否打印内容的位置设置.
     *
     * @param param 位置选择
     */
    public void setBarcodeTextPosition(byte param);

    /**
     * 一维条形码打印（命令比较复杂，不推荐使用）.
     *
     * @param data 条形码数据
     * @param code 条形码类型
     */
    public void printBarcodeTypeOne(String data, byte code);

    /**
     * 一维条形码打印（旧版接口，命令比较复杂，不推荐使用）.
     *
     * @param data 条形码数据
     * @param code 条形码类型
     */
    public void printBarcodeTypeTwo(String data, byte code);

    /**
     * 打印一行列点阵图形数据（命令比较复杂，不推荐使用）.
     *
     * @param data 数据
     */
    public void printBitmapRowData(byte[] data);

    /**
     * 打印一行列点阵图形数据（命令比较复杂，不推荐使用）.
     *
     * @param data 数据
     * @param n 行数
     */
    public void printBitmapRowData(byte[] data, int n);

    /**
     * 打印点阵数据（命令比较复杂，不推荐使用）.
     *
     * @param data 数据
     * @param mode 模式
     */
    public void printBitmapModeArrayData(byte[] data, byte mode);

    /**
     * 打印Bitmap.
     *
     * @param bitmap bitmap
     */
    public void printBitmap(Bitmap bitmap);

    /**
     * 打印文本.
     *
     * @param text 文本
     */
    public void printText(String text);

    /**
     * 清除缓存.
     */
    public void clearBuffer();

    /**
     * 打印数据的黑白反白设定参数值.
     */
    public interface AntiWhitePrint {
        /**
         * Interface fields are implicitly public static final, so every value in these nested
         * groups is a compile-time constant that can't be reassigned, even though only public
         * static is written.
         */
        public static byte Disable = 0x00;//常规黑白打印
        public static byte Enable = 0x01;//会黑白反白打印
    }

    /**
     * 条形号是否打印内容的位置设置参数值.
     */
    public interface BarcodeTextPosition {
        /**
         * Values run from 0 to 3, and AboveAndBelow equals AboveBarcode | BelowBarcode (0x01 |
         * 0x02 = 0x03), so the two low bits act as separate above and below switches.
         */
        public static byte None = 0x00;//不打印内容
        public static byte AboveBarcode = 0x01;//在条形码上方打印
        public static byte BelowBarcode = 0x02;//在条形码下方打印
        public static byte AboveAndBelow = 0x03;//条形码上下都打印
    }

    /**
     * 蓝牙传输波特率参数值.
     */
    public interface BaudRate {
        /**
         * These are sequential indexes 0 to 6, passed as the byte argument of setBaudRate. They
         * are not the rates themselves; 115200 would not even fit in a byte.
         */
        public static byte BaudRate_9600 = 0x00;
        public static byte BaudRate_19200 = 0x01;
        public static byte BaudRate_38400 = 0x02;
        public static byte BaudRate_57600 = 0x03;
        public static byte BaudRate_115200 = 0x04;
        public static byte BaudRate_128000 = 0x05;
        public static byte BaudRate_230400 = 0x06;
    }

    /**
     * 字符打印模式参数值.
     */
    public interface BitmapMode {
        /**
         * The four values differ in two bits. 0x20 is set for both 24-line modes and clear for
         * both 8-line modes, and 0x01 tells apart the two variants within each line height.
         */
        public static byte Bitmap_8Lines_DoubleWidth = 0x00;//8点单密度
        public static byte Bitmap_8Lines_SingleWidth = 0x01;//8点双密度
        public static byte Bitmap_24Lines_DoubleWidth = 0x20;//24点单密度
        public static byte Bitmap_24Lines_SingleWidth = 0x21;//24点双密度
    }

    /**
     * 加粗打印设置参数值.
     */
    public interface BoldPrint {
        public static byte Disable = 0x00;//关闭粗体打印
        public static byte Enable = 0x01;//打开粗体打印
    }

    /**
     * 字符放大模式参数值.
     */
    public interface CharacterMode {
        /**
         * Each value is one bit, so they combine with OR; for example, Double_Width |
         * Double_Height = 0x0C. The 0x80 literal needs the (byte) cast because 128 is outside the
         * byte range, so the stored value is -128. Comparing it with an int must mask both sides
         * with 0xFF.
         */
        public static byte Double_Width = 0x04;//字符宽度两倍
        public static byte Double_Height = 0x08;//字符高度两倍
        public static byte Underline = (byte) 0x80;//下划线
    }

    /**
     * 字符放大参数值.
     */
    public interface CharacterZoom {
        /**
         * Overall_Zoom_Twice is Portrait_Zoom_Twice | Landscape_Zoom_Twice (0x01 | 0x10 = 0x11).
         * One direction's flag sits in the low nibble and the other's in the high nibble.
         */
        public static byte NoZoom = 0x00;//不放大
        public static byte Portrait_Zoom_Twice = 0x01;//纵向放大为两倍大。
        public static byte Landscape_Zoom_Twice = 0x10;//横向放大为两倍大。
        public static byte Overall_Zoom_Twice = 0x11;//整体放大为两倍大。
    }

    /**
     * 高度两倍设定参数值.
     */
    public interface DoublePrint {
        public static byte Disable = 0x00;//关闭
        public static byte Enable = 0x01;//打开
    }

    /**
     * 字体大小参数值.
     */
    public interface FontType {
        /**
         * These are the same values as PrintMode.FontType_24x24 and PrintMode.FontType_16x16,
         * which use bit 0 of the print-mode byte.
         */
        public static byte FontType_24x24 = 0x00;//24x24
        public static byte FontType_16x16 = 0x01;//16x16。
    }

    /**
     * 指定的命令执行完全后，对应的状态信息.
     */
    public interface HardwareFeature {
        /**
         * Single-bit masks over one feature byte, tested with (feature & mask) != 0. A byte of
         * 0x06 means Bluetooth and Wi-Fi are present and nothing else is. No name is given to bit
         * 0x20. Has_Cutter needs the (byte) cast and holds -128.
         */
        public static byte Is_Heat_Transfer_Printer = (byte) 0x01;//是否是热转印打印机
        public static byte Has_Bluetooth = (byte) 0x02;//是否有蓝牙功能
        public static byte Has_Wifi = (byte) 0x04;//是否有wifi功能
        public static byte Has_NFC = (byte) 0x08;//是否有NFC功能
        public static byte Has_Screen = (byte) 0x10;//是否有屏功能
        public static byte Has_Beep = (byte) 0x40;//是否有蜂鸣功能
        public static byte Has_Cutter = (byte) 0x80;//是否有切纸刀功能
    }

    /**
     * 水平相对位置参数值.
     */
    public interface HorizontalAlignment {
        /**
         * Plain indexes 0 to 2 for setHorizontalAlignment, compared for equality rather than
         * masked.
         */
        public static byte Left = 0x00;//从当前的打印位置为起点向左对齐后打印，超过右边界不处理
        public static byte Center = 0x01;//从当前行的中间向两边对齐后打印。
        public static byte Right = 0x02;//从当前的打印位置为起点向右对齐后打印
    }

    /**
     * 中文打印时接收数据的字符锁定参数值.
     */
    public interface LPZoom {
        public static byte Disable = 0x00;//关闭
        public static byte Enable = 0x01;//打开
    }

    /**
     * 打印机的纸张状态参数值.
     */
    public interface PaperStatus {
        /**
         * Two exclusive values. This is unlike PrinterStatus.NoPaper, which is one bit inside a
         * combined status byte.
         */
        public static byte NoPaper = 0x00;//无纸
        public static byte HasPaper = 0x01;//有纸
    }

    /**
     * 中文字符打印模式组合参数值.
     */
    public interface PrintMode {
        /**
         * FontType uses bit 0 and the style flags use higher bits, so a full mode byte is built
         * with OR: FontType_16x16 | Bold | Double_Width = 0x01 | 0x08 | 0x20 = 0x29.
         * FontType_24x24 is 0, so it applies whenever bit 0 is left clear.
         */
        public static byte FontType_24x24 = 0x00;//标准字体为24x24点阵。
        public static byte FontType_16x16 = 0x01;//标准字体为16x16点阵。
        public static byte Bold = 0x08;//字符加粗
        public static byte Double_Height = 0x10;//字符高度两倍
        public static byte Double_Width = 0x20;//字符宽度两倍
        public static byte Underline = (byte) 0x80;//下划线
    }

    /**
     * 打印状态信息参数值.
     */
    public interface PrinterStatus {
        /**
         * Bit masks over one status byte, and several can be set at once; for example, 0x09 means
         * IsPrinting and NoPaper. Test each one with (status & mask) != 0 rather than comparing
         * the whole byte.
         */
        public static byte IsPrinting = 0x01;//是否正在打印
        public static byte VoltageTooLow = 0x02;//电压是否过低
        public static byte TempTooHigh = 0x04;//温度是否过高
        public static byte NoPaper = 0x08;//是否无纸
        public static byte CoverOpened = 0x10;//盖是否打开
    }

    /**
     * 软件流控参数值.
     */
    public interface SoftwareFlowControl {
        /**
         * Two single byte values, not flags, so a received byte is compared for equality with each
         * of them.
         */
        public static byte ContinueSend = 0x11;
        public static byte StopSend = 0x13;
    }

    /**
     * 下划线类型参数值.
     */
    public interface UnderLineType {
        /**
         * Indexes 0 to 2, passed directly to setUnderLine, which takes a byte rather than a
         * boolean like the other style setters.
         */
        public static byte None = 0x00;//不使用下划线
        public static byte OnePoint = 0x01;//下划线为1点宽度
        public static byte TwoPoint = 0x02;//下划线为2点宽度
    }

    /**
     * 竖直相对位置参数值.
     */
    public interface VerticalAlignment {
        /**
         * Indexes 0 to 2 for setVerticalAlignment, numbered the same way as HorizontalAlignment.
         */
        public static byte Top = 0x00;//从当前行的最上方进行对齐打印。
        public static byte Middle = 0x01;//从当前行的中间进行对齐打印
        public static byte Bottom = 0x02;//从当前行的最下方进行对齐打印
    }

    /**
     * 提供创建IAtESCPOS实例的方法。
     */
    public static class Factory {
        /**
         * 创建一个IAtESCPOS对象.
         *
         * @return 一个新创建的IAtESCPOS对象
         */
        public static IAtESCPOS createInstance() {
            // Each call builds a new AtESCPOS around the object that
            // IDzPrinter.Factory.getInstance() returns. LPAPI's default constructor uses the same
            // accessor, so commands go over whatever connection that object holds.
            return new AtESCPOS(IDzPrinter.Factory.getInstance());
        }
    }
}
