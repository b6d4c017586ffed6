/*
 * Checks DzSQLite's helpers against a real SQLite file opened through a cursor factory that
 * records every cursor created, so the test can prove each one was closed, including the cursors
 * opened inside the helpers. It then round-trips DzTagObject trees through strings, streams and
 * files, counts open file descriptors to show repeated saves and loads release theirs, and looks
 * up attributes by name with DzAttributeSet.
 */
package com.syrovia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.util.AttributeSet;
import android.util.Xml;

import com.syrovia.common.DzApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/** The SQLite helper and XML tag trees. */
@RunWith(RobolectricTestRunner.class)
public class DataHelpersTest {
    @Test
    public void sqliteHelperReadsAndWrites() {
        // Every cursor opened on this database, including those inside exist, scale and select,
        // passes through the factory below and is kept here for the closed-check at the end.
        final List<Cursor> cursors = new ArrayList<Cursor>();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                DzApplication.getContext().getDatabasePath("labels.db"), new SQLiteDatabase.CursorFactory() {
                    @Override
                    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String table, SQLiteQuery query) {
                        Cursor cursor = new SQLiteCursor(driver, table, query);
                        cursors.add(cursor);
                        return cursor;
                    }
                });
        try {
            assertTrue(DzSQLite.schema(db, "CREATE TABLE label (id INTEGER PRIMARY KEY, name TEXT, copies INTEGER)"));
            // The table already exists, so the second CREATE fails and schema reports false.
            assertFalse(DzSQLite.schema(db, "CREATE TABLE label (id)"));
            for (String name : new String[] { "a", "b", "c" }) {
                ContentValues values = new ContentValues();
                values.put("name", name);
                values.put("copies", 1);
                assertTrue(DzSQLite.insert(db, "label", values));
            }
            assertEquals(3, DzSQLite.scale(db, "SELECT COUNT(*) FROM label"));
            assertTrue(DzSQLite.exist(db, "SELECT * FROM label WHERE name = ?", new String[] { "b" }));
            assertFalse(DzSQLite.exist(db, "SELECT * FROM label WHERE name = ?", new String[] { "z" }));
            ContentValues copies = new ContentValues();
            copies.put("copies", 5);
            assertEquals(1, DzSQLite.update(db, "label", copies, "name = ?", new String[] { "a" }));
            // Row a was set to 5 copies, and b and c still have 1 each: 5 + 1 + 1 = 7.
            assertEquals(7, DzSQLite.scale(db, "SELECT SUM(copies) FROM label"));
            assertEquals(1, DzSQLite.delete(db, "label", "name = ?", new String[] { "c" }));
            // An empty where clause deletes every remaining row, here a and b after c was removed.
            assertEquals(2, DzSQLite.delete(db, "label", ""));
            Cursor cursor = DzSQLite.select(db, "SELECT * FROM label");
            assertTrue(DzSQLite.isEmpty(cursor));
            cursor.close();
            // Closing the select's cursor leaves no cursor open, so exist and scale must close
            // theirs themselves.
            for (Cursor each : cursors) assertTrue(each.isClosed());
            // A failing statement returns null from select and -1 from delete instead of throwing.
            assertNull(DzSQLite.select(db, "SELECT * FROM missing"));
            assertEquals(-1, DzSQLite.delete(db, "missing", null));
        } finally {
            db.close();
        }
    }

    /**
     * A single line covering the parser's cases: an attribute, a comment, a text child, whitespace
     * text between item children, a Content tag and an empty tag.
     */
    static final String XML = "<label w=\"40\"><!-- note --><name>DP30</name><items>\n  <item>a</item>\n  <item>b</item>\n"
            + "</items><Content>inner</Content><empty/></label>";

    @Test
    public void tagTreesLoadLookUpAndSave() throws Exception {
        DzTagObject label = DzTagObject.valueOf(XML);
        assertEquals(DzTagObject.Type.Container, label.TagType);
        // The one-argument getProperty finds the attribute w under the name W; called with false,
        // the same attribute is not returned.
        assertEquals("40", label.getProperty("W"));
        assertNull(label.getProperty("w", false));
        // getProperty also returns a child tag's text, but gives null for items, a child holding
        // only other tags.
        assertEquals("DP30", label.getProperty("name"));
        assertNull(label.getProperty("items"));
        // getChildren matches names case-insensitively, and the whitespace between items adds no
        // children, so b is at index 1.
        assertEquals(2, label.getChild("items").getChildren("ITEM").size());
        assertEquals("b", label.getChild("items").getChildren("item").get(1).TagValue);
        // An empty tag has an empty TagValue, not null.
        assertEquals("", label.getChild("empty").TagValue);
        assertEquals("inner", label.getContent());
        assertNull(DzTagObject.valueOf(""));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(label.save(out, DzTagObject.XmlSerializerIndent));
        DzTagObject again = DzTagObject.load(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("40", again.getProperty("w"));
        assertEquals("b", again.getChild("items").getChildren("item").get(1).TagValue);
        String file = DzApplication.getContext().getFilesDir() + "/label.xml";
        // Counts this process's open descriptors on Linux, so 20 save and load cycles that each
        // leaked a file would push the count past the bound below.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            assertTrue(label.save(file));
            assertEquals("40", DzTagObject.load(file).getProperty("w"));
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
        // A container with no children serializes as a self-closing tag.
        assertTrue(new DzTagObject("items", null, DzTagObject.Type.Container).toString().endsWith("<items />"));

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new java.io.StringReader("<v a=\"1\" b=\"2\" a2=\"3\"/>"));
        parser.next();
        AttributeSet attrs = Xml.asAttributeSet(parser);
        // findAttribute returns the index of the exact name: b is at index 1 and does not match
        // a2, and an absent name gives -1.
        assertEquals(1, DzAttributeSet.findAttribute(attrs, "b"));
        assertEquals(-1, DzAttributeSet.findAttribute(attrs, "c"));
    }
}
