/*
 * Puts plain text on the system clipboard through the context from DzContext.getMainContext, and
 * does nothing further if any step throws.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.syrovia.view.DzContext;

public abstract class DzClipboard {

    @SuppressLint("NewApi")
    public static void setContent(String content) {
        try {
            ClipboardManager clipboard = (ClipboardManager) DzContext.getMainContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // From Honeycomb on, the text goes in as ClipData labelled "text"; older devices take
            // it through setText.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipData clip = ClipData.newPlainText("text", content);
                clipboard.setPrimaryClip(clip);
            } else {
                clipboard.setText(content);
            }
        } catch (Exception e) {
            // ignored
        }
    }
    
}
