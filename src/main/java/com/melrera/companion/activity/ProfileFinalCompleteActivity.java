/*
 * Runs a five-page wizard that completes an invited user's profile and then activates the account.
 * init turns the invitation's user into a User and builds a pager with swiping off, so only the
 * previous, next and final controls move between pages. Each page change updates the title, the
 * step counter and which controls show. onClickNextStep checks and saves the current page's data
 * before moving on. onClickFinalStep sends userToUpdate to the webservice and, on success, records
 * the connected user and opens the home screen. invitation must be set before init runs, because
 * init reads it with no null check.
 */
package com.melrera.companion.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.R;
import com.melrera.companion.adapter.ViewPagerAdapter;
import com.melrera.companion.components.CustomSnackbar;
import com.melrera.companion.components.CustomViewPager;
import com.melrera.companion.dto.InvitationDTO;
import com.melrera.companion.dto.NetworkDTO;
import com.melrera.companion.dto.UserDTO;
import com.melrera.companion.entity.User;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.fragment.FarmLocationFragment;
import com.melrera.companion.fragment.FarmLocationFragment_;
import com.melrera.companion.fragment.FavoriteCropsFragment;
import com.melrera.companion.fragment.FavoriteCropsFragment_;
import com.melrera.companion.fragment.NetworkPresentationFragment;
import com.melrera.companion.fragment.NetworkPresentationFragment_;
import com.melrera.companion.fragment.ProfileCompleteConfirmDataFragment;
import com.melrera.companion.fragment.ProfileCompleteConfirmDataFragment_;
import com.melrera.companion.fragment.ProfileCompleteEndFragment;
import com.melrera.companion.fragment.ProfileCompleteEndFragment_;
import com.melrera.companion.service.DTOtoDatabaseService;
import com.melrera.companion.service.UserCropService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.LoaderUtils;
import com.melrera.companion.utils.NetworkUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProfileFinalCompleteActivity extends AppCompatActivity {

    private static final String TAG = "ProfileFinalCompleteActivity";

    /**
     * Set to this in init; used as the context for services, dialogs and toasts.
     */
    Context mContext;

    CustomViewPager viewPager;

    public TabLayout pagerDots;

    TextView stepsTextView;

    TextView previousStepTextView;

    TextView nextStepTextView;

    Button finalStepButton;

    /**
     * Read without a check by init, while the getters below fall back to empty values when it is
     * null.
     */
    InvitationDTO invitation;

    /**
     * Stays 0 until setupViewpager sets it to the page count, so the step counter must not be
     * drawn before then.
     */
    private int stepsNumber = 0;
    /**
     * Built from the invitation in init, filled by the personal-data page, then passed to
     * saveFavorites and to activateInvitedUser.
     */
    User userToUpdate;
    private DTOtoDatabaseService dtoToDatabaseService;
    private WebserviceService webserviceService;
    private UserCropService userCropService;
    private UserService userService;
    /**
     * Returned as this same list by getFavorites; the crops page can only be left once it is
     * non-empty.
     */
    private List<String> favorites = new ArrayList<>();
    /**
     * Created on the first final-step attempt and reused by later attempts.
     */
    ProgressDialog mProgressDialog;

    void init() {
        mContext = this;
        webserviceService = WebserviceService.getInstance(mContext);
        dtoToDatabaseService = DTOtoDatabaseService.getInstance(mContext);
        userCropService = UserCropService.getInstance(mContext);
        userService = UserService.getInstance(mContext);

        // invitation must already hold the extra here; a null invitation fails at this line.
        userToUpdate = dtoToDatabaseService.prepareToSaveUser(invitation.getUser());

        // Must run before updateStepNumbers so that stepsNumber already holds the page count of 5.
        setupViewpager();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);

            // onPageSelected does not fire for the page shown first, so the first page's title and
            // step are set here by hand.
            updateTitle(getString(R.string.personal_info));
        }
        updateStepNumbers(1);

    }


    /**
     * The order of this list sets the page order, and the step numbers in onPageSelected are fixed
     * to it (confirm data 1, network 2, farm 3, crops 4, end 5), so reordering pages means
     * changing those numbers too.
     */
    private void setupViewpager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new ProfileCompleteConfirmDataFragment_());
        fragments.add(NetworkPresentationFragment_.builder().isFromProfileCompleteActivity(true).build());
        fragments.add(FarmLocationFragment_.builder().build());
        fragments.add(FavoriteCropsFragment_.builder().build());
        fragments.add(ProfileCompleteEndFragment_.builder().build());

        for (Fragment f : fragments) {
            adapter.addFragment(f);
        }

        stepsNumber = fragments.size();

        viewPager.setAdapter(adapter);
        pagerDots.setupWithViewPager(viewPager, true);
        // With swiping off, pages change only through onClickPreviousStep and onClickNextStep, so
        // the checks in onClickNextStep cannot be skipped.
        viewPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.none);
        // A limit equal to the page count keeps every page alive when it is off screen, so values
        // typed on earlier pages stay in place.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Pages are told apart by fragment type, not by position.
                Fragment selectedFragment = ((ViewPagerAdapter) viewPager.getAdapter()).getItem(position);
                if (selectedFragment instanceof ProfileCompleteConfirmDataFragment) {

                    updateTitle(getString(R.string.personal_info));
                    updateStepNumbers(1);

                    previousStepTextView.setText(getString(R.string.quit));
                    nextStepTextView.setVisibility(View.VISIBLE);
                    finalStepButton.setVisibility(View.GONE);

                } else if (selectedFragment instanceof NetworkPresentationFragment) {

                    // getNetwork never returns null, so getName always has an object to run on,
                    // even when the invitation has no network.
                    updateTitle(String.format(getString(R.string.info_about), getNetwork().getName()));
                    updateStepNumbers(2);
                    ((NetworkPresentationFragment) selectedFragment).configure(getNetwork());

                    previousStepTextView.setText(getString(R.string.back));
                    nextStepTextView.setVisibility(View.VISIBLE);
                    finalStepButton.setVisibility(View.GONE);

                } else if (selectedFragment instanceof FarmLocationFragment) {


                    updateTitle(getString(R.string.place_farm));
                    updateStepNumbers(3);

                    previousStepTextView.setText(getString(R.string.back));
                    nextStepTextView.setVisibility(View.VISIBLE);
                    finalStepButton.setVisibility(View.GONE);

                } else if (selectedFragment instanceof FavoriteCropsFragment) {

                    updateTitle(getString(R.string.invitation_crops));
                    updateStepNumbers(4);
                    ((FavoriteCropsFragment) selectedFragment).updateCropsMessage(getString(R.string.invitation_select_crops));

                    previousStepTextView.setText(getString(R.string.back));
                    nextStepTextView.setVisibility(View.VISIBLE);
                    finalStepButton.setVisibility(View.GONE);

                } else if (selectedFragment instanceof ProfileCompleteEndFragment) {

                    // The last page is the only one that hides the next control and shows the
                    // final button.
                    updateTitle(getString(R.string.invitation_end));
                    updateStepNumbers(5);

                    previousStepTextView.setText(getString(R.string.back));
                    nextStepTextView.setVisibility(View.GONE);
                    finalStepButton.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });


    }

    /**
     * Does not call super: back always asks for confirmation first. Yes ends the activity with
     * RESULT_CANCELED, and Cancel only closes the dialog.
     */
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getString(R.string.invitation_confirm_quit));
        builder.setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void updateTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    private void updateStepNumbers(int number) {
        // Fills the step_number_out_of format with the current step and the total; for example,
        // step 3 gives the values 3 and 5.
        this.stepsTextView.setText(String.format(getString(R.string.step_number_out_of), number, stepsNumber));
    }

    /**
     * Never returns null: gives the invitation's user, or a new empty UserDTO when there is no
     * invitation or no user.
     */
    public UserDTO getUser_2() {
        if (this.invitation != null) {
            if (this.invitation.getUser() != null) {
                return this.invitation.getUser();
            } else {
                return new UserDTO();
            }
        } else {
            return new UserDTO();
        }
    }

    /**
     * Never returns null: gives the invitation's network, or a new empty NetworkDTO.
     */
    public NetworkDTO getNetwork() {
        if (this.invitation != null) {
            if (this.invitation.getNetwork() != null) {
                return this.invitation.getNetwork();
            } else {
                return new NetworkDTO();
            }
        } else {
            return new NetworkDTO();
        }
    }

    /**
     * Returns an empty string when there is no invitation or no advisor name.
     */
    public String getAdvisorName() {
        if (this.invitation != null) {
            if (this.invitation.getAdvisorName() != null) {
                return this.invitation.getAdvisorName();
            }
        }
        return "";
    }

    /**
     * On the first page this control reads quit, so pressing it goes through the same confirmation
     * as back.
     */
    void onClickPreviousStep() {
        if (viewPager.getCurrentItem() == 0) {
            onBackPressed();
            return;
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    void onClickNextStep() {
        // Each check below returns early to stay on the current page. Pages with no check, network
        // and end, always move forward.
        Fragment fragment = ((ViewPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
        if (fragment instanceof ProfileCompleteConfirmDataFragment) {
            // Check if data valid
            if (((ProfileCompleteConfirmDataFragment) fragment).isDataValid()) {
                ((ProfileCompleteConfirmDataFragment) fragment).updateUserWithFilledValues(userToUpdate);
            } else return;
        } else if (fragment instanceof FarmLocationFragment) {
            // The farm location is the camera centre and is accepted only at zoom 12 or closer.
            // For example, 11.5 is rejected and 12 is accepted. Nothing is saved while the map is
            // not yet available.
            if (((FarmLocationFragment) fragment).getMMap() == null) return;
            if (((FarmLocationFragment) fragment).getMMap().getCameraPosition().zoom < 12) {
                Toast.makeText(mContext, R.string.farm_location_zoom_level_error, Toast.LENGTH_LONG).show();
                return;
            } else {
                LatLng position = ((FarmLocationFragment) fragment).getMMap().getCameraPosition().target;
                // The location is handed to UserService rather than stored in userToUpdate.
                userService.saveUserLocation(position.latitude, position.longitude);
            }
        } else if (fragment instanceof FavoriteCropsFragment) {
            // Check if at least one crop has been selected
            if (this.favorites.isEmpty()) {
                Toast.makeText(mContext, R.string.favorites_crops_no_selection_error, Toast.LENGTH_LONG).show();
                return;
            } else {
                // Copying into a set drops duplicates; for example, a list of the codes a, b, a is
                // saved as the two codes a and b.
                Set<String> listToSet = new HashSet<>();
                listToSet.addAll(this.favorites);
                userCropService.saveFavorites(userToUpdate, listToSet);
            }
        }
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        // The fragment is looked up again for the page now shown; when this is the farm page, it
        // is asked to find the user's location.
        fragment = ((ViewPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
        if (fragment instanceof FarmLocationFragment) {
            ((FarmLocationFragment) fragment).getUserLocation();
        }
    }

    /**
     * The subclass runs this on a background thread, which is why the dialog and toast work below
     * is posted with runOnUiThread.
     */
    void onClickFinalStep() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is created only once, so repeated attempts show the same dialog.
                    if (mProgressDialog == null)
                        mProgressDialog = LoaderUtils.createProgressDialog(mContext);

                    mProgressDialog.show();
                }
            });

            try {
                // On failure the dialog is dismissed so the final button can be pressed again. On
                // success, it is dismissed and navigation finishes this activity.
                webserviceService.activateInvitedUser(userToUpdate, new WebserviceService.CustomCallback<User>() {
                    @Override
                    public void onSuccess(User user) {

                        Bundle bundle = new Bundle();
                        // Logs the activation event with an empty bundle before leaving the
                        // screen.
                        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.ADVISOR_INVITATION_ACTIVATE_ACCOUNT, bundle);
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();
                        // The subclass moves this call onto the UI thread, since it starts an
                        // activity and finishes this one.
                        setConnectedUserAndGoToHome(user);
                    }

                    @Override
                    public void onFail(int code) {
                        // The failure code is not used: every failure shows the same message.
                        ProfileFinalCompleteActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null)
                                    mProgressDialog.dismiss();

                                Toast.makeText(mContext, getString(R.string.activate_invitation_error), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            } catch (NetworkException e) {
                // A NetworkException thrown while starting the request is handled the same way as
                // onFail.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();

                        Toast.makeText(mContext, getString(R.string.activate_invitation_error), Toast.LENGTH_LONG).show();
                    }
                });

            }
        } else {
            // Without a connection no request is made; the snackbar is attached to root_layout,
            // which the cast requires to be a CoordinatorLayout.
            CustomSnackbar
                    .make((CoordinatorLayout) findViewById(R.id.root_layout), getString(R.string.invitation_no_network))
                    .show();
        }
    }

    public List<String> getFavorites() {
        // Returns the field itself, not a copy, so changes made by callers are what
        // onClickNextStep checks.
        return this.favorites;
    }

    void setConnectedUserAndGoToHome(User user) {
        // Stores the new user id and turns off auto-login, and removes the saved email and
        // password.
        ApplicationContext.farmerPreferences.edit().userId().put(user.getId()).shouldTryToAutoLog().put(false).userEmail().remove().userPassword().remove().apply();
        ApplicationContext.USER_CONNECTED_ID = user.getId();
        // Go to home page
        Intent i = new Intent(mContext, HomeActivity_.class);
        // NEW_TASK with CLEAR_TOP makes home the top screen, and finish then removes this wizard.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
}
