/*
 * Checks the view and common helpers under Robolectric by driving real activities and plain
 * Android widgets, then reading results back through Android's own APIs. The first test relies on
 * starting with no activity set up, so its steps must run in the order shown. The second test
 * covers string resources, named log levels, the system clipboard and boolean settings.
 */
package com.syrovia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzClipboard;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzLog;
import com.syrovia.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Windows and views, logging, the clipboard and settings. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    @Test
    public void windowsAndViewsOfTheActivityOnScreen() {
        // These checks come before any activity is built; with none on screen, the main-or-app
        // context falls back to the application context.
        assertNull(DzWindow.getActiveActivity());
        assertSame(DzApplication.getContext(), DzContext.getMainOrAppContext());
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // The first activity set up counts as the main one and the latest as the active one, so
        // building two tells the roles apart.
        assertSame(first, DzWindow.getMainActivity());
        assertSame(second, DzWindow.getActiveActivity());
        assertSame(first, DzContext.getMainOrAppContext());
        assertEquals(2, DzWindow.getViewCount());
        // The application context is not an activity, so no activity is found for it.
        assertNull(DzContext.getActivity(DzApplication.getContext()));

        LinearLayout row = new LinearLayout(first);
        TextView text = new TextView(first);
        row.addView(text);
        first.setContentView(row);
        // getContentView gives the activity's FrameLayout content container, whose first child is
        // the view passed to setContentView.
        assertSame(row, ((FrameLayout) DzView.getContentView(first)).getChildAt(0));
        assertSame(text, DzView.findChild(DzView.getContentView(first), TextView.class, true));
        assertSame(DzView.getContentView(first), DzView.getContentView(text));
        // From any descendant, getContentView gives the container, while getActRootView gives the
        // view that was set as content, one level below it.
        assertSame(row, DzView.getActRootView(text));
        assertSame(row, DzView.findParent(text, LinearLayout.class));
        // A DzInteger is resolved as a string resource id and reports true; null clears the text
        // and reports false.
        assertTrue(DzView.setViewContent(text, new DzInteger(R.string.app_name)));
        assertEquals("LPAPI", text.getText().toString());
        assertFalse(DzView.setViewContent(text, null));
        assertEquals("", text.getText().toString());
    }

    @Test
    public void resourcesLogsClipboardAndSettings() {
        // The two-character escapes backslash-n and backslash-t become a real newline and tab.
        assertEquals("a\nb\tc", DzResource.transferString("a\\nb\\tc"));
        assertEquals("text", DzResource.getString((Object) "text"));
        // A String passed as an Object comes back unchanged, while id 0 gives null.
        assertNull(DzResource.getString(0));

        DzLog log = DzLog.getLog("ViewsTest");
        // Log names match without regard to case, so both calls give one shared instance.
        assertSame(log, DzLog.getLog("viewstest"));
        // With the level at WARN, info logging is off and error logging stays on.
        log.mLogLevel = Log.WARN;
        assertFalse(log.iEnabled());
        assertTrue(log.eEnabled());

        Robolectric.buildActivity(Activity.class).setup();
        DzClipboard.setContent("copied label");
        // The text is read back as item 0 of the primary clip, through the system
        // ClipboardManager.
        ClipboardManager clipboard = (ClipboardManager) DzApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied label", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Settings are read from string resources, here including one from the printer module's R.
        // Id 0 gives the default passed in, and getTriple is expected to give Yes here.
        assertFalse(DzConfig.getBool(R.string.DzCommon_debuggable));
        assertTrue(DzConfig.getBool(com.syrovia.printer.R.string.DzPrinter_support_old_package));
        assertTrue(DzConfig.getBool(0, true));
        assertEquals(DzConfig.TripleState.Yes, DzConfig.getTriple(R.string.DzCommon_debuggable, DzConfig.TripleState.Yes));
    }
}
