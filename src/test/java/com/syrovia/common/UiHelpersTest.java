/*
 * Runs DzCrashHandler, DzToast and DzPermission inside a Robolectric application and activity,
 * then checks their visible effects through the clipboard, ShadowToast and the shadow activity's
 * last permission request. The clipboard helper reads back what the crash handler copied, and
 * ShadowToast supplies the text of the most recent toast, so each assertion sees only what the
 * code under test produced.
 */
package com.syrovia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Crash handler, toasts and runtime permissions, with a Robolectric activity on screen. */
@RunWith(RobolectricTestRunner.class)
public class UiHelpersTest {
    /**
     * Returns the text of the primary clip's first item, or null when nothing was ever copied.
     */
    static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) DzApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip() == null ? null : clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void crashesShowTheirMessageAndCopyTheirDetail() throws Exception {
        // The process default handler must already be a DzCrashHandler before this test creates
        // one.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof DzCrashHandler);
        Robolectric.buildActivity(Activity.class).setup();
        Thread thread = new Thread("crashed");
        // The handler reports the innermost cause: the copied detail and the toast name the
        // IllegalStateException and its message, never the wrapper's message.
        new DzCrashHandler(true, false).uncaughtException(thread,
                new RuntimeException("wrapper", new IllegalStateException("root cause")));
        String detail = clipboard();
        assertTrue(detail, detail.contains("Thread: " + thread));
        assertTrue(detail, detail.contains("java.lang.IllegalStateException: root cause"));
        assertTrue(detail, detail.contains("Application: LPAPI"));
        assertFalse(detail, detail.contains("wrapper"));
        assertEquals("The program stopped unexpectedly: java.lang.IllegalStateException: root cause",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneToastAtATimeHiddenByItsOwner() {
        Object owner = new Object();
        Toast first = DzToast.show(DzApplication.getContext(), "first", Toast.LENGTH_SHORT, owner);
        Toast second = DzToast.show("second");
        // Showing a second toast cancels the first, so only one toast is up at a time.
        assertTrue(shadowOf(first).isCancelled());
        assertEquals("second", ShadowToast.getTextOfLatestToast());
        // hide(owner) fails because the current toast, second, was not shown with that owner; the
        // plain hide() cancels it, and a repeat finds nothing left to hide.
        assertFalse(DzToast.hide(owner));
        assertTrue(DzToast.hide());
        assertTrue(shadowOf(second).isCancelled());
        assertFalse(DzToast.hide());

        Toast third = DzToast.show(DzApplication.getContext(), "third", Toast.LENGTH_SHORT, owner);
        // While third, shown with owner, is current, the same owner can hide it.
        assertTrue(DzToast.hide(owner));
        assertTrue(shadowOf(third).isCancelled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void permissionsAreRequestedWithAValidCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        // The permission string's hash is negative, so using the hash as a request code directly
        // would give a negative code.
        assertTrue(permission.hashCode() < 0);
        // With the permission not granted, checkPermission returns false, requests it and toasts
        // the given reason.
        assertFalse(DzPermission.checkPermission(activity, permission, "to find printers"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        // Masking with 0xFFFF turns any hash, including this negative one, into a code in 0 to
        // 65535.
        assertEquals(permission.hashCode() & 0xFFFF, request.requestCode);
        assertEquals("Requesting permission: to find printers", ShadowToast.getTextOfLatestToast());

        shadowOf((Application) DzApplication.getContext()).grantPermissions(permission);
        // Once the permission is granted, the two-argument form returns true.
        assertTrue(DzPermission.checkPermission(activity, permission));
    }
}
