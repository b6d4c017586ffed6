/*
 * Reduces a color's red, green and blue to one 0-255 gray level with weights summing to 1,
 * ignoring alpha; pure red gives 54.
 */
package com.syrovia.common;

import android.graphics.Color;

public class DzColor {
    public static int gray(int color) {
        return Math.min((int) (0.213f * Color.red(color) + 0.715f * Color.green(color) + 0.072f * Color.blue(color)), 255);
    }
}
