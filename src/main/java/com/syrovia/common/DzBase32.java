/*
 * Encodes bytes as Base32 text using the digits 0-9 and the letters A-V, and decodes such text
 * back. Each full group of 5 bytes becomes 8 characters; a trailing group of 1 to 4 bytes becomes
 * 2, 4, 5 or 7 characters with no padding, and decode works out the byte count from the text
 * length alone. Decode accepts upper- or lower-case letters and answers a bad length or a bad
 * character with null.
 */
package com.syrovia.common;

import java.security.InvalidParameterException;

/**
 * Base32编码的实现，遵循Base32Hex的方案（字符集为0-9、A-V）
 */
public abstract class DzBase32 {
    public static String encode(byte[] data) {
        if (data == null) return null;
        // Capacity rounds up to whole 8-character groups, which covers any tail.
        StringBuilder sb = new StringBuilder((data.length + 4) / 5 * 8);

        // Bytes are masked to 0..255 before shifting, so bytes from 0x80 up encode like the rest.
        int start = 0, end = data.length;
        // Each pass splits 40 bits into eight 5-bit values, most significant first, carrying bits
        // across byte boundaries.
        while (start + 5 <= end) {
            sb.append(toBase32Char((data[start] & 0xFF) >>> 3));
            sb.append(toBase32Char(((data[start] & 0x07) << 2) | ((data[start + 1] & 0xFF) >>> 6)));
            sb.append(toBase32Char(((data[start + 1] & 0xFF) >>> 1) & 0x1F));
            sb.append(toBase32Char(((data[start + 1] & 0x01) << 4) | ((data[start + 2] & 0xFF) >>> 4)));
            sb.append(toBase32Char(((data[start + 2] & 0x0F) << 1) | ((data[start + 3] & 0xFF) >>> 7)));
            sb.append(toBase32Char(((data[start + 3] & 0xFF) >>> 2) & 0x1F));
            sb.append(toBase32Char(((data[start + 3] & 0x03) << 3) | ((data[start + 4] & 0xFF) >>> 5)));
            sb.append(toBase32Char(data[start + 4] & 0X1F));

            start += 5;
        }

        // Leftover bytes end with a partial 5-bit value padded with zero bits: a single 0xFF gives
        // 31 and 28, which is "VS".
        switch (end - start) {
            case 1:
                sb.append(toBase32Char((data[start] & 0xFF) >>> 3));
                sb.append(toBase32Char((data[start] & 0x07) << 2));
                break;
            case 2:
                sb.append(toBase32Char((data[start] & 0xFF) >>> 3));
                sb.append(toBase32Char(((data[start] & 0x07) << 2) | ((data[start + 1] & 0xFF) >>> 6)));
                sb.append(toBase32Char(((data[start + 1] & 0xFF) >>> 1) & 0x1F));
                sb.append(toBase32Char((data[start + 1] & 0x01) << 4));
                break;
            case 3:
                sb.append(toBase32Char((data[start] & 0xFF) >>> 3));
                sb.append(toBase32Char(((data[start] & 0x07) << 2) | ((data[start + 1] & 0xFF) >>> 6)));
                sb.append(toBase32Char(((data[start + 1] & 0xFF) >>> 1) & 0x1F));
                sb.append(toBase32Char(((data[start + 1] & 0x01) << 4) | ((data[start + 2] & 0xFF) >>> 4)));
                sb.append(toBase32Char((data[start + 2] & 0x0F) << 1));
                break;
            case 4:
                sb.append(toBase32Char((data[start] & 0xFF) >>> 3));
                sb.append(toBase32Char(((data[start] & 0x07) << 2) | ((data[start + 1] & 0xFF) >>> 6)));
                sb.append(toBase32Char(((data[start + 1] & 0xFF) >>> 1) & 0x1F));
                sb.append(toBase32Char(((data[start + 1] & 0x01) << 4) | ((data[start + 2] & 0xFF) >>> 4)));
                sb.append(toBase32Char(((data[start + 2] & 0x0F) << 1) | ((data[start + 3] & 0xFF) >>> 7)));
                sb.append(toBase32Char(((data[start + 3] & 0xFF) >>> 2) & 0x1F));
                sb.append(toBase32Char((data[start + 3] & 0x03) << 3));
                break;
        }
        return sb.toString();
    }

