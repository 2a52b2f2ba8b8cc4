/*
 * Finds the device position for one listener. It first looks at the freshest last-known fix from
 * the network provider, and from GPS when fine permission is granted, and posts that fix on the
 * main thread if it is at most two minutes old. Otherwise requestLocation asks each enabled
 * provider in turn for a live fix, giving each fifteen seconds. It steps through the provider list
 * recursively by index and carries the stale fix as a fallback. Listener registration, timeouts
 * and callbacks all run on the main looper.
 */
package com.melrera.companion.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Position de l'utilisateur : la dernière position connue si elle est récente, sinon une nouvelle
 * mesure, fournisseur par fournisseur dans l'ordre de la méthode choisie.
 */
public class GeolocationUtils {

    public interface Listener {
        void onLocationFound(Location location);

        void onLocationNotFound();
    }

    public enum Method {
        /**
         * The network provider first (fast, coarse), then GPS.
         */
        NETWORK_THEN_GPS
    }

    /**
     * A last known position older than this is measured again.
     */
    private static final long MAX_LAST_KNOWN_AGE_MS = 2 * 60 * 1000;

    /**
     * How long one provider is given to answer before the next one is tried.
     */
    private static final long PROVIDER_TIMEOUT_MS = 15 * 1000;

    private final Context mContext;
    private final LocationManager locationManager;
    /**
     * Carries the posted fresh fix and the per-provider timeouts on the main thread; a timeout is
     * removed from it when its provider answers.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GeolocationUtils(Context context) {
        mContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Calls the listener once, later, on the main thread (never from within this call when a
     * position is found).
     */
    public void getLocation(Method method, final Listener listener) {
        boolean fine = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // With no location manager and no location permission there is nothing to ask, so failure
        // is reported at once, from inside this call.
        if (locationManager == null || (!fine && !coarse)) {
            listener.onLocationNotFound();
            return;
        }

        // The network provider always comes first. GPS needs fine permission, so with only coarse
        // permission granted the list is just the network provider.
        List<String> providers = new ArrayList<>();
        providers.add(LocationManager.NETWORK_PROVIDER);
        if (fine) {
            providers.add(LocationManager.GPS_PROVIDER);
        }

        // Keeps the most recent of the providers' last-known fixes by timestamp; disabled or
        // failing providers give null and are skipped.
        Location best = null;
        for (String provider : providers) {
            Location location = lastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        // Example: a fix taken 90 s ago passes (90,000 ≤ 120,000 ms); one taken 3 min ago fails
        // and serves only as the fallback for the live requests.
        if (best != null && System.currentTimeMillis() - best.getTime() <= MAX_LAST_KNOWN_AGE_MS) {
            final Location found = best;
            // Posted rather than called directly, so the listener runs after getLocation has
            // returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLocationFound(found);
                }
            });
            return;
        }
        // Starts at the first provider, keeping the stale fix, which may be null, for the case
        // where no provider answers.
        requestLocation(providers, 0, best, listener);
    }

    @SuppressWarnings("MissingPermission")
    private Location lastKnownLocation(String provider) {
        try {
            // A disabled provider yields null; an unknown provider or a missing permission throws,
            // which is also read as no fix.
            return locationManager.isProviderEnabled(provider) ? locationManager.getLastKnownLocation(provider) : null;
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Asks the providers one after another; when none answers, an older known position is still
     * better than none.
     */
    @SuppressWarnings("MissingPermission")
    private void requestLocation(final List<String> providers, final int index, final Location fallback, final Listener listener) {
        // Past the end of the list: every provider was disabled, was refused or timed out.
        if (index >= providers.size()) {
            if (fallback != null) {
                listener.onLocationFound(fallback);
            } else {
                listener.onLocationNotFound();
            }
            return;
        }
        String provider = providers.get(index);
        boolean enabled;
        try {
            enabled = locationManager.isProviderEnabled(provider);
        } catch (IllegalArgumentException e) {
            enabled = false;
        }
        // A disabled provider is skipped at once instead of waiting out its timeout.
        if (!enabled) {
            requestLocation(providers, index + 1, fallback, listener);
            return;
        }

        // A one-slot array lets the location listener, built before the timeout runnable, reach
        // that runnable later to cancel it.
        final Runnable[] timeout = new Runnable[1];
        final LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Cancelling the timeout and removing the updates before reporting keeps the next
                // provider from being asked once this one has answered.
                handler.removeCallbacks(timeout[0]);
                locationManager.removeUpdates(this);
                listener.onLocationFound(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        timeout[0] = new Runnable() {
            @Override
            public void run() {
                // The provider stayed silent for 15 s. Its updates are removed so that a late fix
                // from it cannot reach the listener, then the next provider is tried.
                locationManager.removeUpdates(locationListener);
                requestLocation(providers, index + 1, fallback, listener);
            }
        };
        try {
            // Zero minimum time and distance ask for a fix as soon as the provider has one; the
            // fix arrives on the main looper, where the timeout posted just after also runs.
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
            handler.postDelayed(timeout[0], PROVIDER_TIMEOUT_MS);
        } catch (SecurityException e) {
            // Updates refused for lack of permission: move on to the next provider as if this one
            // were disabled.
            requestLocation(providers, index + 1, fallback, listener);
        }
    }
}
