/*
 * Shows a checklist of what the product verifier needs: network connectivity, the fine location
 * permission and an enabled GPS provider. init() fills the intro texts and calls
 * updateMandatoryBubbles, which sets a state picture and label for each check. The return handlers
 * for settings and the connectivity handler all rerun that same method. Once the permission is
 * granted and GPS is enabled, the method asks HomeActivity to switch to the next module. Network
 * state only changes its own row and does not block that switch.
 */
package com.melrera.companion.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.activity.HomeActivity;
import com.melrera.companion.service.ModuleService;
import com.melrera.companion.utils.NetworkUtils;

/**
 * Fragment for product verifier
 * With accesses & rights management
 */
public class ProductVerifierMandatoryPermissionsFragment extends Fragment {

    /**
     * Assigned in init(); every other method uses it, so init() must run first.
     */
    Context mContext;

    /* Services & managers */
    ModuleService moduleService;
    LocationManager locationManager;

    /* Views */
    TextView productVerifierIntro, productVerifierRqe, networkStateTitle, locationPermissionSettingsAccess, locationSettingsAccess, locationPermissionStateTitle, locationStateExplanation, locationStateTitle;
    ImageView networkStatePicto, locationPermissionStatePicto, locationStatePicto;

    void init() {

        /*Context*/
        mContext = getActivity();

        /*Services & managers*/
        moduleService = ModuleService.getInstance(mContext);
        // Used only for the GPS provider check in updateMandatoryBubbles.
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // Both intro strings take the action bar title as a format argument and are parsed as
        // HTML. When there is no action bar, the texts keep their layout values.
        if (((HomeActivity) getActivity()).getSupportActionBar() != null) {

            productVerifierIntro.setText(Html.fromHtml(String.format(getString(R.string.verifier_mandatory_intro), ((HomeActivity) getActivity()).getSupportActionBar().getTitle().toString())));
            productVerifierRqe.setText(Html.fromHtml(String.format(getString(R.string.verifier_mandatory_explanation), ((HomeActivity) getActivity()).getSupportActionBar().getTitle().toString())));
        }

        // The first check runs at once so the checklist reflects the current state when the screen
        // appears.
        updateMandatoryBubbles();
    }

    /**
     * Updates mandatory bubble textViews & pictures when view is created or updated
     */
    public void updateMandatoryBubbles() {

        /* Network */
        if (NetworkUtils.isNetworkAvailable(mContext)) {

            /* Picto */
            networkStatePicto.setImageDrawable(getResources().getDrawable(R.drawable.picto_etape_valide));
            /* text */
            networkStateTitle.setText(getString(R.string.verifier_mandatory_network_enabled));
        } else {

            /* Picto */
            networkStatePicto.setImageDrawable(getResources().getDrawable(R.drawable.picto_etape_denied));
            /*text*/
            networkStateTitle.setText(getString(R.string.verifier_mandatory_network_disabled));
        }

        /* location permission */
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            /* Picto */
            locationPermissionStatePicto.setImageDrawable(getResources().getDrawable(R.drawable.picto_etape_valide));
            /* text */
            locationPermissionStateTitle.setText(getString(R.string.verifier_mandatory_location_permission_granted));

            /* Location activation */
            locationStateTitle.setVisibility(View.VISIBLE);
            // The location service rows appear only once the permission is granted, because
            // enabling GPS is pointless without it.
            locationStateExplanation.setVisibility(View.VISIBLE);
            locationSettingsAccess.setVisibility(View.VISIBLE);
            /* Location service not enabled */
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Without GPS the fragment stays on this screen and shows the denied picture;
                // locationSettingsAccess, made visible above, lets the user fix it.
                locationStatePicto.setImageDrawable(getResources().getDrawable(R.drawable.picto_etape_denied));
                locationStateTitle.setText(getString(R.string.verifier_mandatory_location_disabled));

                /* Location service enabled */
            } else {
                // Reached only with permission granted and GPS enabled. The switch of module
                // happens here, so it can fire again on every refresh that sees this state.
                locationStatePicto.setImageDrawable(getResources().getDrawable(R.drawable.picto_etape_valide));
                locationStateTitle.setText(getString(R.string.verifier_mandatory_location_enabled));

                // Next step
                ((HomeActivity) getActivity()).setModuleFragment(moduleService.findByCode("3"));
            }
            /* Location permission not granted */
        } else {

            /* Picto */
            locationPermissionStatePicto.setImageDrawable(getResources().getDrawable(R.drawable.picto_etape_denied));
            /* text */
            locationPermissionStateTitle.setText(getString(R.string.verifier_mandatory_location_permission_refused));

            /* Location activation */
            locationStatePicto.setImageDrawable(getResources().getDrawable(R.drawable.picto_etape_wait));
            // Without permission the location rows are hidden, and the location picture shows a
            // waiting state instead of denied.
            locationStateTitle.setVisibility(View.GONE);
            locationStateExplanation.setVisibility(View.GONE);
            locationSettingsAccess.setVisibility(View.GONE);
        }
    }

    /**
     * Redirects to application information on phone settings to allow the user to modify application permissions
     */
    void goToApplicationSettings() {
        Intent settingsIntent = new Intent();
        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" URI makes the settings app open this application's details page, where its
        // permissions can be changed.
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        settingsIntent.setData(uri);
        // The result is requested with code 0; what runs on return is decided outside this class,
        // and onApplicationSettingsReturn only reruns the checks.
        startActivityForResult(settingsIntent, 0);
    }

    /**
     * Refresh all checks (permissions && services)
     */
    void onApplicationSettingsReturn() {
        updateMandatoryBubbles();
    }

    /**
     * Redirects to location settings to let the user enable location service
     */
    void goToLocationSettings() {
        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Uses request code 2, distinct from the code 0 used for the application settings screen.
        startActivityForResult(i, 2);
    }

    /**
     * Refresh all checks (permissions && services)
     */
    void onLocationSettingsReturn() {
        // The user may have turned GPS on or off, so all checks run again, and this can advance to
        // the next module.
        updateMandatoryBubbles();
    }

    /**
     * Refresh all checks (permissions && services)
     */
    void onConnectivityChange() {
        // Rechecks everything, not only the network row, so a permission or GPS change made
        // meanwhile is also picked up.
        updateMandatoryBubbles();
    }
}
