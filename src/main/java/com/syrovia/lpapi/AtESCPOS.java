/*
 * Builds thermal-printer command byte sequences and queues each one as a package in mBuffer
 * instead of sending anything. Each public command first checks its arguments and returns with
 * nothing queued when they are out of range, then builds header bytes plus parameters and hands
 * them to pushData. printBitmap merges runs of identical rows and passes each run to
 * printOneRowData, which encodes the row once together with a repeat count. Callers read the
 * queued packages through getBufferList and empty them with clearBuffer, and every command on the
 * instance shares this one buffer.
 */
package com.syrovia.lpapi;

import android.graphics.Bitmap;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DzByte;
import com.syrovia.common.DzDrawable;
import com.syrovia.common.DzInteger;
import com.syrovia.data.PackageBuffer;
import com.syrovia.printer.IDzPrinter;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

/**
 * ESC/POS热敏打印机创建命令。
 * <pre>
 *     1、以默认值初始化打印机参数时可调用init命令。
 *     2、查询打印机当前状态时调用queryPrinterStatus命令，查询纸张状态时可调用queryPaperStatus命令。
 *     3、对于setPrintMode、setCharacterMode适用于同时设置多种状态时用的命令，
 *     若用户有想定义的单个状态命令，可直接使用其下其他对应名称的命令。
 *
 *     关于间距的命令介绍：
 *     1、由于热敏打印机的特殊性，其用点阵处理，以上部及左边为原点，下部、右边为正方向。
 *     打印间距、左右边距、行距、水平定位、垂直定位都由点直接衡量。
 *     2、字节一般为一个字母或半个汉字，dot一般为一个点。
 *
 *     关于走纸命令的介绍：
 *     对于走纸，可以调用FeedOneLineWithPrintData，定义为打印缓冲区数据并走纸一行的命令，
 *     以及调用FeedLines，定义为走纸多行的命令。
 *
 *     关于打印条码的命令：
 *     若出现条码命令可以打印条码但却打印错误的情况，可以同时试用1和2类型的条码打印命令来适应打印机。
 *
 *     关于图片/文字/二维码打印命令
 *     请参考IAtBitmap接口定义的命令列表
 * </pre>
 */
public class AtESCPOS implements IAtESCPOS
{
    /**
     * Receives every command this instance builds. It is final and created inline, so clearBuffer
     * empties this list rather than replacing it.
     */
    protected final PackageBuffer.PackageBufferList mBuffer = new PackageBuffer.PackageBufferList();

    /**
     * 此类的默认实例只能由此包内或子类的代码生成
     */
    protected AtESCPOS()
    {
    }

    /**
     * 使用指定的打印驱动创建一个新实例
     */
    public AtESCPOS(IDzPrinter printer)
    {
    }

    @Override
    public void queryHardwareVersion()
    {
        pushData(new byte[]{});
    }

    @Override
    public void querySoftwareVersion()
    {
        pushData(new byte[]{});
    }

    @Override
    public void queryDeviceSerialNo()
    {
        pushData(new byte[]{});
    }

    @Override
    public void queryManufacturer()
    {
        pushData(new byte[]{});
    }

    @Override
    public void queryStateSerialNo(byte devid, byte id1, byte id2, byte id3)
    {
        // The four caller bytes sit between a two-byte header and a fixed trailing byte, giving a
        // seven-byte command. No range check is needed because each parameter is already a byte.
        pushData(new byte[]{0x1B, 0x77, devid, id1, id2, id3, (byte) 0xAA});
    }

    @Override
    public void restoreDefaultParam()
    {
        pushData(new byte[]{0x1F, 0x4E, 0x00, (byte) 0xB1});
    }

    @Override
    public void commitCurrentParam()
    {
        pushData(new byte[]{0x1F, 0x4F, 0x00, (byte) 0xB0});
    }

    @Override
    public void setBaudRate(byte param)
    {
        pushData(new byte[]{0x1D, 0x78, param});
    }

    @Override
    public void queryHardwareFeature()
    {
        pushData(new byte[]{0x1F, 0x00});
    }

    @Override
    public void init()
    {
        pushData(new byte[]{});
    }

    @Override
    public void queryPrinterStatus()
    {
        pushData(new byte[]{});
    }

