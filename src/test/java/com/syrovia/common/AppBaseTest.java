/*
 * Runs the application base under Robolectric and checks its static paths and version, the flag
 * bits it broadcasts on change, the visibility and active-activity broadcasts, and the debuggable
 * check. Broadcasts arrive as messages on a Handler registered with GlobalIntent. The tests record
 * these messages and read them only after idling the main looper.
 */
package com.syrovia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The application base: DzApplication as the manifest's application. */
@RunWith(RobolectricTestRunner.class)
public class AppBaseTest {
    final List<String> messages = new ArrayList<String>();
    /**
     * Each message is recorded as what:arg1:arg2:obj, so a whole broadcast sequence can be
     * compared as one string.
     */
    final Handler receiver = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what + ":" + msg.arg1 + ":" + msg.arg2 + ":" + msg.obj);
        }
    };

    @Test
    public void givesTheApplicationItsPathsAndVersion() {
        assertTrue(DzApplication.getApplication() instanceof DzApplication);
        assertSame(DzApplication.getApplication(), DzApplication.getContext());
        assertTrue(DzApplication.getDataPath(false).endsWith("/app_data/"));
        assertEquals(DzFile.getSafePath(Environment.getExternalStorageDirectory().getAbsolutePath()) + "LPAPI/",
                DzApplication.getDataPath(true));
        assertEquals("com.syrovia.lpapi", DzApplication.getPackageInfo().packageName);
        // With true, the version code follows the version name in parentheses.
        assertEquals("1.0(1)", DzApplication.getVersion(true));
        assertEquals("1.0", DzApplication.getVersion(false));
    }

    @Test
    public void flagsBroadcastWhatChanged() {
        DzApplication.GlobalIntent.registerReceiver(receiver);
        try {
            // Starting from no flags, setting 0101 reports 5 in arg1. Setting 0011 reports only
            // the new bit, 2, and setting 0001 changes nothing and sends no message. Resetting
            // 0011 then reports the cleared 3 in arg2 and leaves 0100.
            DzApplication.setFlag(0b0101);
            DzApplication.setFlag(0b0011);
            DzApplication.setFlag(0b0001);
            DzApplication.resetFlag(0b0011);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(DzApplication.hasFlag(0b0100));
            // hasFlag needs every given bit to be set, so 0110 fails while only 0100 is on.
            assertFalse(DzApplication.hasFlag(0b0110));
            assertEquals("[1:5:0:null, 1:2:0:null, 1:0:3:null]", messages.toString());
        } finally {
            DzApplication.GlobalIntent.unregisterReceiver(receiver);
            // Clearing every bit keeps the static flags from leaking into other tests.
            DzApplication.resetFlag(-1);
        }
    }

    @Test
    public void visibilityAndActiveActivityAreBroadcast() {
        DzApplication.GlobalIntent.registerReceiver(receiver);
        try {
            DzApplication.sRefreshVisibility = false; // a refresh left pending by an earlier test's looper
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            DzApplication.refreshVisibility(20);
            // Advancing the paused main looper by a second of fake time runs the messages queued
            // on it with delays up to that point.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(messages.toString(), messages.contains("3:0:0:" + activity));
            assertEquals(DzApplication.Visibility.Visible, DzApplication.getVisibility());

            PowerManager power = (PowerManager) DzApplication.getContext().getSystemService(Context.POWER_SERVICE);
            // A non-interactive screen is expected to make the next refresh report Locked,
            // broadcast as what 2.
            shadowOf(power).setIsInteractive(false);
            DzApplication.refreshVisibility(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(DzApplication.Visibility.Locked, DzApplication.getVisibility());
            assertTrue(messages.toString(), messages.contains("2:0:0:Locked"));
        } finally {
            DzApplication.GlobalIntent.unregisterReceiver(receiver);
        }
    }

    @Test
    public void debuggableComesFromTheAppInfo() {
        assertFalse(DzApplication.isStringDebuggable());
        assertFalse(DzApplication.isDebuggable());
        // The flag is set on the live ApplicationInfo, and isDebuggable is expected to see it on
        // the very next call.
        DzApplication.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(DzApplication.isDebuggable());
    }
}
