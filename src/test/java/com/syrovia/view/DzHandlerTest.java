/*
 * Checks two view helpers under Robolectric. DzHandler's main handler runs work posted from any
 * thread on the main looper and is the same instance on every call. DzResource looks up strings by
 * id from both the common and the printer R classes and fills in format arguments.
 */
package com.syrovia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syrovia.common.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DzHandlerTest {
    @Test
    public void postsFromAnyThreadRunOnTheMainLooper() throws Exception {
        final List<Looper> ran = new ArrayList<Looper>();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                DzHandler.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ran.add(Looper.myLooper());
                    }
                });
            }
        });
        worker.start();
        worker.join();
        // The paused main looper holds the posted work, so nothing has run yet when the worker
        // ends.
        assertEquals(0, ran.size());
        // Idling the looper runs the work, on the main looper itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ran.size());
        assertSame(Looper.getMainLooper(), ran.get(0));
        assertSame(DzHandler.getMainHandler(), DzHandler.getMainHandler());
    }

    @Test
    public void stringsResolveByTheIdsOfTheirReaders() {
        assertEquals("LPAPI", DzResource.getString(R.string.app_name));
        assertEquals("DP20;DP30;DT20;DT30",
                DzResource.getString(com.syrovia.printer.R.string.DzPrinter_legacy_printer_names));
        // The extra argument fills the format placeholder of the string.
        assertEquals("Requesting permission: X", DzResource.getString(R.string.DzCommon_requestPermissions, "X"));
    }
}
