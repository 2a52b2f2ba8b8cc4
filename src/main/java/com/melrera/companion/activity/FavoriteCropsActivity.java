/*
 * Lets the user pick favorite crops, either during first-time setup or later when editing, and
 * saves them. init decides the mode, puts a single FavoriteCropsFragment_ page in the view pager
 * and seeds the favorites list exposed by getFavorites. confirmFavorites removes repeats, stores
 * the set locally and sends the user to the web service when someone is signed in. It then either
 * returns RESULT_OK to the caller or opens the home screen.
 */
package com.melrera.companion.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.R;
import com.melrera.companion.adapter.ViewPagerAdapter;
import com.melrera.companion.components.CustomViewPager;
import com.melrera.companion.entity.User;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.fragment.FavoriteCropsFragment_;
import com.melrera.companion.service.UserCropService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FavoriteCropsActivity extends AppCompatActivity {

    private static final String TAG = "FavoriteCropsActivity";

    CustomViewPager viewpager;

    FavoriteCropsFragment_ favoriteCropsFragment;
    Context mContext;
    private List<String> favorites;
    /**
     * Edit mode means setup is already done: a latitude and longitude are stored and at least one
     * favorite crop exists. Otherwise the screen is part of first-time setup.
     */
    private boolean isEditMode = false;
    private User mUser;
    private UserService userService;
    private UserCropService userCropService;
    private WebserviceService webserviceService;

    /**
     * viewpager must already be bound when this runs, because setupViewpager calls setAdapter on
     * it.
     */
    void init() {
        mContext = this;
        userService = UserService.getInstance(mContext);
        userCropService = UserCropService.getInstance(mContext);
        webserviceService = WebserviceService.getInstance(mContext);

        //Check if user is editing
        isEditMode = userService.getUserLatitude() != null
                && userService.getUserLongitude() != null
                && userCropService.findFavorites() != null
                && userCropService.findFavorites().size() > 0;


        //Mandatory toolbar setup
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.favorites_crops_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setupViewpager();

        //Create an empty array that will hold favorite crops
        favorites = new ArrayList<>();

        // Outside edit mode the list starts empty even if favorites are stored without a location,
        // so the selection is built from scratch.
        if (isEditMode) {
            favorites.addAll(userCropService.findFavorites());
        }

        if (ApplicationContext.USER_CONNECTED_ID != null) {
            mUser = userService.getById(ApplicationContext.USER_CONNECTED_ID);
        }

    }

    private void setupViewpager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        favoriteCropsFragment = new FavoriteCropsFragment_();

        /** Add your fragments here required for viewpager pages **/
        adapter.addFragment(favoriteCropsFragment);
        viewpager.setAdapter(adapter);
    }

    /**
     * Returns the live list, not a copy, so changes made through it are exactly what
     * confirmFavorites saves.
     */
    public List<String> getFavorites() {
        return favorites;
    }

    /**
     * Called by fragment when the main button is clicked
     */
    public void confirmFavorites() {
        // An empty selection only shows a toast; nothing is logged, saved or sent, and the screen
        // stays open.
        if (favorites.size() == 0) {
            Toast.makeText(mContext, R.string.favorites_crops_no_selection_error, Toast.LENGTH_LONG).show();
            return;
        }

        Bundle bundle = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.SUBMIT_FAVORITE_CROPS, bundle);

        // The HashSet drops repeats, so [maize, maize, rice] is saved as two crops, and list order
        // is not kept.
        Set<String> userCropSet = new HashSet<>();
        userCropSet.addAll(favorites);
        userCropService.saveFavorites(mUser, userCropSet);
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            sendPreferences();
        }

        // When editing, the caller gets RESULT_OK. In first-time setup the home screen starts with
        // CLEAR_TOP and NEW_TASK. This screen finishes in both cases.
        if (isEditMode) {
            setResult(RESULT_OK);
        } else {
            Intent intent = new Intent(mContext, HomeActivity_.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();

    }

    /**
     * When offline, this sets isToSynchronize so the change can be sent later. A NetworkException
     * is printed and also sets the flag.
     */
    public void sendPreferences() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                webserviceService.updateUser(mUser, new WebserviceService.UserCallback() {
                    @Override
                    public void onSuccess(User user) {
                    }

                    @Override
                    public void onFail(final int resultCode, Boolean showMessage) {
                        // Only 401 and 403 lead to a logout, which is posted to the main thread
                        // whatever thread the callback uses. Other failure codes are ignored and
                        // do not set the synchronization flag.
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
        // The action bar home button just closes the screen, unlike hardware back, which in
        // first-time setup reopens the location step.
        finish();
    }

    @Override
    public void onBackPressed() {
        // In first-time setup, back starts the location step again with CLEAR_TOP and NEW_TASK
        // instead of popping the stack.
        if (!isEditMode) {
            Intent intent = new Intent(mContext, FavoriteLocationActivity_.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
