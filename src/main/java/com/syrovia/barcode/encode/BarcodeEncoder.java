/*
 * Base for the barcode encoders: a subclass turns text into an EncodeResult sized to a box, and
 * the static helpers give every encoder null-free contents and a fresh UTF-8 hint map.
 */
package com.syrovia.barcode.encode;

import com.google.zxing.EncodeHintType;

import java.util.EnumMap;
import java.util.Map;

/**
 * 描述：条码编码基类
 */
public abstract class BarcodeEncoder
{
    /**
     * Encodes contents into a matrix that fits width x height; a size of zero or less is
     * unconstrained.
     */
    public abstract EncodeResult encode(String contents, int width, int height);
    
    /**
     * Null becomes the empty string, so the writers never see null.
     */
    public static String getSafeContent(String contents)
    {
        return contents == null ? "" : contents;
    }
    
    /**
     * UTF-8 text, so that characters beyond ISO-8859-1 can be encoded.
     */
    public static Map<EncodeHintType, Object> getDefaultHints()
    {
        // A new map is built on each call, so a caller may add hints such as MARGIN without
        // affecting the next caller.
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        return hints;
    }
}
