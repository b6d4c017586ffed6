/*
 * Checks the small static helpers for text, numbers, arrays, lists, time, enums, reflection,
 * hashing and Base32 by feeding example inputs and comparing expected outputs. One test runs
 * DzTime parsing and formatting from four threads at once to catch formatter state shared between
 * threads.
 */
package com.syrovia.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Text, number, array, time, enum, reflection, hash and encoding helpers. */
@RunWith(RobolectricTestRunner.class)
public class TextHelpersTest {
    enum Speed { Slow, Fast }

    @Test
    public void base32RoundTripsEveryByte() {
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) all[i] = (byte) i;
        for (int length = 0; length <= 7; length++) {
            // Lengths 0 to 7 cover every remainder of a 5-byte Base32 group, using bytes that end
            // at value 248.
            byte[] data = Arrays.copyOfRange(all, 256 - 7 - length, 256 - 7);
            assertArrayEquals(data, DzBase32.decode(DzBase32.encode(data)));
        }
        assertArrayEquals(all, DzBase32.decode(DzBase32.encode(all)));
        // One byte is 8 bits, which needs two 5-bit characters and no padding.
        assertEquals("VS", DzBase32.encode(new byte[] { (byte) 0xFF }));
        // Three characters never make whole bytes, since one byte needs two characters and two
        // bytes need four, so decoding fails.
        assertNull(DzBase32.decode("ABC"));
        // An MD5 is 16 bytes, or 128 bits, which needs 26 characters of 5 bits each.
        assertEquals(26, DzMD5.getMD5Base32("label").length());
        assertArrayEquals(DzMD5.calcMD5("label"), DzBase32.decode(DzMD5.getMD5Base32("label")));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", DzMD5.getMD5("").toLowerCase());
    }

    @Test
    public void versionsAndSplitting() {
        // Parts split at dots and dashes and compare as numbers, so 3 is below 10 and 1.10 is
        // above 1.9. An extra part ranks higher, null ranks lowest, and letter case is ignored.
        assertTrue(DzString.compareToVersion("1.2-3", "1.2-10") < 0);
        assertTrue(DzString.compareToVersion("1.10", "1.9") > 0);
        assertTrue(DzString.compareToVersion("1.2.1", "1.2") > 0);
        assertTrue(DzString.compareToVersion(null, "1") < 0);
        assertEquals(0, DzString.compareToVersion("1.0A", "1.0a"));
        assertArrayEquals(new String[] { "a", "b", "c", "d" }, DzString.split("a-b.c|d", ".-"));
        // The default separators include | and ;, and an empty part between two separators is
        // kept.
        assertArrayEquals(new String[] { "a", "b", "", "c" }, DzString.split("a|b;;c"));
        // Parts are trimmed, empty ones are dropped, and a case-insensitive repeat such as A is
        // removed.
        assertEquals(Arrays.asList("a", "b"), DzString.splitUnique("a| A ;b;"));
        DzString key = new DzString(), value = new DzString();
        // Only the first = splits the text, and both sides are trimmed.
        assertTrue(DzString.toKeyValue(" a = b=c", key, value));
        assertEquals("a", key.value);
        assertEquals("b=c", value.value);
    }

    @Test
    public void stringRules() {
        assertTrue(DzString.isEmail("label@printer.test"));
        assertFalse(DzString.isEmail("label@"));
        // 71 is 1x36+35, and 35 is written as Z.
        assertEquals("1Z", DzString.toHex36(71));
        assertTrue(DzString.isHex36("AZ09"));
        assertFalse(DzString.isHex36("A-1"));
        assertEquals("ab", DzString.createStringWithTailZero(new byte[] { 'a', 'b', 0, 'c' }));
        assertEquals("a;b", DzString.join(";", Arrays.asList("a", "b")));
        assertTrue(DzString.endsWithIgnoreCase("LABEL.PNG", ".png"));
        assertEquals("007", DzInteger.toString(7, 3));
        assertEquals("1234", DzInteger.toString(1234, 3));
    }

    @Test
    public void numbersAndBooleans() {
        assertEquals(0x1234, DzInteger.toInteger((byte) 0x34, (byte) 0x12));
        // The byte is read unsigned, so -1 becomes 255.
        assertEquals(255, DzInteger.toInteger((byte) -1));
        assertEquals(42, DzInteger.parse("42", -1));
        assertEquals(-1, DzInteger.parse("4x", -1));
        // A Long argument is expected to give the default, -1.
        assertEquals(-1, DzInteger.parse(42L, -1));
        assertEquals("0A", DzInteger.toHexString((byte) 10, true));
        // Comparing with a tolerance hides the rounding error of 0.1 + 0.2.
        assertTrue(DzFloat.equals(0.1 + 0.2, 0.3));
        assertEquals("1.50", DzFloat.toString(1.5, 2));
        assertTrue(DzBoolean.valueOf(" Yes"));
        assertTrue(DzBoolean.valueOf("on"));
        // Words it recognizes override the default, while unknown text such as abc gives the
        // default.
        assertFalse(DzBoolean.valueOf("off", true));
        assertTrue(DzBoolean.valueOf("abc", true));
        // 0x28 is 0010 1000, so the lowest set bit is 3; a byte with no set bit gives -1.
        assertEquals(3, DzByte.getLowest1Position((byte) 0x28));
        assertEquals(7, DzByte.getHighest1Position((byte) -1));
        assertEquals(-1, DzByte.getLowest1Position((byte) 0));
    }

    @Test
    public void arraysListsAndTime() {
        assertArrayEquals(new byte[] { 1, 0, 2 }, DzArrays.trimEnd(new byte[] { 1, 0, 2, 0, 0 }));
        // An end past the array is clamped, but a start past it gives null.
        assertArrayEquals(new byte[] { 2, 3, 4 }, DzArrays.subArray(new byte[] { 1, 2, 3, 4 }, 1, 10));
        assertNull(DzArrays.subArray(new byte[] { 1 }, 2, 3));
        // The result keeps the element type, so two int arrays give an int array.
        assertArrayEquals(new int[] { 1, 2, 3 }, (int[]) DzArrays.combine(new int[] { 1 }, new int[] { 2, 3 }));
        assertArrayEquals(new Number[] { 1, 2.5 }, (Number[]) DzArrays.combine(new Number[] { 1 }, new Number[] { 2.5 }));
        DzArrayList<String> list = new DzArrayList<String>(Arrays.asList("a", "b", "c"));
        // Growing the list pads it with null, and shrinking it drops items from the end.
        list.setSize(5);
        assertEquals(Arrays.asList("a", "b", "c", null, null), list);
        list.setSize(1);
        assertEquals(Arrays.asList("a"), list);
        Date date = DzTime.valueOf("2026-12-16 08:30:05");
        assertEquals("2026-12-16 08:30:05", DzTime.getShownTime(date));
        assertEquals("2026-12", DzTime.getShownTime(date, DzTime.TimeFormat.Month));
        assertNull(DzTime.valueOf("not a time"));
    }

    @Test
    public void threadsShareTheTimeFormats() throws InterruptedException {
        final AtomicInteger wrong = new AtomicInteger();
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            // Each thread uses its own day and hour, so formatters shared between threads would
            // show up as a mismatch in the round trip.
            final String text = "2026-12-1" + t + " 0" + t + ":30:05";
            threads[t] = new Thread() {
                @Override
                public void run() {
                    for (int i = 0; i < 2000; i++) {
                        if (!text.equals(DzTime.getShownTime(DzTime.valueOf(text)))) wrong.incrementAndGet();
                    }
                }
            };
            threads[t].start();
        }
        for (Thread thread : threads) thread.join();
        assertEquals(0, wrong.get());
    }

    @Test
    public void enumsClassesAndIds() throws Exception {
        assertEquals(Speed.Fast, DzEnum.valueOf(Speed.class, "Fast"));
        // Name matching is case-sensitive, so fast falls back to the default.
        assertEquals(Speed.Slow, DzEnum.valueOf("fast", Speed.Slow));
        // The text 1 is taken as an ordinal.
        assertEquals(Speed.Fast, DzEnum.valueOf(Speed.values(), "1"));
        assertEquals(Speed.Fast, DzEnum.nextValue(Speed.Slow, Speed.values()));
        assertEquals("TextHelpersTest", DzClass.getSimpleName(getClass().getName()));
        assertNotEquals(DzUUID.NewUUID(), DzUUID.NewUUID());
        assertSame(DzMD5.class, DzClass.getField(DzMD5.class, "mMD5").getDeclaringClass());
    }
}
