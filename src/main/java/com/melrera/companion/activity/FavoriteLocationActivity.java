/*
 * Lets the user place their farm by moving a map, during first-time setup or when editing later.
 * init decides the mode, puts a single FarmLocationFragment_ page in the view pager and loads the
 * connected user. confirmLocation reads the map's camera centre, stores it locally and on the
 * user, and sends the user to the web service. It then either returns RESULT_OK or moves on to the
 * crops screen. The confirm button and view pager must be bound before init runs.
 */
package com.melrera.companion.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.R;
import com.melrera.companion.adapter.ViewPagerAdapter;
import com.melrera.companion.components.CustomViewPager;
import com.melrera.companion.entity.User;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.fragment.FarmLocationFragment_;
import com.melrera.companion.service.CountryService;
import com.melrera.companion.service.UserCropService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.NetworkUtils;
import com.google.android.gms.maps.model.LatLng;

public class FavoriteLocationActivity extends AppCompatActivity {

    private static final String TAG = "FavoriteLocationActivity";

    FarmLocationFragment_ farmLocationFragment;

    Button confirmLocation;

    CustomViewPager viewpager;

    Context mContext;

    boolean isLocalized = false;
    UserService userService;
    CountryService countryService;
    WebserviceService webserviceService;
    UserCropService userCropService;
    User mUser;
    /**
     * Uses the same rule as the crops screen: stored latitude and longitude plus at least one
     * favorite crop.
     */
    boolean isEditMode = false;

    void init() {
        mContext = this;

        userService = UserService.getInstance(mContext);
        countryService = CountryService.getInstance(mContext);
        webserviceService = WebserviceService.getInstance(mContext);
        userCropService = UserCropService.getInstance(mContext);

        //Mandatory toolbar setup
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.favorite_location_title);
        }

        //Check if user is editing location
        isEditMode = userService.getUserLatitude() != null
                && userService.getUserLongitude() != null
                && userCropService.findFavorites() != null
                && userCropService.findFavorites().size() > 0;

        if (isEditMode)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupViewpager();

        if (userService.getUserLatitude() != null && userService.getUserLongitude() != null)
            isLocalized = true;

        // mUser stays null without a connected id. confirmLocation and onBackPressed both check
        // the id or the user before relying on it.
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            mUser = userService.getById(ApplicationContext.USER_CONNECTED_ID);
        }
    }

    private void setupViewpager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        farmLocationFragment = new FarmLocationFragment_();

        /** Add your fragments here required for viewpager pages **/
        adapter.addFragment(farmLocationFragment);
        viewpager.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Throws NullPointerException if called before the confirm button has been bound.
     */
    public void setConfirmLocationEnabled(boolean enabled) {
        confirmLocation.setEnabled(enabled);
    }

    /**
     * Called when the confirm location button is clicked
     */
    void confirmLocation() {
        // A zoom below 12 is rejected so the chosen point is precise enough. Nothing is saved
        // while the map is not yet available.
        if (farmLocationFragment == null || farmLocationFragment.getMMap() == null) return;
        if (farmLocationFragment.getMMap().getCameraPosition().zoom < 12) {
            Toast.makeText(mContext, R.string.farm_location_zoom_level_error, Toast.LENGTH_LONG).show();
            return;
        }

        Bundle bundle = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.SUBMIT_FAVORITE_LOCATION, bundle);

        //Save the favorite user's location
        LatLng latLng = farmLocationFragment.getMMap().getCameraPosition().target;
        userService.saveUserLocation(latLng.latitude, latLng.longitude);

        // With a connected user the coordinates are also written to the stored user before
        // sendPreferences, so the web update carries the new location. Without one, only the local
        // location is saved.
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            mUser.setFarmLatitude(latLng.latitude);
            mUser.setFarmLongitude(latLng.longitude);
            userService.saveOrUpdate(mUser);

            sendPreferences();
        }


        // When editing, the caller gets RESULT_OK and this screen closes. In first-time setup the
        // crops screen opens on top, and this screen stays in the back stack.
        if (isEditMode) {
            setResult(RESULT_OK);
            finish();
        } else {
            startActivity(new Intent(mContext, FavoriteCropsActivity_.class));
        }
    }

    public void sendPreferences() {
        // When offline, only the isToSynchronize flag is set. A NetworkException is printed and
        // the isToSynchronize flag is set as well.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                webserviceService.updateUser(mUser, new WebserviceService.UserCallback() {
                    @Override
                    public void onSuccess(User user) {
                    }

                    @Override
                    public void onFail(final int resultCode, Boolean showMessage) {
                        // Only 401 and 403 cause a logout. It is posted with runOnUiThread because
                        // on FavoriteLocationActivity_ this method runs on a background task.
                        if (resultCode == 401 || resultCode == 403) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NetworkUtils.unauthorizedUserLogout(mContext, resultCode);
                                }
                            });
                        }
                    }
                });
            } catch (NetworkException e) {
                e.printStackTrace();
                ApplicationContext.farmerPreferences.edit().isToSynchronize().put(true).apply();
            }
        } else {
            ApplicationContext.farmerPreferences.edit().isToSynchronize().put(true).apply();
        }
    }

    /**
     * Handles click on back button in native action bar.
     */
    void goBack() {
        // The home button is shown only in edit mode and simply closes the screen.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored when neither editing nor signed in, so that first-time setup cannot be
        // left from this step.
        if (isEditMode || mUser != null) {
            super.onBackPressed();
        }
    }
}
