/*
 * Drives a complete print job the way an application would: a StandInPrinter is paired and
 * attached, an LPAPI instance opens it by name, composes one 40 x 30 mm page of text, a barcode
 * and a QR code, commits it, and waits until a print-progress callback reports success or failure.
 * The callbacks arrive on other threads and append to a shared buffer under its lock. The page the
 * printer received is then measured and saved as a PNG.
 */
package com.syrovia.example;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.syrovia.common.DzBitmap;
import com.syrovia.lpapi.IAtBitmap;
import com.syrovia.lpapi.LPAPI;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.stubs.StandInPrinter;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The library's start, as an app uses it: under DzApplication (Robolectric), with the stand-in
 * printer paired as "DP30-10004567", it prints a 40 x 30 mm label and shows what arrived.
 * Run: mvn -q test -Dtest=PrintLabelExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintLabelExample {
    @Test
    public void printALabel() throws Exception {
        // This device name is the one openPrinterSync opens below; the StandInPrinter keeps the
        // pages it receives for printer.pages().
        StandInPrinter printer = new StandInPrinter("DP30-10004567", "00:15:83:30:45:67").pair().attach();

        // Callbacks run on other threads, so every append holds this buffer's lock, and
        // onPrintProgress also wakes the waiting test thread.
        final StringBuilder calls = new StringBuilder();
        LPAPI api = LPAPI.Factory.createInstance(new LPAPI.Callback() {
            public void onStateChange(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterState state) {
                synchronized (calls) {
                    calls.append("  onStateChange ").append(state).append('\n');
                }
            }

            public void onProgressInfo(IDzPrinter.ProgressInfo info, Object obj) {
                synchronized (calls) {
                    calls.append("  onProgressInfo ").append(info).append('\n');
                }
            }

            public void onPrintProgress(IDzPrinter.PrinterAddress address, Object data,
                                        IDzPrinter.PrintProgress progress, Object reason) {
                synchronized (calls) {
                    calls.append("  onPrintProgress ").append(progress).append(' ').append(reason).append('\n');
                    calls.notifyAll();
                }
            }

            public void onPrinterDiscovery(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterInfo info) {
            }
        });

        System.out.println("openPrinterSync: " + api.openPrinterSync("DP30-10004567") + ", printer " + api.getPrinterName());
        api.startJob(40, 30, 0);
        api.startPage();
        // Arguments are x, y, width and height in millimetres, then the font height in
        // millimetres: at 8 dots a millimetre, 5 mm text is about 40 dots tall.
        api.drawText("LPAPI label", 2, 2, 36, 6, 5, IAtBitmap.FontStyle.BOLD);
        api.draw1DBarcode("LP-0042", IAtBitmap.BarcodeType1D.CODE128, 2, 9, 24, 12, 3);
        // A 12 mm QR code at x 27 ends at 39 mm, inside the 40 mm label.
        api.draw2DQRCode("https://label.test/0042", 27, 9, 12);
        api.endPage();
        synchronized (calls) {
            System.out.println("commitJob: " + api.commitJob());
            // wait releases the lock so callbacks can append; the loop rechecks the text after
            // every wake-up and gives up after 30 s.
            long end = System.currentTimeMillis() + 30000;
            while (calls.indexOf("Success") < 0 && calls.indexOf("Failed") < 0 && System.currentTimeMillis() < end)
                calls.wait(Math.max(1, end - System.currentTimeMillis()));
            System.out.print("callbacks:\n" + calls);
        }

        List<Bitmap> pages = printer.pages();
        // get(0) throws if the printer received no page, for example after a failed job.
        Bitmap page = pages.get(0);
        // Counts only pixels that are exactly black, not dark grey ones.
        int black = 0;
        for (int y = 0; y < page.getHeight(); y++)
            for (int x = 0; x < page.getWidth(); x++)
                if (page.getPixel(x, y) == Color.BLACK) black++;
        File png = new File("target/example-label.png");
        DzBitmap.saveFile(page, png.getAbsolutePath());
        System.out.println("stand-in pages: " + pages.size() + ", page " + page.getWidth() + " x " + page.getHeight()
                + " dots, " + black + " black dots, written to " + png.getPath());
        api.quit();
    }
}
