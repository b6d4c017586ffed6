/*
 * Static helpers for plain arrays: rendering elements or bytes as text, copying ranges that may
 * overlap within one array, comparing equal-index ranges of two arrays, joining two arrays of any
 * component type through reflection, and cutting trailing or interior slices out of byte arrays.
 * The range methods take start inclusive and end exclusive, and the shorter overloads pass the
 * full length on to them. Most methods answer null input with null instead of an exception, and
 * the byte slicing helpers return newly allocated arrays when they succeed.
 */
package com.syrovia.common;

import java.lang.reflect.Array;

public final class DzArrays {

    /**
     * 以逗号分隔的方式输出数组元素
     *
     * @param array 待输出的数组
     * @return 返回数组所有元素以逗号分隔的表达式
     */
    public static <T> String toString(T[] array) {
        if (array == null) return null;
        // Whole-array form: end is the length, so an empty array yields an empty string.
        return DzArrays.toString(array, 0, array.length);
    }

    /**
     * 以逗号分隔的方式描述数组的一部分元素
     *
     * @param array 待输出的数组
     * @param start 描述数组元素的起始下标位置
     * @param end   描述数组元素的结束下标位置
     * @return 返回数组元素以逗号分隔的表达式
     */
    public static <T> String toString(T[] array, int start, int end) {
        if (array == null) return null;
        // A negative end means up to the array's end, so toString(a, 2, -1) lists everything from
        // index 2 on.
        if (end < 0) end = array.length;
        // An empty or reversed range yields an empty string, not null.
        if (start >= end) return "";

        // The first element is written without a leading separator, and null elements print as
        // nothing, so {"a", null, "b"} becomes "a, , b".
        String ret = array[start] == null ? "" : array[start].toString();
        start++;
        while (start < end) {
            ret += ", " + (array[start] == null ? "" : array[start].toString());
            start++;
        }
        return ret;
    }

    /**
     * 二进制数组输出时的分隔方式
     */
    public static enum HexSeperator {
        /**
         * None joins the hex digits directly, Space puts one space between bytes, and WithOx
         * prefixes every byte with 0x and separates bytes with a comma and a space.
         */
        None, Space, WithOx
    }


    /**
     * 以逗号分隔的方式输出16进制的字节数组
     *
     * @param array 待输出的字节数组
     * @return 返回数组元素以逗号分隔的16进制表达式
     */
    public static String toString(byte[] array) {
        if (array == null) return null;
        // Byte arrays default to the WithOx form.
        return DzArrays.toString(array, 0, array.length, HexSeperator.WithOx);
    }

    /**
     * 以指定的分隔方式输出16进制的字节数组
     *
     * @param array     待输出的字节数组
     * @param seperator 返回值中16进制表达式的分隔方式
     * @return 返回分隔后的16进制表达式
     */
    public static String toString(byte[] array, HexSeperator seperator) {
        if (array == null) return null;
        return DzArrays.toString(array, 0, array.length, seperator);
    }

    /**
     * 以逗号分隔的方式输出16进制的字节数组
     *
     * @param array 待输出的字节数组
     * @param start 描述数组元素的起始下标位置
     * @param end   描述数组元素的结束下标位置
     * @return 返回数组元素以逗号分隔的16进制表达式
     */
    public static String toString(byte[] array, int start, int end) {
        if (array == null) return null;
        return DzArrays.toString(array, start, end, HexSeperator.WithOx);
    }

    /**
     * 以指定的分隔方式输出16进制的字节数组的一部分元素
     *
     * @param array     待输出的字节数组
     * @param start     描述数组元素的起始下标位置
     * @param end       描述数组元素的结束下标位置
     * @param seperator 返回值中16进制表达式的分隔方式
     * @return 返回数组元素按指定方式分隔的16进制表达式
     */
    public static String toString(byte[] array, int start, int end, HexSeperator seperator) {
        if (array == null) return null;
        if (end < 0) end = array.length;
        if (start >= end) return "";

        // Only WithOx gets a prefix before the first byte, so two bytes come out as 0xH1, 0xH2 or
        // H1 H2 or H1H2, where H1 and H2 are the hex digits of each byte.
        String ret = (seperator == HexSeperator.WithOx ? "0x" : "");
        ret += DzInteger.toHexString(array[start]);
        start++;
        while (start < end) {
            // The separator goes before each later byte, so none follows the last one.
            switch (seperator) {
                case None:
                    break;
                case Space:
                    ret += " ";
                    break;
                default:
                    ret += ", 0x";
                    break;
            }

            ret += DzInteger.toHexString(array[start]);
            start++;
        }
        return ret;
    }

