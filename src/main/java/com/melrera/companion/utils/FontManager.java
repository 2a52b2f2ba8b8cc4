/*
 * Loads each font from the assets on first request and hands back the same Typeface afterwards,
 * from one static map shared by the whole process.
 */
package com.melrera.companion.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Polices livrées à la racine des assets, chargées une seule fois.
 */
public class FontManager {

    private static final Map<String, Typeface> CACHE = new HashMap<>();

    /**
     * Synchronized so that two threads asking for the same font cannot both load it; the map key
     * is the exact asset path string.
     */
    public static synchronized Typeface getTypeface(Context context, String font) {
        Typeface typeface = CACHE.get(font);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), font);
            CACHE.put(font, typeface);
        }
        return typeface;
    }
}
