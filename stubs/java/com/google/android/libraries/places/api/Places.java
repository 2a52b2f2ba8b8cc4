/*
 * Stand-in for the Google Places SDK (com.google.android.libraries.places:places), not served
 * here. The place search service can't be had: initialize() does nothing.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    public static void initialize(Context context, String apiKey) {
    }
}