    /**
     * 将一个数组拷贝到另一个数组中，支持源数组和目标数组重叠
     */
    public static <T> void copyTo(T[] dest, int destStart, T[] src) {
        // A null or empty source copies nothing; dest must have room from destStart for src.length
        // elements.
        if (src == null || src.length <= 0) return;
        DzArrays.copyTo(dest, destStart, src, 0, src.length);
    }

    public static <T> void copyTo(T[] dest, int destStart, T[] src,
                                  int srcStart, int srcEnd) {
        // Overlap only matters when both references are the same array, and copying onto the same
        // start changes nothing.
        if (dest == src) {
            if (destStart == srcStart) return;
            // A rightward move within one array runs back to front, so each source element is read
            // before the copy overwrites it: for {a,b,c,d} with source 0..3 and destination 1,
            // indices 2, 1 and 0 go to 3, 2 and 1, giving {a,a,b,c}.
            if (destStart > srcStart) {
                // destStart now points at the last target slot and srcEnd at the last source
                // index.
                destStart += srcEnd - srcStart - 1;
                srcEnd--;
                while (srcEnd >= srcStart) {
                    dest[destStart] = src[srcEnd];
                    srcEnd--;
                    destStart--;
                }
                return;
            }
        }

        // Distinct arrays, or a leftward move within one array, can be copied front to back
        // without losing unread elements.
        while (srcStart < srcEnd) {
            dest[destStart] = src[srcStart];
            srcStart++;
            destStart++;
        }
    }

    public static void copyTo(byte[] dest, int destStart, byte[] src) {
        if (src == null || src.length <= 0) return;
        DzArrays.copyTo(dest, destStart, src, 0, src.length);
    }

    /**
     * Byte version of the same scheme: back to front only when dest is src and destStart is
     * greater.
     */
    public static void copyTo(
            byte[] dest, int destStart, byte[] src, int srcStart, int srcEnd) {
        if (dest == src) {
            if (destStart == srcStart) return;
            if (destStart > srcStart) {
                destStart += srcEnd - srcStart - 1;
                srcEnd--;
                while (srcEnd >= srcStart) {
                    dest[destStart] = src[srcEnd];
                    srcEnd--;
                    destStart--;
                }
                return;
            }
        }

        while (srcStart < srcEnd) {
            dest[destStart] = src[srcStart];
            srcStart++;
            destStart++;
        }
    }

    public static void copyTo(int[] dest, int destStart, int[] src) {
        if (src == null || src.length <= 0) return;
        DzArrays.copyTo(dest, destStart, src, 0, src.length);
    }

    /**
     * Int version of the same scheme as the byte and generic copies.
     */
    public static void copyTo(
            int[] dest, int destStart, int[] src, int srcStart, int srcEnd) {
        if (dest == src) {
            if (destStart == srcStart) return;
            if (destStart > srcStart) {
                destStart += srcEnd - srcStart - 1;
                srcEnd--;
                while (srcEnd >= srcStart) {
                    dest[destStart] = src[srcEnd];
                    srcEnd--;
                    destStart--;
                }
                return;
            }
        }

        while (srcStart < srcEnd) {
            dest[destStart] = src[srcStart];
            srcStart++;
            destStart++;
        }
    }

