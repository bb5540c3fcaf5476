/*
 * Keeps one Typeface per asset path in a static map shared by every caller, so the custom widgets
 * load each font file once.
 */
package com.prideto.connect.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each asset font once. Returns null when the asset cannot be read.
 */
public class FontCache {
    private static final Map<String, Typeface> fonts = new HashMap<>();

    /**
     * Synchronized because the map is shared; a failed load is not stored, so each later call for
     * that path tries again and gets null again.
     */
    public static synchronized Typeface getFont(Context context, String name) {
        Typeface font = fonts.get(name);
        if (font == null) {
            try {
                font = Typeface.createFromAsset(context.getAssets(), name);
                fonts.put(name, font);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return font;
    }
}
