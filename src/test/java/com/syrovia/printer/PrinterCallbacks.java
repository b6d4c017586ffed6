/*
 * Collects every printer callback as a short string, the method word followed by its value, in a
 * list guarded by this object's monitor. add appends and wakes waiters. await and has scan for a
 * prefix, and await blocks until a match or a 10 s deadline. Because matches are searched in the
 * whole list, a test may await an event that was recorded before the call.
 */
package com.syrovia.printer;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

/** Records every report of the printer as "method value"; waits for one to come. */
public class PrinterCallbacks implements IDzPrinter2.IDzPrinterCallback2, com.syrovia.lpapi.LPAPI.Callback {
    /**
     * Kept in arrival order and never cleared; JUnit builds a new test instance, and so a new
     * list, for every test.
     */
    public final List<String> events = new ArrayList<String>();
    /**
     * The data from the latest print report; volatile, so the test thread sees what the callback
     * thread wrote.
     */
    public volatile Object lastData;

    synchronized void add(String event) {
        events.add(event);
        // notifyAll wakes every waiter, since each one checks its own prefix.
        notifyAll();
    }

    /** Waits up to 10 s for an event that starts with the prefix; returns it. */
    public synchronized String await(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The first recorded event with the prefix wins, even one older than this call.
            for (String event : events) if (event.startsWith(prefix)) return event;
            long left = end - System.currentTimeMillis();
            // Past the deadline the test fails with the whole event list; otherwise it waits only
            // the time left and rescans after each wakeup.
            assertTrue("no " + prefix + " in " + events, left > 0);
            wait(left);
        }
    }

    public synchronized boolean has(String prefix) {
        for (String event : events) if (event.startsWith(prefix)) return true;
        return false;
    }

    public void onStateChange(IDzPrinter.PrinterAddress printer, IDzPrinter.PrinterState state) {
        add("state " + state);
    }

    public void onProgressInfo(IDzPrinter.ProgressInfo info, Object obj) {
        add("info " + info);
    }

    public void onPrintProgress(IDzPrinter.PrinterAddress address, Object data, IDzPrinter.PrintProgress progress,
                                Object reason) {
        lastData = data;
        // The reason is appended only when it is not null.
        add("print " + progress + (reason == null ? "" : " " + reason));
    }

    public void onPrinterDiscovery(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterInfo info) {
        // With null info, only the shown name is recorded.
        add("printer " + address.shownName + (info == null ? "" : " " + info.deviceName));
    }

    public void onBondProgress(IDzPrinter.PrinterAddress address, IDzPrinter2.GeneralProgress step) {
        add("bond " + step);
    }

    public void onSetParamProgress(IDzPrinter.PrinterAddress address, IDzPrinter2.GeneralProgress step) {
        add("param " + step);
    }

    public void onSendDataProgress(com.syrovia.data.PackageBuffer.PackageBufferList packages,
                                   IDzPrinter2.GeneralProgress step) {
        add("send " + step);
    }

    public void onPrinterParamChanged(IDzPrinter.PrinterAddress address, IDzPrinter2.PrinterParam oldParam,
                                      IDzPrinter2.PrinterParam newParam) {
        // Only the densities are kept, giving strings such as changed 5->8.
        add("changed " + oldParam.printDensity + "->" + newParam.printDensity);
    }

    public void onDeviceDiscovery(IDzPrinter2.GeneralProgress step, Object device) {
        add("discovery " + step);
    }
}