    @Override
    public void queryPaperStatus()
    {
        pushData(new byte[]{});
    }

    @Override
    public void setPrintMode(byte text, boolean bold, boolean doublePrint, boolean highPrint, boolean underLine)
    {
        // The flags are ORed onto text. Any flag bit already present in text stays set even when
        // its boolean is false.
        byte mode = (byte) (text | (bold ? PrintMode.Bold : 0) | (highPrint ? PrintMode.Double_Height : 0) | (doublePrint ? PrintMode.Double_Width : 0) | (underLine ? PrintMode.Underline : 0));
        pushData(new byte[]{0x1B, 0x21, mode});
    }

    @Override
    public void setFontType(byte text)
    {
        pushData(new byte[]{0x1B, 0x4D, text});
    }

    @Override
    public void setLPZoom(boolean mode)
    {
        pushData(new byte[]{});
    }

    @Override
    public void setCharacterMode(boolean doublePrint, boolean highPrint, boolean underLine)
    {
        // Same OR scheme as setPrintMode, using the CharacterMode bit values. With all three
        // booleans false the mode byte is 0.
        byte mode = (byte) ((doublePrint ? CharacterMode.Double_Width : 0) | (highPrint ? CharacterMode.Double_Height : 0) | (underLine ? CharacterMode.Underline : 0));
        pushData(new byte[]{0x1C, 0x21, mode});
    }

    @Override
    public void setCharacterZoom(int portraitZoomTimes, int landscapeZoomTimes)
    {
        // Both factors share one byte, so each must be 0..15. Out-of-range input queues nothing.
        if ((portraitZoomTimes > 15) || (portraitZoomTimes < 0) || (landscapeZoomTimes > 15) || (landscapeZoomTimes < 0))
            return;
        // Portrait goes in the low nibble and landscape in the high nibble. For example, portrait
        // 2 and landscape 3 give 2 | 3<<4 = 0x32.
        pushData(new byte[]{0x1D, 0x21, (byte) (portraitZoomTimes | landscapeZoomTimes << 4)});
    }

    @Override
    public void setBoldPrint(boolean bold)
    {
        pushData(new byte[]{});
    }

    @Override
    public void setDoublePrint(boolean doublePrint)
    {
        pushData(new byte[]{});
    }

    @Override
    public void setUnderLine(byte no)
    {
        pushData(new byte[]{0x1B, 0x2D, no});
    }

    @Override
    public void setAntiWhitePrint(boolean mode)
    {
        pushData(new byte[]{});
    }

    @Override
    public void setCharacterRightSpacing(int spacing)
    {
        if ((spacing > 255) || (spacing < 0))
            return;
        pushData(new byte[]{0x1B, 0x20, (byte) spacing});
    }

    @Override
    public void setCharacterLRSpacing(int leftSpacingSize, int rightSpacingSize)
    {
        // Both values are checked before building the command, so one bad value drops the whole
        // command.
        if ((leftSpacingSize > 255) || (leftSpacingSize < 0) || (rightSpacingSize > 255) || (rightSpacingSize < 0))
            return;
        pushData(new byte[]{0x1C, 0x53, (byte) leftSpacingSize, (byte) rightSpacingSize});
    }

    @Override
    public void setLeftByteMargin(int margin)
    {
        if ((margin > 255) || (margin < 0))
            return;

        pushData(new byte[]{0x1B, 0x6C, (byte) margin});
    }

    @Override
    public void setRightByteMargin(int margin)
    {
        if ((margin > 255) || (margin < 0))
            return;

        pushData(new byte[]{0x1B, 0x6D, (byte) margin});
    }

    @Override
    public void setLeftDotMargin(int leftDotSpacingSize)
    {
        // The limit of 65535 lets the value be written as two bytes, DzInteger's lowByte()
        // followed by highByte(). setRightDotMargin and setAbsolutePrintDotPosition use the same
        // layout.
        if ((leftDotSpacingSize > 65535) || (leftDotSpacingSize < 0))
            return;
        DzInteger dzdot = new DzInteger(leftDotSpacingSize);
        pushData(new byte[]{0x1D, 0x4C, dzdot.lowByte(), dzdot.highByte()});
    }

