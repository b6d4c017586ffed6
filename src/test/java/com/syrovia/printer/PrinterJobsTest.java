/*
 * Runs the LPAPI calls end to end against StandInPrinter objects: listing paired printers, opening
 * and closing, a two-page drawn job, bitmap and ESC/POS printing, and the failure paths. Every
 * test gets a freshly paired and attached DP30 and an LPAPI built on the shared callbacks, and
 * tearDown quits it. Tests that need a printer which behaves differently quit the API and reset
 * the Bluetooth shadow first, so the new printer is the one the next instance connects to. Native
 * graphics mode renders drawn pages to real pixels, which blackDots then counts.
 */
package com.syrovia.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzDrawable;
import com.syrovia.data.Command;
import com.syrovia.lpapi.IAtESCPOS;
import com.syrovia.lpapi.LPAPI;
import com.syrovia.stubs.StandInPrinter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** Connecting and printing through LPAPI, against the stand-in printer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterJobsTest {
    static final String NAME = "DP30-10004567";
    StandInPrinter printer;
    PrinterCallbacks callbacks = new PrinterCallbacks();
    LPAPI api;

    @Before
    public void setUp() throws Exception {
        printer = new StandInPrinter(NAME, "00:15:83:30:45:67").pair().attach();
        api = LPAPI.Factory.createInstance(callbacks);
    }

    @After
    public void tearDown() {
        api.quit();
    }

    /**
     * Counts set bits in the rows toListData makes, giving a measure to compare job pages with the
     * pages the printer rebuilt.
     */
    static int blackDots(Bitmap page) {
        int count = 0;
        for (byte[] row : DzDrawable.toListData(page))
            for (byte b : row) count += Integer.bitCount(b & 0xFF);
        return count;
    }

    @Test
    public void registersOnAWebViewForJavaScript() {
        WebView webView = new WebView(DzApplication.getContext());
        // Built on a WebView, the API registers itself as the DzLPAPI JavaScript interface and
        // switches JavaScript on.
        LPAPI registered = LPAPI.Factory.createInstance(webView);
        assertSame(registered, shadowOf(webView).getJavascriptInterface("DzLPAPI"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void listsAndPicksPairedPrinters() {
        // Two more paired devices: another printer and a headset, which the printer lists leave
        // out.
        new StandInPrinter("TP70-10007890", "00:15:83:70:78:90").pair();
        new StandInPrinter("Headset", "00:15:83:00:00:01").pair();
        assertEquals(2, api.getAllPrinterAddresses().size());
        // Of three paired devices only the two printers are counted, and since the joined names
        // come in no fixed order they are sorted first.
        assertEquals("[DP30-10004567, TP70-10007890]", Arrays.toString(sorted(api.getAllPrinters().split(";"))));
        // The filter is a semicolon list of model names; when no paired printer matches any of
        // them, the result is null.
        assertEquals("TP70-10007890", IDzPrinter.Factory.getFirstPrinter("ES60;TP70").shownName);
        assertNull(IDzPrinter.Factory.getFirstPrinter("ES60"));
        // Without a filter either printer may come first, so only the serial part both share is
        // checked.
        assertTrue(api.getFirstPrinter().shownName.contains("-1000"));
        // Lookup by name ignores case, and a MAC works as the key as well.
        IDzPrinter.PrinterAddress dp30 = com.syrovia.bluetooth.BluetoothUtils.getPrinterByName("dp30");
        assertEquals("00:15:83:30:45:67", dp30.macAddress);
        // An address built from the lowercase MAC equals the found one and hashes alike, so the
        // set holds a single element.
        assertEquals(1, new HashSet<Object>(Arrays.asList(dp30, new IDzPrinter.PrinterAddress("00:15:83:30:45:67".toLowerCase()))).size());
        assertEquals(NAME, com.syrovia.bluetooth.BluetoothUtils.getPrinterByName("00:15:83:30:45:67").shownName);
    }

    static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }

    @Test
    public void opensByNameAndReadsThePrinter() {
        assertTrue(api.openPrinterSync(NAME));
        assertTrue(api.isPrinterOpened());
        assertEquals(NAME, api.getPrinterName());
        // DPI and width are available as soon as openPrinterSync returns.
        assertEquals(203, api.getPrinterInfo().deviceDPI);
        assertEquals(384, api.getPrinterInfo().deviceWidth);
        // An unknown name fails at once.
        assertFalse(api.openPrinter("NO-SUCH-PRINTER"));
    }

    @Test(timeout = 15000)
    public void opensTheFirstPrinterWhenNoNameIsGiven() throws Exception {
        // An empty name opens the first paired printer; opening runs in the background, so the
        // test waits for Connected and expects Connecting as the very first report.
        assertTrue(api.openPrinter(""));
        assertTrue(api.waitPrinterState(IDzPrinter.PrinterState.Connected, 10000));
        assertEquals("state Connecting", callbacks.events.get(0));
    }

    @Test
    public void closesAndReopens() throws Exception {
        assertTrue(api.openPrinterSync(NAME));
        api.closePrinter();
        // closePrinter can return before the disconnect, so the Disconnected report is awaited
        // before the state is checked.
        callbacks.await("state Disconnected");
        assertFalse(api.isPrinterOpened());
        assertNull(api.getPrinterInfo());
        // Resetting the shadow drops the old connection, so the printer must be attached again
        // before reopenPrinterSync can reach it.
        ShadowBluetoothDevice.reset();
        printer.attach();
        assertTrue(api.reopenPrinterSync());
        assertEquals(NAME, api.getPrinterName());
    }

    @Test
    public void printsEachPageOfAJob() throws Exception {
        assertTrue(api.openPrinterSync(NAME));
        assertTrue(api.startJob(40, 20, 0));
        // Each startPage/endPage pair adds one page bitmap to the job.
        api.startPage();
        api.drawText("Page one", 2, 2, 36, 8, 5, 0);
        api.endPage();
        api.startPage();
        api.draw2DQRCode("page two", 10, 2, 15);
        api.endPage();
        // The pages are taken before commitJob so they can be compared with what the printer
        // rebuilds.
        List<Bitmap> pages = api.getJobPages();
        assertTrue(api.commitJob());
        assertEquals("print Success OK", callbacks.await("print Success"));
        List<Bitmap> printed = printer.pages();
        assertEquals(2, printed.size());
        for (int i = 0; i < 2; i++) {
            // Equal black-dot counts and equal heights show each page arrived whole and in order.
            assertEquals(blackDots(pages.get(i)), blackDots(printed.get(i)));
            assertEquals(pages.get(i).getHeight(), printed.get(i).getHeight());
        }
        // Events before Printing depend on connecting, so only the tail from state Printing onward
        // is compared.
        assertEquals(Arrays.asList("state Printing", "print Connected", "print StartCopy", "state Connected",
                "print Success OK"), callbacks.events.subList(callbacks.events.indexOf("state Printing"),
                callbacks.events.size()));
    }

    @Test
    public void aPrinterErrorFailsTheJobWithItsReason() throws Exception {
        // The printer answers with its no-paper status, which the job reports as the No_Paper
        // reason.
        printer.status = Command.DZIP_NO_PAPER;
        assertTrue(api.openPrinterSync(NAME));
        Bitmap label = Bitmap.createBitmap(64, 16, Bitmap.Config.ARGB_8888);
        assertTrue(api.printBitmap(label, null));
        assertEquals("print Failed No_Paper", callbacks.await("print Failed"));
        // The failure report carries the very bitmap that was printed.
        assertSame(label, callbacks.lastData);
    }

    @Test(timeout = 5000)
    public void aStateThatDoesNotComeEndsTheWaitInTime() {
        assertTrue(api.openPrinterSync(NAME));
        long start = System.nanoTime();
        // Nothing prints, so the wait must give up after roughly its 300 ms; the bounds allow for
        // timer slack.
        assertFalse(api.waitPrinterState(IDzPrinter.PrinterState.Printing, 300));
        long waited = (System.nanoTime() - start) / 1000000;
        assertTrue("waited " + waited + " ms", waited >= 250 && waited < 2000);
    }

    @Test(timeout = 15000)
    public void aPrinterThatStopsAnsweringFailsTheJobByTimeout() throws Exception {
        // The default instance and its connection go first, so the subclass below is the printer
        // that gets connected.
        api.quit();
        ShadowBluetoothDevice.reset();
        new StandInPrinter(NAME, "00:15:83:30:45:67") {
            @Override
            protected synchronized byte[] handle(byte cmd, byte[] data) {
                // Returning null for the printable query leaves the job without a status answer,
                // so it can only end by timeout.
                return cmd == Command.CMD_IS_PRINTABLE ? null : super.handle(cmd, data);
            }
        }.attach();
        api = LPAPI.Factory.createInstance(callbacks);
        assertTrue(api.openPrinterSync(NAME));
        assertTrue(api.printBitmap(Bitmap.createBitmap(64, 16, Bitmap.Config.ARGB_8888), null));
        assertEquals("print Failed Timeout", callbacks.await("print Failed"));
    }

    @Test
    public void printsNothingWithoutAPrinterOrData() {
        Bitmap label = Bitmap.createBitmap(64, 16, Bitmap.Config.ARGB_8888);
        // Printing fails with no open printer, and once a printer is open, commitJob with no job
        // and a null bitmap fail too.
        assertFalse(api.printBitmap(label, null));
        assertTrue(api.openPrinterSync(NAME));
        assertFalse(api.commitJob());
        assertFalse(api.printBitmap(null, null));
    }

    @Test
    public void escPosBytesArriveUnchangedAfterTheirParameters() throws Exception {
        assertTrue(api.openPrinterSync(NAME));
        printer.clear();
        IAtESCPOS escpos = IAtESCPOS.Factory.createInstance();
        escpos.printText("ESC/POS text\n");
        // 300 lines and 300 dots are each split into 255 plus 45, one three-byte command per part,
        // so the buffer ends with these 12 bytes.
        escpos.FeedLines(300);
        escpos.FeedDots(300);
        byte[] data = escpos.getBufferList().head().getBuffer();
        // Only getBufLen bytes of the buffer are data, so the array is cut to that length.
        data = Arrays.copyOf(data, escpos.getBufferList().head().getBufLen());
        byte[] feeds = { 0x1B, 0x64, (byte) 255, 0x1B, 0x64, 45, 0x1B, 0x4A, (byte) 255, 0x1B, 0x4A, 45 };
        assertArrayEquals(feeds, Arrays.copyOfRange(data, data.length - 12, data.length));
        Bundle param = new Bundle();
        param.putInt(IDzPrinter.PrintParamName.PRINT_DENSITY, 9);
        assertTrue(IDzPrinter.Factory.getInstance().print(escpos, param));
        callbacks.await("print Success");
        byte[] received = printer.received();
        // The density goes first as one package: start 0x1F, the command, length 1, value 9, then
        // the NOT of command plus length plus value as check byte.
        byte[] density = { 0x1F, Command.CMD_DARKNESS, 1, 9, (byte) ~(Command.CMD_DARKNESS + 1 + 9) };
        assertArrayEquals(density, Arrays.copyOf(received, 5));
        // The ESC/POS bytes follow the density package unchanged.
        assertArrayEquals(data, Arrays.copyOfRange(received, 5, 5 + data.length));
    }

    @Test
    public void aLegacyPrinterIsAnsweredWithTheOldStartBytes() throws Exception {
        // DT20 is one of the legacy names, so the first byte sent to it on opening is the 0xAA
        // start byte.
        StandInPrinter legacy = new StandInPrinter("DT20", "00:15:83:20:00:01").pair();
        api.quit();
        ShadowBluetoothDevice.reset();
        legacy.attach();
        api = LPAPI.Factory.createInstance(callbacks);
        assertTrue(api.openPrinterSync("DT20"));
        assertEquals((byte) 0xAA, legacy.received()[0]);
        assertEquals("DT20", api.getPrinterName());
    }
}
