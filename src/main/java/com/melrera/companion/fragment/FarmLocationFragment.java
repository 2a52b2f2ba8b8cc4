package com.melrera.companion.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.activity.FavoriteLocationActivity;
import com.melrera.companion.entity.Country;
import com.melrera.companion.service.CountryService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.utils.GeolocationUtils;
import com.melrera.companion.utils.MapUtils;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.Arrays;

/**
 * Map screen for picking the farm position. The myFarm icon is shown over the map, and the camera
 * is moved under it. Views are bound and init() is called by FarmLocationFragment_, so that class
 * is the one to instantiate.
 */
public class FarmLocationFragment extends Fragment implements OnMapReadyCallback {
    Context mContext;
    UserService userService;
    CountryService countryService;
    /** Android MapView container **/
    MapView mapView;
    /** Icon marking the farm position **/
    ImageView myFarm;
    /** Button allowing the user to center the map on his position **/
    Button btnMyLocation;
    /** Placeholder used to display the message on map select for a new favorite location **/
    TextView placeholder;
    /** Google map container **/
    GoogleMap mMap;
    /** Helper retrieving the user location **/
    private GeolocationUtils geolocationUtils;
    /** Current user location **/
    Location mCurrentLocation;
    /** Listener triggered when the user location is found **/
    private GeolocationUtils.Listener listener;
    // True or false if the user has localized himself already
    boolean isLocalized = false;
    private static final String TAG = "FarmLocationFragment";