    public static byte[] decode(String str) {
        if (str == null) return null;
        // Five bytes per full 8-character group, plus the tail: 2 characters hold 1 byte, 4 hold
        // 2, 5 hold 3, and 7 hold 4.
        int sl = str.length() / 8 * 5;
        switch (str.length() % 8) {
            case 0:
                break;
            case 2:
                sl++;
                break;
            case 4:
                sl += 2;
                break;
            case 5:
                sl += 3;
                break;
            case 7:
                sl += 4;
                break;
            default:
                // 如果字符个数不符合上面的情况，那这个字符串就不对，直接返回空即可。
                return null;
        }

        byte[] ret = new byte[sl];
        byte[] buf = new byte[8];
        int i = 0, j = 0;
        try {
            while (i + 8 <= str.length()) {
                for (int k = 0; k < 8; k++) {
                    buf[k] = toBase32Byte(str.charAt(i + k));
                }

                // These lines reverse the encoder: each one rejoins bits from neighbouring 5-bit
                // values, and the cast to byte drops whatever was shifted above bit 7.
                ret[j++] = (byte) ((buf[0] << 3) | ((buf[1] >>> 2) & 0x07));
                ret[j++] = (byte) ((buf[1] << 6) | (buf[2] << 1) | ((buf[3] >>> 4) & 0x01));
                ret[j++] = (byte) ((buf[3] << 4) | ((buf[4] >>> 1) & 0x0F));
                ret[j++] = (byte) ((buf[4] << 7) | (buf[5] << 2) | ((buf[6] >>> 3) & 0x03));
                ret[j++] = (byte) ((buf[6] << 5) | buf[7]);

                i += 8;
            }

            // The remaining 2 to 7 characters fill buf from index 0, so the tail formulas below
            // read the same positions as a full group.
            for (int k = 0; i < str.length(); k++) {
                buf[k] = toBase32Byte(str.charAt(i++));
            }

            switch (str.length() % 8) {
                case 2:
                    // For "VS", 31<<3 is 248 and (28>>>2)&7 is 7, which restores the byte 255; the
                    // two low bits of 28 are the encoder's zero padding and are dropped.
                    ret[j++] = (byte) ((buf[0] << 3) | ((buf[1] >>> 2) & 0x07));
                    break;
                case 4:
                    ret[j++] = (byte) ((buf[0] << 3) | ((buf[1] >>> 2) & 0x07));
                    ret[j++] = (byte) ((buf[1] << 6) | (buf[2] << 1) | ((buf[3] >>> 4) & 0x01));
                    break;
                case 5:
                    ret[j++] = (byte) ((buf[0] << 3) | ((buf[1] >>> 2) & 0x07));
                    ret[j++] = (byte) ((buf[1] << 6) | (buf[2] << 1) | ((buf[3] >>> 4) & 0x01));
                    ret[j++] = (byte) ((buf[3] << 4) | ((buf[4] >>> 1) & 0x0F));
                    break;
                case 7:
                    ret[j++] = (byte) ((buf[0] << 3) | ((buf[1] >>> 2) & 0x07));
                    ret[j++] = (byte) ((buf[1] << 6) | (buf[2] << 1) | ((buf[3] >>> 4) & 0x01));
                    ret[j++] = (byte) ((buf[3] << 4) | ((buf[4] >>> 1) & 0x0F));
                    ret[j++] = (byte) ((buf[4] << 7) | (buf[5] << 2) | ((buf[6] >>> 3) & 0x03));
                    break;
            }
            return ret;
        } catch (InvalidParameterException e) {
            // 如果遇到非法字符，也返回null
            return null;
        }
    }

    /**
     * @param value 取值范围应为[0, 31]
     */
    public static char toBase32Char(byte value) {
        if (value < 10) {
            return (char) ('0' + value);
        }

        // Values from 10 map to letters, so 10 is A and 31 is V, and 32 or above gives Z.
        if (value < 32) {
            return (char) ('A' + value - 10);
        }

        return 'Z';
    }

    /**
     * int版本的实现
     *
     * @param value 取值范围应为[0, 31]，超出时返回'Z'
     */
    public static char toBase32Char(int value) {
        // Negative and too-large values both fall through to Z, which toBase32Byte rejects.
        if (value >= 0) {
            if (value < 10) {
                return (char) ('0' + value);
            }
            if (value < 32) {
                return (char) ('A' + value - 10);
            }
        }

        return 'Z';
    }

    /**
     * Lower-case a-v map to the same values as A-V; any other character throws
     * InvalidParameterException, which decode turns into null.
     */
    public static byte toBase32Byte(char value) throws InvalidParameterException {
        if (value >= '0' && value <= '9') {
            return (byte) (value - '0');
        }

        if (value >= 'A' && value <= 'V') {
            return (byte) (value - 'A' + 10);
        }
        if (value >= 'a' && value <= 'v') {
            return (byte) (value - 'a' + 10);
        }

        throw new InvalidParameterException();
    }
}
