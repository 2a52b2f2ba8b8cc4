package com.melrera.companion.utils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Distances et niveaux de zoom de la carte.
 */
public class MapUtils {

    private static final double EARTH_RADIUS_KM = 6371;

    /**
     * Zoom level at which a circle of the given radius, in km, fills a phone screen: 1 km gives
     * 15, 5 km 12, 200 km 7.
     */
    public static float getZoomLevel(int radiusKm) {
        double scale = (radiusKm * 1000.0) / 500.0;
        return (float) Math.floor(16 - Math.log(scale) / Math.log(2));
    }

    /**
     * Great-circle distance between two points, in km rounded to one decimal.
     */
    public static double getDistanceFromLatLngInKm(LatLng from, LatLng to) {
        double dLat = Math.toRadians(to.latitude - from.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(from.latitude)) * Math.cos(Math.toRadians(to.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double distance = EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return Math.round(distance * 10) / 10.0;
    }
}
