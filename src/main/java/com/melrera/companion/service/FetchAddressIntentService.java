/*
 * Reverse-geocodes a Location on the IntentService worker thread and reports the result through a
 * ResultReceiver passed in the same intent. The caller puts the receiver under RECEIVER and the
 * location under LOCATION_DATA_EXTRA. The reply is SUCCESS_RESULT (0) with text of the form
 * "LOCALITY (postal code)", or FAILURE_RESULT (1) with a short error key. In both cases the string
 * is stored under RESULT_DATA_KEY.
 */
package com.melrera.companion.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    public static final int FAILURE_RESULT = 1;
    public static final int SUCCESS_RESULT = 0;
    public static final String RECEIVER =
        "com.google.android.gms.location.sample.locationaddress.RECEIVER";
    public static final String RESULT_DATA_KEY =
        "com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY";
    public static final String LOCATION_DATA_EXTRA =
        "com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA";
    private static final String TAG = "FetchAddressIS";
	private static final String PACKAGE_NAME = "com.google.android.gms.location.sample.locationaddress";
    /**
     * Set anew from each intent, and must be non-null before deliverResultToReceiver runs.
     */
    private ResultReceiver mReceiver;

    public FetchAddressIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String errorMesssage = "";
        mReceiver = intent.getParcelableExtra(RECEIVER);

        // With no receiver there is nowhere to send a failure either, so the intent is dropped
        // after logging.
        if (mReceiver == null) {
            Log.wtf(TAG, "No receiver received. There is nowhere to send the results.");
            return;
        }

        Location location = intent.getParcelableExtra(LOCATION_DATA_EXTRA);

        if (location == null) {
            errorMesssage = "no_location_data_provided";
            Log.wtf(TAG, errorMesssage);
            deliverResultToReceiver(FAILURE_RESULT, errorMesssage);
            return;
        }

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        List<Address> addresses = null;

        try {
            // Asks for at most one address. Either exception leaves addresses null and records its
            // error key for the failure branch below.
            addresses = geocoder.getFromLocation(
                location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException ioException) {
            errorMesssage = "service_not_available";
            Log.e(TAG, errorMesssage, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            errorMesssage = "invalid_lat_long_used";
            Log.e(TAG, errorMesssage + ". " +
                    "Latitude = " + location.getLatitude() +
                    ", Longitude = " +
                    location.getLongitude(), illegalArgumentException);
        }

        // An empty or null result becomes no_address_found only if no exception key was already
        // set, so the more specific cause is the one reported.
        if (addresses == null || addresses.size()  == 0) {
            if (errorMesssage.isEmpty()) {
                errorMesssage = "no_address_found";
                Log.e(TAG, errorMesssage);
            }
            deliverResultToReceiver(FAILURE_RESULT, errorMesssage);
        } else {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();

            // Adds one fragment per address line index, each built from the upper-cased locality
            // and the postal code. For example, locality "nord", postal code "123" and max index 0
            // give "NORD (123)". If the index is -1, the loop adds nothing and an empty string is
            // sent as success.
            for(int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(
                		(address.getLocality()!=null?address.getLocality().toUpperCase():"") + " (" +
                		address.getPostalCode() + ")");
            }
            deliverResultToReceiver(SUCCESS_RESULT,
                    TextUtils.join(System.getProperty("line.separator"), addressFragments));
        }
    }

    /**
     * Wraps the message under RESULT_DATA_KEY; it is only reached after mReceiver has been checked
     * in onHandleIntent.
     */
    private void deliverResultToReceiver(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_DATA_KEY, message);
        mReceiver.send(resultCode, bundle);
    }
}
