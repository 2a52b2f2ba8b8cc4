/*
 * Stand-in for a Google Places result (com.google.android.libraries.places:places), not served
 * here. The AutocompleteSupportFragment stand-in never selects one.
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public abstract class Place {
    public abstract LatLng getLatLng();

    public enum Field {
        ID, LAT_LNG, NAME
    }
}