    @Override
    public void setRightDotMargin(int rightDotSpacingSize)
    {
        if ((rightDotSpacingSize > 65535) || (rightDotSpacingSize < 0))
            return;
        DzInteger dzdot = new DzInteger(rightDotSpacingSize);
        pushData(new byte[]{0x1D, 0x4D, dzdot.lowByte(), dzdot.highByte()});
    }

    @Override
    public void restoreDefaultLineSpacing()
    {
        pushData(new byte[]{});
    }

    @Override
    public void setDotLineSpacing(int size)
    {
        if ((size > 255) || (size < 0))
            return;
        pushData(new byte[]{0x1B, 0x33, (byte) size});
    }

    @Override
    public void setTabPosition(int[] position)
    {
        // Accepts one to eight positions. A null array, an empty array or more than eight
        // positions queues nothing.
        if ((position == null) || (position.length <= 0) || (position.length > 8))
            return;

        // The size adds two header bytes and a trailing 0x00 terminator to one byte per position.
        byte[] cmd = new byte[position.length + 3];
        int offset = 0;
        cmd[offset++] = 0x1B;
        cmd[offset++] = 0x44;
        for (int p : position)
        {
            // One out-of-range position abandons the whole command, even after earlier positions
            // were written, because cmd is only pushed after the loop ends.
            if ((p > 255) || (p < 0))
                return;
            cmd[offset++] = (byte) p;
        }
        cmd[offset] = 0x00;
        pushData(cmd);
    }

    @Override
    public void nextTab()
    {
        pushData(new byte[]{});
    }

    @Override
    public void setAbsolutePrintDotPosition(int pos)
    {
        if ((pos > 65535) || (pos < 0))
            return;
        DzInteger dzdot = new DzInteger(pos);

        pushData(new byte[]{0x1B, 0x24, dzdot.lowByte(), dzdot.highByte()});
    }

    @Override
    public void setHorizontalAlignment(byte alignment)
    {
        pushData(new byte[]{0x1B, 0x61, alignment});
    }

    @Override
    public void setVerticalAlignment(byte alignment)
    {
        pushData(new byte[]{0x1B, 0x62, alignment});
    }

    @Override
    public void FeedOneLineWithPrintData()
    {
        pushData(new byte[]{});
    }

    @Override
    public void printData()
    {
        pushData(new byte[]{});
    }

    @Override
    public void FeedLines(int num)
    {
        if (num <= 0)
        {
            return;
        }
        else
        {
            // Counts above 255 are split into several one-byte commands. For example, 600 gives
            // 255, then 255, then 90 from the push below. A count of exactly 255 skips the loop
            // and yields a single command.
            for (; num > 255; num -= 255)
            {
                pushData(new byte[]{0x1B, 0x64, (byte) 255});
            }
        }

        pushData(new byte[]{0x1B, 0x64, (byte) num});
    }

    @Override
    public void FeedDots(int num)
    {
        if (num <= 0)
        {
            return;
        }
        else
        {
            // Splits counts the same way as FeedLines, so a dot count larger than one byte becomes
            // several commands.
            for (; num > 255; num -= 255)
            {
                pushData(new byte[]{0x1B, 0x4A, (byte) 255});
            }
        }
        pushData(new byte[]{0x1B, 0x4A, (byte) num});
    }

    @Override
    public void FeedToBlackLabel()
    {
        pushData(new byte[]{});
    }

    @Override
    public void PrintDataAndFeedToBlackLabel()
    {
        pushData(new byte[]{});
    }

    @Override
    public void setBarcodeHeight(int height)
    {
        if (height > 255 || height < 0)
        {
            return;
        }
        pushData(new byte[]{0x1D, 0x68, (byte) height});
    }

    @Override
    public void setBlackBarWidth(int width)
    {
        if (width > 255 || width < 0)
        {
            return;
        }

        pushData(new byte[]{0x1D, 0x77, (byte) width});
    }

    @Override
    public void setBarcodeTextFontType(byte type)
    {
        pushData(new byte[]{0x1D, 0x66, type});
    }

    @Override
    public void setBarcodeTextPosition(byte position)
    {
        pushData(new byte[]{0x1D, 0x48, position});
    }

