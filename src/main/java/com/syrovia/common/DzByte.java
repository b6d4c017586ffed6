/*
 * Finds the lowest and highest set bit of a byte and counts bits through a 256-entry lookup table.
 */
package com.syrovia.common;

public class DzByte {

    public static int getLowest1Position(byte b) {
        int lowest1Position = 0;

        // Scans upward from bit 0: for b = 0x28 the loop stops at 3, and for zero it runs to 8,
        // which becomes -1.
        while (lowest1Position < 8
                && (b & (1 << lowest1Position)) == 0)
            ++lowest1Position;

        return lowest1Position > 7 ? -1 : lowest1Position;
    }

    public static int getHighest1Position(byte b) {
        int highest1Position = 7;

        // Scans downward from bit 7; a negative byte keeps bit 7 after sign extension, so it
        // yields 7, and zero ends the loop at -1 with no special case.
        while (highest1Position >= 0
                && (b & (1 << highest1Position)) == 0)
            --highest1Position;

        return highest1Position;
    }

    public static final int[] sBitCount = {
            0, 1, 1, 2, 1, 2, 2, 3, 1, 2, 2, 3, 2, 3, 3, 4, // 0 - f
            1, 2, 2, 3, 2, 3, 3, 4, 2, 3, 3, 4, 3, 4, 4, 5, // 10 - 1f
            1, 2, 2, 3, 2, 3, 3, 4, 2, 3, 3, 4, 3, 4, 4, 5, // 20 - 2f
            2, 3, 3, 4, 3, 4, 4, 5, 3, 4, 4, 5, 4, 5, 5, 6, // 30 - 3f
            1, 2, 2, 3, 2, 3, 3, 4, 2, 3, 3, 4, 3, 4, 4, 5, // 40 - 4f
            2, 3, 3, 4, 3, 4, 4, 5, 3, 4, 4, 5, 4, 5, 5, 6, // 50 - 5f
            2, 3, 3, 4, 3, 4, 4, 5, 3, 4, 4, 5, 4, 5, 5, 6, // 60 - 6f
            3, 4, 4, 5, 4, 5, 5, 6, 4, 5, 5, 6, 5, 6, 6, 7, // 70 - 7f
            1, 2, 2, 3, 2, 3, 3, 4, 2, 3, 3, 4, 3, 4, 4, 5, // 80 - 8f
            2, 3, 3, 4, 3, 4, 4, 5, 3, 4, 4, 5, 4, 5, 5, 6, // 90 - 9f
            2, 3, 3, 4, 3, 4, 4, 5, 3, 4, 4, 5, 4, 5, 5, 6, // a0 - af
            3, 4, 4, 5, 4, 5, 5, 6, 4, 5, 5, 6, 5, 6, 6, 7, // b0 - bf
            2, 3, 3, 4, 3, 4, 4, 5, 3, 4, 4, 5, 4, 5, 5, 6, // c0 - cf
            3, 4, 4, 5, 4, 5, 5, 6, 4, 5, 5, 6, 5, 6, 6, 7, // d0 - df
            3, 4, 4, 5, 4, 5, 5, 6, 4, 5, 5, 6, 5, 6, 6, 7, // e0 - ef
            4, 5, 5, 6, 5, 6, 6, 7, 5, 6, 6, 7, 6, 7, 7, 8, // f0 - ff
    };

    public static final int bitCount(byte b) {
        // The index from DzInteger.toInteger must lie in 0..255; any other index throws
        // ArrayIndexOutOfBoundsException.
        return sBitCount[DzInteger.toInteger(b)];
    }

}
