/*
 * Pins down the package format and page encoding at byte level, with no printer involved. bytes
 * flattens a buffer list, and packages parses it back by growing each candidate end until
 * DataPackage.valueOf yields a package, so tests can check commands and values instead of raw
 * bytes. The cases cover framing and its check byte, the reader thread, row folding,
 * status-to-reason mapping, parameter packages, page preparation, and the rules for names and
 * scanned URLs. setOldPackageStart changes a shared setting, so newStart restores it after every
 * test.
 */
package com.syrovia.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.data.Command;
import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules of the printer protocol that printing rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProtocolTest {
    @After
    public void newStart() {
        // Restores the default start byte that framesCarryLengthAndCheckByte switches; without it,
        // later tests would build 0xAA frames.
        DataPackage.setNewPackageStart();
    }

    static byte[] bytes(PackageBuffer.PackageBufferList list) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only the first getBufLen bytes of each buffer are written.
        for (PackageBuffer.PackageListBuffer b = list.head(); b != null; b = b.next()) out.write(b.getBuffer(), 0, b.getBufLen());
        return out.toByteArray();
    }

    /** Splits a byte stream of host packages back into packages. */
    static List<DataPackage> packages(byte[] data) throws Exception {
        List<DataPackage> list = new ArrayList<DataPackage>();
        for (int i = 0; i < data.length; ) {
            DataPackage pack = null;
            // valueOf returns null while the bytes from i to end hold no whole package, so end
            // grows by one from i + 4 until it parses; a corrupt package throws instead.
            int end = i + 4;
            while (pack == null) pack = DataPackage.valueOf(data, i, end++);
            list.add(pack);
            // The next package starts right after this one's full length.
            i += pack.getPackageLen();
        }
        return list;
    }

    @Test
    public void framesCarryLengthAndCheckByte() throws Exception {
        byte[] frame = new DataPackage(Command.CMD_PRINTER_DPI, (short) 203).toBytes();
        // Start 0x1F, the command, length 2, the short as 0 then 203, and the NOT of command plus
        // length plus data, here ~(113 + 2 + 203).
        assertArrayEquals(new byte[] { 0x1F, Command.CMD_PRINTER_DPI, 2, 0, (byte) 203, (byte) ~(113 + 2 + 203) }, frame);
        assertEquals(203, DataPackage.valueOf(frame, 0, frame.length).popShort());
        // One byte short gives null, meaning incomplete rather than invalid.
        assertNull(DataPackage.valueOf(frame, 0, frame.length - 1));
        byte[] broken = frame.clone();
        // A changed data byte no longer matches the check byte, so valueOf throws
        // InvalidObjectException.
        broken[4] = 1;
        try {
            DataPackage.valueOf(broken, 0, broken.length);
            fail("check byte not checked");
        } catch (InvalidObjectException expected) {
        }
        byte[] longFrame = new DataPackage(Command.CMD_PAGE_PRINT, new byte[300]).toBytes();
        // A 300-byte payload does not fit a plain length byte; that byte becomes 0xC0 | 1, and
        // valueOf still reads back 300.
        assertEquals((byte) (0xC0 | 1), longFrame[2]);
        assertEquals(300, DataPackage.valueOf(longFrame, 0, longFrame.length).getDataLen());
        DataPackage.setOldPackageStart();
        // After setOldPackageStart, frames begin with 0xAA.
        assertEquals((byte) 0xAA, new DataPackage(Command.CMD_IS_PRINTABLE).toBytes()[0]);
    }

    @Test
    public void theReaderReadsOnlyOnceStarted() throws Exception {
        byte[] frame = new DataPackage(Command.CMD_PRINTER_DPI, (short) 203).toBytes();
        ByteArrayInputStream in = new ByteArrayInputStream(frame);
        DzPrinter printer = new DzPrinter();
        // Reader is an inner class whose parsed packages land in the printer's mAnswers queue.
        DzPrinter.Reader reader = printer.new Reader(in);
        // Building the reader consumes nothing; bytes are read only after start.
        assertEquals(frame.length, in.available());
        reader.start();
        // poll waits up to 5 s for the reader thread's package.
        DataPackage pack = printer.mAnswers.poll(5, TimeUnit.SECONDS);
        assertEquals(203, pack.popShort());
    }

    @Test
    public void blankAndRepeatedRowsAreFolded() throws Exception {
        Bitmap page = Bitmap.createBitmap(16, 7, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        // Rows 2 to 4 are all black, so they come out as one full row and a repeat count of 2, not
        // as three copies.
        for (int y = 2; y < 5; y++) for (int x = 0; x < 16; x++) page.setPixel(x, y, Color.BLACK);
        // Row 5 is black in its first 4 pixels, and its first byte is 0xF0 = 240 because the
        // leftmost pixel is the highest bit.
        for (int x = 0; x < 4; x++) page.setPixel(x, 5, Color.BLACK);
        PackageBuffer.PackageBufferList list = new PackageBuffer.PackageBufferList();
        DzPrinter.pushPage(list, page);
        StringBuilder shape = new StringBuilder();
        for (DataPackage pack : packages(bytes(list))) {
            // Page-print packages carry a raw row byte, while the other commands carry a number
            // read with popEBV.
            int value = pack.mCMD == Command.CMD_PAGE_PRINT ? pack.popByte() & 0xFF : pack.popEBV();
            // A command with no data is written without a value.
            shape.append(pack.mCMD).append(pack.getDataLen() > 0 ? ":" + value : "").append(' ');
        }
        // start, width 16, height 7, 2 blank rows, a full row, 2 repeats, a row of 0xF0, 1 blank row, end
        assertEquals("32 39:16 38:7 34:2 33:255 46:2 33:240 34:1 40 ", shape.toString());
    }

    @Test
    public void statusBytesMapToReasons() {
        assertEquals(IDzPrinter.PrintFailReason.OK, DzPrinter.toFailReason(Command.DZIP_PRINTABLE));
        assertEquals(IDzPrinter.PrintFailReason.No_Paper, DzPrinter.toFailReason(Command.DZIP_NO_PAPER));
        assertEquals(IDzPrinter.PrintFailReason.CoverOpened, DzPrinter.toFailReason(Command.DZIP_COVEROPENED));
        assertEquals(IDzPrinter.PrintFailReason.Usedup_Ribbon2, DzPrinter.toFailReason(Command.DZIP_USEDUP_RIBBON2));
        // A status without a reason of its own, like the not-ready one, maps to Other.
        assertEquals(IDzPrinter.PrintFailReason.Other, DzPrinter.toFailReason(Command.DZIP_ENVNOTREADY));
    }

    @Test
    public void printParametersGoFirstWithinTheirRanges() throws Exception {
        Bundle param = new Bundle();
        // Density 300 is out of range and is dropped while the rest is kept; speed goes out before
        // gap length.
        param.putInt(IDzPrinter.PrintParamName.PRINT_DENSITY, 300);
        param.putInt(IDzPrinter.PrintParamName.PRINT_SPEED, 3);
        param.putInt(IDzPrinter.PrintParamName.GAP_LENGTH_01MM, 250);
        List<DataPackage> packs = packages(bytes(DzPrinter.paramPackages(param)));
        assertEquals(2, packs.size());
        assertEquals(Command.CMD_SPEED, packs.get(0).mCMD);
        assertEquals(Command.CMD_GAPLEN, packs.get(1).mCMD);
        // 250 needs two data bytes in this encoding: popEBV returns 250 and the data length is 2.
        assertEquals(250, packs.get(1).popEBV());
        assertEquals(2, packs.get(1).getDataLen());
    }

    @Test
    public void directionMarginsAndThresholdShapeThePage() {
        Bitmap page = Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.rgb(0x80, 0x80, 0x80));
        Bundle param = new Bundle();
        param.putInt(IDzPrinter.PrintParamName.PRINT_DIRECTION, 90);
        param.putInt(IDzPrinter.PrintParamName.TOP_MARGIN_PX, 4);
        param.putInt(IDzPrinter.PrintParamName.RIGHT_MARGIN_01MM, 10);
        param.putInt(IDzPrinter.PrintParamName.IMAGE_THRESHOLD, 0x70);
        Bitmap prepared = DzPrinter.preparePage(page, param, 203);
        // Rotating by 90 turns 30 by 10 into 10 wide and 30 high; the top margin adds 4 rows, and
        // 10 in 0.1 mm at 203 dpi is 203 / 25.4, about 8 columns.
        assertEquals(10 + 8, prepared.getWidth());
        assertEquals(30 + 4, prepared.getHeight());
        // Grey 0x80 is lighter than a 0x70 threshold and becomes white, but darker than 0x90, so
        // the same pixel at (12, 10) turns black below.
        assertEquals(Color.WHITE, prepared.getPixel(5, 2));
        assertEquals(Color.WHITE, prepared.getPixel(12, 10));
        param.putInt(IDzPrinter.PrintParamName.IMAGE_THRESHOLD, 0x90);
        assertEquals(Color.BLACK, DzPrinter.preparePage(page, param, 203).getPixel(12, 10));
    }

    @Test
    public void printerNamesSerialsAndScannedUrls() {
        assertEquals(BluetoothUtils.PrinterType.SPP, BluetoothUtils.getPrinterType("DP30-10004567"));
        assertEquals(BluetoothUtils.PrinterType.Dual, BluetoothUtils.getPrinterType("DP30-12304567"));
        assertEquals(BluetoothUtils.PrinterType.None, BluetoothUtils.getPrinterType("DP30-12314567"));
        // A name with no serial gives LSPP in any case, yet isPrinterDevice refuses DT30 when its
        // second argument is false.
        assertEquals(BluetoothUtils.PrinterType.LSPP, BluetoothUtils.getPrinterType("dt30"));
        assertFalse(BluetoothUtils.isPrinterDevice("DT30", false));
        // The code matches when it carries the name's serialCheck character followed by the name's
        // last three digits; a different last digit fails.
        assertTrue(BluetoothUtils.isNameMatched("DP30-10004567", "AB00" + serialCheck("DP30-10004567") + "567"));
        assertFalse(BluetoothUtils.isNameMatched("DP30-10004567", "AB00" + serialCheck("DP30-10004567") + "568"));
        // Only URLs on the expected host decode: a bare path gives P and the upper-cased model, a
        // c path gives C and its number, and any other host gives null.
        assertArrayEquals(new String[] { "P", "DP30" }, BluetoothUtils.decodeScannedURL("http://scan.example/dp30"));
        assertArrayEquals(new String[] { "C", "123" }, BluetoothUtils.decodeScannedURL("http://scan.example/c/123"));
        assertNull(BluetoothUtils.decodeScannedURL("http://other.host/dp30"));
    }

    /** The serial's third character: the name's weighted character sum, modulo 36, in base 36. */
    static String serialCheck(String name) {
        int sum = 0;
        for (int i = 0; i < name.length(); i++) sum += name.charAt(i) * (i + 1);
        // For DP30-10004567 the sum is 5404, and 5404 mod 36 = 4 gives "4"; remainders 10 to 35
        // become upper-case letters.
        return Integer.toString(sum % 36, 36).toUpperCase();
    }
}