    /**
     * 判断两个数组从start开始到end为止是否完全相同
     *
     * @param first  第一个待比较的数组
     * @param second 第二个待比较的数组
     * @return true 表示两个数组相同，false表示两个数组不同。
     */
    public static <T> boolean equals(T[] first, T[] second, int start, int end) {
        // An empty or negative range counts as not equal, so equals(a, b, 0, 0) is false even for
        // identical arrays.
        if (start < 0 || start >= end) return false;
        // A range running past either array gives false rather than an index exception; the arrays
        // may differ in length as long as both reach end.
        if (end > first.length || end > second.length) return false;
        while (start < end) {
            // Each index is compared with first[i].equals(second[i]), and the loop stops at the
            // first mismatch.
            if (!first[start].equals(second[start])) return false;
            start++;
        }
        return true;
    }

    /**
     * 判断两个数组从start开始到end为止是否完全相同
     *
     * @param first  第一个待比较的数组
     * @param second 第二个待比较的数组
     * @return true 表示两个数组相同，false表示两个数组不同。
     */
    public static boolean equals(byte[] first, byte[] second, int start, int end) {
        if (start < 0 || start >= end) return false;
        if (end > first.length || end > second.length) return false;
        while (start < end) {
            if (first[start] != second[start]) return false;
            start++;
        }
        return true;
    }

    /**
     * 判断两个数组从start开始到end为止是否完全相同
     *
     * @param first  第一个待比较的数组
     * @param second 第二个待比较的数组
     * @return true 表示两个数组相同，false表示两个数组不同。
     */
    public static boolean equals(int[] first, int[] second, int start, int end) {
        if (start < 0 || start >= end) return false;
        if (end > first.length || end > second.length) return false;
        while (start < end) {
            if (first[start] != second[start]) return false;
            start++;
        }
        return true;
    }

    /**
     * 合并两个数组为一个数组
     *
     * @param first  作为合并结果前面的部分
     * @param second 合并结果后面的部分
     */
    public static Object combine(Object first, Object second) {
        // A null or empty side makes the other argument the result itself, not a copy.
        if (first == null) return second;
        if (second == null) return first;

        try {
            int firstLen = Array.getLength(first);
            int secondLen = Array.getLength(second);

            if (firstLen <= 0) return second;
            if (secondLen <= 0) return first;

            // The result's component type is the declared one of first, so int[] stays int[] and
            // a Number[] keeps any Number; second's is taken where it is the wider of the two.
            Class<?> clazz = first.getClass().getComponentType();
            Class<?> other = second.getClass().getComponentType();
            // For Integer[] first and Number[] second, Number is assignable from Integer but not
            // the other way, so the result becomes Number[]; unrelated types keep first's type.
            if (!clazz.isAssignableFrom(other) && other.isAssignableFrom(clazz)) clazz = other;

            Object ar = Array.newInstance(clazz, firstLen + secondLen);
            System.arraycopy(first, 0, ar, 0, firstLen);
            System.arraycopy(second, 0, ar, firstLen, secondLen);
            return ar;
        } catch (IllegalArgumentException e) {
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    public static byte[] trimEnd(byte[] data) {
        return trimEnd(data, (byte) 0);
    }

    public static byte[] trimEnd(byte[] data, byte trimValue) {
        if (data == null) return null;
        // Scan back from the last byte past every trailing trimValue; equal bytes earlier in the
        // array stay.
        int index = data.length - 1;
        while (index >= 0 && data[index] == trimValue) index--;

        // When every byte matched, the result is an empty array rather than null; {1,0,2,0,0}
        // instead stops at index 2 and returns {1,0,2}.
        if (index < 0) return new byte[0];
        byte[] newData = new byte[index + 1];
        copyTo(newData, 0, data, 0, index + 1);
        return newData;
    }

    public static byte[] subArray(byte[] data, int start, int end) {
        // Start must lie inside the array and before end, otherwise the result is null.
        if (data != null && start >= 0 && end >= 0 && start < end && start < data.length) {
            // An end past the array is clamped, so length 4 with start 1 and end 10 gives the 3
            // bytes at indices 1 to 3.
            end = end > data.length ? data.length : end;
            byte[] subData = new byte[end - start];
            copyTo(subData, 0, data, start, end);
            return subData;
        }
        return null;
    }
}