    /**
     * Runs only after the views are bound, because mapView, myFarm and the autocomplete child
     * fragment must already exist. mMap stays null until onMapReady is delivered asynchronously.
     */
    void init() {
        mContext = getActivity();
        userService = UserService.getInstance(mContext);
        countryService = CountryService.getInstance(mContext);

        // Both stored coordinates must be present to count as localized. If either is null, a live
        // lookup is used instead.
        if(userService.getUserLatitude() != null && userService.getUserLongitude() != null) {
            isLocalized = true;
        }

        // Initializing the map
        mapView.onCreate(null);
        // A MapView only draws once its lifecycle calls are forwarded to it, so onCreate and
        // onResume come before getMapAsync.
        mapView.onResume();
        mapView.getMapAsync(this);

        // Retrieving the user location
        geolocationUtils = new GeolocationUtils(mContext);

        // Creating the user location listener
        listener = new GeolocationUtils.Listener() {

            @Override
            public void onLocationFound(Location location) {
                mCurrentLocation = location;
                if(mMap != null) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), MapUtils.getZoomLevel(1)));
                }
                myFarm.setVisibility(View.VISIBLE);

                // The host is matched by the simple name with a trailing underscore. A plain
                // FavoriteLocationActivity instance does not match, and the cast to the parent
                // type works for the subclass.
                if(getActivity()!= null && getActivity().getClass().getSimpleName().equals("FavoriteLocationActivity_")) {
                    ((FavoriteLocationActivity) getActivity()).setConfirmLocationEnabled(true);
                }
            }

            // When no location is found, the map stays on the country center set in onMapReady.
            @Override
            public void onLocationNotFound() {

            }
        };

        // The autocomplete widget must be declared in this fragment's layout as a child fragment.
        AutocompleteSupportFragment autocompleteFragment =    (AutocompleteSupportFragment) getChildFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        autocompleteFragment.getView().setBackgroundColor(Color.WHITE);

        // onPlaceSelected reads only getLatLng, which depends on LAT_LNG being in this field list.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.LAT_LNG, Place.Field.NAME));

        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // A selected place only moves the camera. Nothing is stored here.
                Log.i(TAG, "New location: " + place.getLatLng().toString());
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(place.getLatLng().latitude, place.getLatLng().longitude), MapUtils.getZoomLevel(1)));
            }

            @Override
            public void onError(Status status) {
                Log.e(TAG, "An error occurred (trying to get location from address): " + status);
            }
        });

    }

    /**
     * The country center is always animated first. A stored user position then starts a second
     * animation, which takes over. Without stored coordinates, only FavoriteLocationActivity_
     * hosts ask for a live location.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMapToolbarEnabled(false);
        centerOnCountryCenter();

        if(isLocalized) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(userService.getUserLatitude(), userService.getUserLongitude()), MapUtils.getZoomLevel(1)));
            myFarm.setVisibility(View.VISIBLE);

            if(getActivity() != null && getActivity().getClass().getSimpleName().equals("FavoriteLocationActivity_")) {
                ((FavoriteLocationActivity) getActivity()).setConfirmLocationEnabled(true);
            }
        } else if(getActivity() != null && getActivity().getClass().getSimpleName().equals("FavoriteLocationActivity_")) {
            // Other hosts stay on the country view until the user presses the location button.
            geolocationUtils.getLocation(GeolocationUtils.Method.NETWORK_THEN_GPS, listener);
        }
    }

    /**
     * Assumes the country for ApplicationContext.COUNTRY_CODE exists. myFarm is null-checked
     * because onDestroyView clears it.
     */
    public void centerOnCountryCenter() {
        // Move the map to the country center
        Country country = countryService.findByCode(ApplicationContext.COUNTRY_CODE);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(country.getLatitude(), country.getLongitude()), MapUtils.getZoomLevel(200)));
        // Display the mark at the map center
        if(myFarm != null)
            myFarm.setVisibility(View.VISIBLE);

        // Confirming is enabled here already, so the country center itself can be chosen without a
        // user location.
        if(getActivity() != null && "FavoriteLocationActivity_".equals(getActivity().getClass().getSimpleName())) {
            ((FavoriteLocationActivity) getActivity()).setConfirmLocationEnabled(true);
        }
    }

    /**
     * Center the map at the user location
     */
    public void goToMyCurrentLocation() {
        // If we already have a current location, we center to it
        if(mCurrentLocation != null) {
            // Reuses the last location the listener found instead of requesting a new one.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), MapUtils.getZoomLevel(2)));
        } else {
            // Else we request that location
            geolocationUtils.getLocation(GeolocationUtils.Method.NETWORK_THEN_GPS, listener);
        }
    }

    /**
     * Unlike goToMyCurrentLocation, this always requests a fresh location.
     */
    public void getUserLocation() {
        geolocationUtils.getLocation(GeolocationUtils.Method.NETWORK_THEN_GPS, listener);
    }

    /**
     * Handles the response of the permission request
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Check if the response is for the location permission
        if (requestCode == 0 && grantResults.length > 0) {
            // If permission granted
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Request code 0 is taken as the location request. Only the first result is
                // checked, and an empty result array, as on a cancelled dialog, is ignored.
                geolocationUtils.getLocation(GeolocationUtils.Method.NETWORK_THEN_GPS, listener);
            }
        }
    }

    /**
     * Called when the user comes back from the application settings
     * Carry on the process to retrieve the user location
     */
    void onApplicationSettingsReturn() {
        // The user may come back from the settings without granting the permission, so it is
        // checked again before requesting.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            geolocationUtils.getLocation(GeolocationUtils.Method.NETWORK_THEN_GPS, listener);
        }
    }

    /**
     * Called when the user comes back from the system settings
     * Carry on the process to retrieve the user location
     */
    void onSettingsReturn() {
        // No permission check here. The request is left to GeolocationUtils.
        geolocationUtils.getLocation(GeolocationUtils.Method.NETWORK_THEN_GPS, listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if(mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if(mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroyView();
    }

    /**
     * Returns null until onMapReady has run.
     */
    public GoogleMap getMMap() {
        return mMap;
    }

    /**
     * Needs bound views, so call it only between onViewCreated and onDestroyView.
     */
    public void createFavoriteLocation() {
        myFarm.setImageResource(R.drawable.ic_place_orange_24dp);
        placeholder.setText(R.string.select_favorite_location);
    }
}