    @Override
    public void printBarcodeTypeOne(String data, byte type)
    {
        if (data == null)
        {
            return;
        }

        byte[] dataByteArray = null;

        try
        {
            dataByteArray = data.getBytes("");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            dataByteArray = data.getBytes();
        }

        // The payload must be 1..255 bytes. An empty string or a longer one queues nothing.
        if (dataByteArray == null || dataByteArray.length <= 0 || dataByteArray.length > 255)
        {
            return;
        }
        // Three header bytes, the payload, then a 0x00 terminator, which together give length + 4.
        byte[] cmd = new byte[dataByteArray.length + 4];
        int offset = 0;
        cmd[offset++] = 0x1D;
        cmd[offset++] = 0x6B;
        cmd[offset++] = type;

        for (byte onebyte : dataByteArray)
        {
            cmd[offset++] = onebyte;
        }

        cmd[offset] = 0x00;

        pushData(cmd);
    }

    @Override
    public void printBarcodeTypeTwo(String data, byte type)
    {
        if (data == null)
        {
            return;
        }

        byte[] dataByteArray = null;

        try
        {
            dataByteArray = data.getBytes("");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            dataByteArray = data.getBytes();
        }

        if (dataByteArray == null || dataByteArray.length <= 0 || dataByteArray.length > 255)
        {
            return;
        }
        // Same total size as type one, but here the fourth slot is a length prefix and there is no
        // terminator.
        byte[] cmd = new byte[dataByteArray.length + 4];
        int offset = 0;
        cmd[offset++] = 0x1D;
        cmd[offset++] = 0x6B;
        cmd[offset++] = type;
        // Written as one byte. The 255 cap above keeps it from wrapping.
        cmd[offset++] = (byte) dataByteArray.length;

        for (byte onebyte : dataByteArray)
        {
            cmd[offset++] = onebyte;
        }
        pushData(cmd);
    }

    @Override
    public void printBitmapRowData(byte[] rowData)
    {
        printBitmapRowData(rowData, 1);
    }

    @Override
    public void printBitmapRowData(byte[] rowData, int repeat)
    {
        if (rowData == null)
        {
            return;
        }

        // The repeat count is checked in printOneRowData, so zero or negative values queue
        // nothing.
        printOneRowData(rowData, repeat);
    }

    @Override
    public void printBitmapModeArrayData(byte[] data, byte mode)
    {
        // 222 masks every bit except 1 and 32, so only modes 0, 1, 32 and 33 pass. Null or empty
        // data also queues nothing.
        if (data == null || data.length <= 0 || ((mode & (byte) 222) != 0))
        {
            return;
        }

        int len = data.length;

        // When bit 32 is set, the count is of three-byte columns. For example, 300 bytes give len
        // 100.
        if ((mode & (byte) 32) != 0)
        {
            len /= 3;
        }

        // The count is capped at 65535 so it fits the two count bytes, and data is cut to match:
        // 65535*3 bytes in three-byte mode, otherwise 65535 bytes.
        if (len > 65535)
        {
            len = 65535;

            if ((mode & (byte) 32) != 0)
            {
                data = DzArrays.subArray(data, 0, len * 3);
            }
            else
            {
                data = DzArrays.subArray(data, 0, len);
            }
        }

        DzInteger dl = new DzInteger(len);

        // The five extra bytes are the two command bytes, the mode, and the count's low and high
        // bytes.
        byte[] bitmapData = new byte[data.length + 5];
        int offset = 0;
        bitmapData[offset++] = 0x1B;
        bitmapData[offset++] = 0x2A;
        bitmapData[offset++] = mode;
        bitmapData[offset++] = dl.lowByte();
        bitmapData[offset++] = dl.highByte();

        for (byte onebyte : data)
        {
            bitmapData[offset++] = onebyte;
        }

        pushData(bitmapData);
    }

    @Override
    public void printBitmap(Bitmap bmp)
    {
        // 转换为字节列表
        List<byte[]> bmpDataList = DzDrawable.toListData(bmp);

        // If the bitmap converts to no rows, nothing is queued.
        if ((bmpDataList == null) || (bmpDataList.size() <= 0))
        {
            return;
        }

        // 输出到打印机缓冲区
        byte[] lastRowData = null;
        int repeat = 0;
        for (byte[] rowData : bmpDataList)
        {
            // Rows are compared after DzArrays.trimEnd, so rows that become equal after trimming
            // count as repeats.
            rowData = DzArrays.trimEnd(rowData);

            if (rowData == null)
                rowData = new byte[0];

            // Run-length grouping. The first row starts a run with repeat 1. Each equal row adds
            // one. A different row flushes the previous run and starts a new one at 1. For rows A,
            // A, B: A gives repeat 1, the second A gives 2, and B flushes A with 2 and starts B at
            // 1.
            if (lastRowData != null)
            {
                if (Arrays.equals(rowData, lastRowData))
                {
                    repeat++;
                    continue;
                }

                printOneRowData(lastRowData, repeat);
                lastRowData = rowData;
                repeat = 1;
                continue;
            }

            lastRowData = rowData;
            repeat++;
        }

        // Flushes the last run, which the loop never emits itself. For A, A, B this emits B once.
        if ((lastRowData != null) && (repeat > 0))
        {
            printOneRowData(lastRowData, repeat);
        }
    }

    @Override
    public void printText(String text)
    {
        if (text == null)
        {
            return;
        }

        byte[] textByteArray = null;

        try
        {
            textByteArray = text.getBytes("");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            textByteArray = text.getBytes();
        }

        // An empty string queues nothing.
        if ((textByteArray != null) && (textByteArray.length > 0))
        {
            pushData(textByteArray);
        }
    }

    /// BEGIN IAtESCPOS 接口

    @Override
    public PackageBuffer.PackageBufferList getBufferList()
    {
        // Returns null rather than an empty list when nothing is queued, so callers must check for
        // null.
        return (mBuffer != null) && !mBuffer.isEmpty() ? mBuffer : null;
    }

    @Override
    public void clearBuffer()
    {
        mBuffer.clear();
    }

    @Override
    public String toString()
    {
        if (mBuffer == null || mBuffer.isEmpty())
            return "Empty ESCPOS Package";
        else
            return "ESCPOS Buffer Count : " + mBuffer.packageCount() + ", Total Bytes : " + mBuffer.totalLength();
    }

    /// END IAtESCPOS 接口

    /// BEGIN 内部辅助代码

    protected void pushData(byte[] data)
    {
        // Null input is ignored. Otherwise the whole array is queued.
        if (data == null)
            return;
        pushData(data, data.length);
    }

    protected void pushData(byte[] data, int len)
    {
        mBuffer.push(data, len);
    }

    protected void printOneRowData(byte[] rowData, int repeat)
    {
        // A repeat of zero or less queues nothing.
        if (repeat <= 0)
        {
            return;
        }
        rowData = DzArrays.trimEnd(rowData);

        // A row that is empty after trimming becomes a dot feed of repeat dots, one per repeated
        // blank row, instead of an image command.
        if ((rowData == null) || (rowData.length <= 0))
        {
            FeedDots(repeat);
            return;
        }

        // Rows of 8192 bytes or more are cut to 8191 bytes.
        if (rowData.length >= 8192)
        {
            rowData = DzArrays.subArray(rowData, 0, 8191);
        }

        // Every byte before the last adds 8 points. The last byte adds 8 - position when
        // getLowest1Position returns a non-negative value. For example, 3 bytes with position 2
        // give 16 + 6 = 22 points.
        int points = (rowData.length - 1) * 8;

        int position = DzByte.getLowest1Position(rowData[rowData.length - 1]);

        if (position >= 0)
            points += (8 - position);

        if (points > 65535)
            return;

        DzInteger dn = new DzInteger(points);

        // The five header bytes are two command bytes, a repeat slot that starts at 0xFF, and the
        // point count's low and high bytes.
        byte[] data = new byte[rowData.length + 5];
        int offset = 0;
        data[offset++] = 0x1F;
        data[offset++] = 0x2A;
        data[offset++] = (byte) 0xFF;
        data[offset++] = dn.lowByte();
        data[offset++] = dn.highByte();
        for (byte onebyte : rowData)
        {
            data[offset++] = onebyte;
        }

        // 第3个字节为本行的重复次数
        offset = 2;

        // Pushes the packet once for each full block of 255 while the repeat slot still holds
        // 0xFF. The remainder is then written into the slot before the final push. For example,
        // 600 gives two pushes in this loop and then one with the slot set to 90.
        for (; repeat > 255; repeat -= 255)
            pushData(data);

        data[offset] = (byte) repeat;

        pushData(data);
    }

    /// END 内部辅助代码
}
