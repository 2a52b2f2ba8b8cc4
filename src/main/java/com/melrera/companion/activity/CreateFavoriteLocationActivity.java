/*
 * Runs a three-step wizard that builds one favourite location (a UserParcel) for the connected
 * user, then saves it locally and pushes the user to the webservice. The shared favoriteLocation
 * field fills up in stages. onClickNextStep stores the map centre on the first step and the crop
 * code on the second. AddressResultReceiver later stores the looked-up locality. onClickFinalStep
 * adds the name, sowing date, locality and type fields before saving. Swiping is turned off, so
 * the page only moves through the previous/next handlers, and onPageSelected redraws the step
 * header and buttons. init dereferences the view fields, so the views must be bound before it is
 * called.
 */
package com.melrera.companion.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.adapter.ViewPagerAdapter;
import com.melrera.companion.components.CustomViewPager;
import com.melrera.companion.entity.User;
import com.melrera.companion.entity.UserParcel;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.fragment.CreateFavoriteLocationDetailsFragment;
import com.melrera.companion.fragment.CreateFavoriteLocationDetailsFragment_;
import com.melrera.companion.fragment.FarmLocationFragment;
import com.melrera.companion.fragment.FarmLocationFragment_;
import com.melrera.companion.fragment.FavoriteCropsFragment;
import com.melrera.companion.fragment.FavoriteCropsFragment_;
import com.melrera.companion.service.FetchAddressIntentService;
import com.melrera.companion.service.UserCropService;
import com.melrera.companion.service.UserParcelService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.LoaderUtils;
import com.melrera.companion.utils.NetworkUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CreateFavoriteLocationActivity extends AppCompatActivity {
    private static final String TAG = "CreateFavoriteLocationActivity";

    /**
     * The view fields are assigned in CreateFavoriteLocationActivity_.onViewChanged just before it
     * calls init().
     */
    CustomViewPager viewPager;
    public TabLayout pagerDots;
    TextView stepsTextView;
    TextView previousStepTextView;
    TextView nextStepTextView;
    Button finalStepButton;

    Context mContext;
    ProgressDialog mProgressDialog;
    /**
     * Set to the page count in setupViewpager and used as the "out of" total in the step header,
     * e.g. 3 for the three pages.
     */
    private int stepsNumber = 0;
    /**
     * Stays null until setSelectedCrop is called; onClickNextStep will not leave the crop step
     * while it is null.
     */
    private String selectedCrop;
    /**
     * The parcel being assembled across all steps; init creates it and attaches the connected
     * user.
     */
    UserParcel favoriteLocation;
    /**
     * Kept as a field so init can call onPageSelected by hand for the first page, which is already
     * showing when the listener is added.
     */
    ViewPager.OnPageChangeListener pageChangeListener;


    private UserCropService userCropService;
    private UserService userService;
    private WebserviceService webserviceService;

    /**
     * Builds the service singletons and a fresh parcel for the user with id USER_CONNECTED_ID,
     * then sets up the pager and action bar.
     */
    void init() {
        mContext = this;
        webserviceService = WebserviceService.getInstance(mContext);
        userCropService = UserCropService.getInstance(mContext);
        userService = UserService.getInstance(mContext);
        favoriteLocation = new UserParcel();
        User user = userService.getById(ApplicationContext.USER_CONNECTED_ID);
        favoriteLocation.setUser(user);

        setupViewpager();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
            updateTitle(getString(R.string.create_favorite_location));
        }

        if (viewPager != null && pageChangeListener != null) {
            // Posted so it runs after the pager is laid out; it applies the first page's header
            // and buttons and calls the map fragment's createFavoriteLocation set-up.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    pageChangeListener.onPageSelected(viewPager.getCurrentItem());
                }
            });
        }
    }

    private void setupViewpager() {
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        ArrayList<Fragment> fragments = new ArrayList<>();
        // The add order fixes the step order: map at 0, crops at 1, details at 2. onClickNextStep
        // reaches the details fragment with getCurrentItem() + 1 from the crops page, so details
        // must directly follow crops.
        fragments.add(new FarmLocationFragment_());
        fragments.add(FavoriteCropsFragment_.builder().mode(FavoriteCropsFragment.MODE_CREATE_FAVORITE_LOCATION).build());
        fragments.add(new CreateFavoriteLocationDetailsFragment_());

        for (Fragment f : fragments) {
            viewPagerAdapter.addFragment(f);
        }

        stepsNumber = fragments.size();

        viewPager.setAdapter(viewPagerAdapter);
        pagerDots.setupWithViewPager(viewPager, true);
        // With swiping off, the user cannot bypass the checks in onClickNextStep.
        viewPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.none);

        // A limit equal to the page count keeps all three fragments alive, so the details fragment
        // can receive arguments before it is shown.
        viewPager.setOffscreenPageLimit(fragments.size());

        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Branches on the fragment's type rather than on the index, so the header and
                // buttons follow the page's role.
                Fragment fragment = ((ViewPagerAdapter) viewPager.getAdapter()).getItem(position);
                if (fragment instanceof FarmLocationFragment) {
                    updateStepNumbers(1, getString(R.string.fav_loc_location));
                    FarmLocationFragment farmLocationFragment = (FarmLocationFragment) fragment;
                    // Called each time the map page is selected, including when the user comes
                    // back from step two.
                    farmLocationFragment.createFavoriteLocation();
                    // On the first step the left control reads "quit", because onClickPreviousStep
                    // at item 0 opens the quit confirmation.
                    previousStepTextView.setText(getString(R.string.quit));
                    nextStepTextView.setVisibility(View.VISIBLE);
                    finalStepButton.setVisibility(View.GONE);
                } else if (fragment instanceof FavoriteCropsFragment) {
                    updateStepNumbers(2, getString(R.string.report_crop));
                    previousStepTextView.setText(getString(R.string.back));
                    nextStepTextView.setVisibility(View.VISIBLE);
                    finalStepButton.setVisibility(View.GONE);
                } else if (fragment instanceof CreateFavoriteLocationDetailsFragment) {
                    updateStepNumbers(3, getString(R.string.fav_loc_details));
                    previousStepTextView.setText(getString(R.string.back));
                    // On the last step the next control is hidden and the final button takes its
                    // place.
                    nextStepTextView.setVisibility(View.GONE);
                    finalStepButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation. "Yes" returns RESULT_CANCELED and closes; "cancel" only dismisses
        // the dialog. The back key, previous on the first page and the home button all come here.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setMessage(mContext.getString(R.string.fav_loc_quit));
        alertDialog.setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        alertDialog.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    private void updateTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    private void updateStepNumbers(int position, String title) {
        // Fills the format's three placeholders in order; on the crop page this is position 2,
        // stepsNumber 3 and the crop title.
        stepsTextView.setText(String.format(
                getString(R.string.step_number_out_of_with_title), position, stepsNumber, title));
    }


    void onClickPreviousStep() {
        // On the first page there is nowhere to go back to, so this goes to the quit confirmation
        // instead.
        if (viewPager.getCurrentItem() == 0)
            onBackPressed();
        else
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    /**
     * Validates the current step and copies its data into favoriteLocation, then advances one
     * page. Any failed check returns without moving.
     */
    void onClickNextStep() {

        Fragment fragment = ((ViewPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());

        if (fragment instanceof FarmLocationFragment) {
            FarmLocationFragment farmLocationFragment = (FarmLocationFragment) fragment;

            // The map is not ready yet, so the wizard stays on this step without a message.
            if (farmLocationFragment.getMMap() == null) return;
            // Check zoom level
            if (farmLocationFragment.getMMap().getCameraPosition().zoom < 12) {
                Toast.makeText(mContext, R.string.fav_loc_zoom_level_error, Toast.LENGTH_LONG).show();
                return;
            }

            // Save center coordinates to favorite location object
            LatLng favLocationLatLng = farmLocationFragment.getMMap().getCameraPosition().target;
            favoriteLocation.setParcelLatitude(favLocationLatLng.latitude);
            favoriteLocation.setParcelLongitude(favLocationLatLng.longitude);

            // Get and save address String
            Location location = new Location("");
            location.setLatitude(favLocationLatLng.latitude);
            location.setLongitude(favLocationLatLng.longitude);
            // The lookup is asynchronous: the pager advances right away, and the locality arrives
            // later through AddressResultReceiver.
            startIntentService(location);

        } else if (fragment instanceof FavoriteCropsFragment) {

            // Check if crop is selected
            if (selectedCrop == null) {
                Toast.makeText(mContext, R.string.fav_loc_no_selection_error, Toast.LENGTH_LONG).show();
                return;
            }

            // Save cropCode and then send favorite location object +address to the third fragment
            favoriteLocation.setCropCode(selectedCrop);
            Bundle bundle = new Bundle();
            bundle.putSerializable("favorite_location", favoriteLocation);
            CreateFavoriteLocationDetailsFragment createFavoriteLocationDetailsFragment = (CreateFavoriteLocationDetailsFragment) ((ViewPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem() + 1);
            createFavoriteLocationDetailsFragment.setArguments(bundle);
            createFavoriteLocationDetailsFragment.updateContent();

        } else if (fragment instanceof CreateFavoriteLocationDetailsFragment) {
            // The next control is hidden on this page, but if it is reached, invalid data keeps
            // the user here.
            if (!((CreateFavoriteLocationDetailsFragment) fragment).isDataValid()) {
                return;
            }
        }

        // Go to next fragment
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

        // Reads the page now shown; if it is the map step, asks it to fetch the user's location.
        Fragment nextFragment = ((ViewPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
        if (nextFragment instanceof FarmLocationFragment) {
            ((FarmLocationFragment) nextFragment).getUserLocation();
        }
    }

    /**
     * When reached through CreateFavoriteLocationActivity_, this runs on a background thread, so
     * every UI change is posted with runOnUiThread. The three checks are read first; the fields
     * are then filled, the parcel is saved, and the user is sent.
     */
    void onClickFinalStep() {

        Fragment fragment = ((ViewPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
        final Boolean isFragmentRight = fragment instanceof CreateFavoriteLocationDetailsFragment;
        final Boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(mContext);
        final Boolean isDataValid = ((CreateFavoriteLocationDetailsFragment) fragment).isDataValid();
        final Fragment currentFragment = fragment;

        // The progress dialog appears only when the fragment's displaying check passes; when
        // offline, the fragment's noData is shown instead.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFragmentRight) {
                    if (isNetworkAvailable) {
                        if (((CreateFavoriteLocationDetailsFragment) currentFragment).isDataValidDisplay()) {
                            if (mProgressDialog == null) {
                                // Created on the first attempt and reused on later ones.
                                mProgressDialog = LoaderUtils.createProgressDialog(mContext);
                            }
                            mProgressDialog.show();
                        }
                    } else {
                        ((CreateFavoriteLocationDetailsFragment) currentFragment).noData();
                    }
                }
            }
        });

        try {
            // Unless all three hold, nothing is saved and the activity stays open.
            if (isDataValid && isFragmentRight && isNetworkAvailable) {

                String newFavLocationName = ((CreateFavoriteLocationDetailsFragment) fragment).getLocationNameEditText().getText().toString();
                favoriteLocation.setName(newFavLocationName);
                //change sowing
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    Date sowingDate = dateFormat.parse(((CreateFavoriteLocationDetailsFragment) fragment).getSowingDateEditText().getText().toString());
                    favoriteLocation.setSowingDate(sowingDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Overwrites any locality that AddressResultReceiver stored with the text now in
                // the details fragment.
                favoriteLocation.setLocality(((CreateFavoriteLocationDetailsFragment) fragment).getLocalityInfo().getText().toString());
                favoriteLocation.setSentToVigiculture(((CreateFavoriteLocationDetailsFragment) fragment).getSendToVigicultureToggle().isChecked());

                // With the toggle on, each displayed type entry is mapped to its id through
                // getIdFromValue. With it off, all three are set to null so no earlier choice is
                // kept.
                if (((CreateFavoriteLocationDetailsFragment) fragment).getSendToVigicultureToggle().isChecked()) {
                    String growingTypeEntry = ((CreateFavoriteLocationDetailsFragment) fragment).getGrowingTypeEditText().getText().toString();
                    String trackingTypeEntry = ((CreateFavoriteLocationDetailsFragment) fragment).getTrackingTypeEditText().getText().toString();
                    String typeOfObservationAreaEntry = ((CreateFavoriteLocationDetailsFragment) fragment).getTypeOfAreaEditText().getText().toString();
                    favoriteLocation.setGrowingType(UserParcel.GrowingType.getIdFromValue(growingTypeEntry));
                    favoriteLocation.setTrackingType(UserParcel.TrackingType.getIdFromValue(trackingTypeEntry));
                    favoriteLocation.setTypeOfObservationArea(UserParcel.TypeOfObservationArea.getIdFromValue(typeOfObservationAreaEntry));
                } else {
                    favoriteLocation.setGrowingType(null);
                    favoriteLocation.setTrackingType(null);
                    favoriteLocation.setTypeOfObservationArea(null);
                }

                // The local save comes before the network call, and nothing here undoes it if the
                // update fails.
                UserParcelService.getInstance(mContext).saveParcel(favoriteLocation);
                // Update user with new parcel
                User user = userService.getById(ApplicationContext.USER_CONNECTED_ID);
                webserviceService.updateUser(user, new WebserviceService.UserCallback() {
                    @Override
                    public void onSuccess(User user) {
                        // Callbacks may come off the main thread, so the dialog and finish() are
                        // posted to the UI thread; success closes with RESULT_OK.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bundle args = new Bundle();
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFail(int httpCode, Boolean serverStillResponding) {
                        // On failure the dialog closes and an error toast shows; the activity
                        // stays open so the user can press the final button again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                Toast.makeText(mContext, getString(R.string.activate_invitation_error), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            // A NetworkException from the try block gets the same dialog-and-toast handling as
            // onFail.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    Toast.makeText(mContext, getString(R.string.activate_invitation_error), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Accessors for the crop chosen on step two; onClickNextStep reads the field itself.
     */
    public String getSelectedCrop() {
        return selectedCrop;
    }

    public void setSelectedCrop(String selectedCrop) {
        this.selectedCrop = selectedCrop;
    }


    /**
     * FetchAddressIntentService must read the receiver and the location under these same extra
     * keys. The Handler is created on the calling thread, so the result is delivered there.
     */
    private void startIntentService(Location mLocation) {
        Intent intent = new Intent(mContext, FetchAddressIntentService.class);
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER", new AddressResultReceiver(new Handler()));
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA", mLocation);
        startService(intent);
    }

    private class AddressResultReceiver extends ResultReceiver {
        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The result code is not checked; whatever string sits under the result key is
            // forwarded, and it is null if the key is absent.
            String mAddressOutput = resultData.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY");

            // Send object to next fragment
            sendLocalityToNextFragment(mAddressOutput);
        }
    }

    private void sendLocalityToNextFragment(String locality) {
        // Targets the page after the current one, if there is one, and replaces that fragment's
        // whole arguments Bundle. It also writes the locality into the shared favoriteLocation.
        int nextPosition = viewPager.getCurrentItem() + 1;
        favoriteLocation.setLocality(locality);
        // The target is based on the page current when the result arrives. If the user is still on
        // the map page (0), page 1 receives the arguments. If the user is on the details page (2),
        // nextPosition 3 equals the count 3, so only the parcel field changes.
        if (nextPosition >= viewPager.getAdapter().getCount()) {
            return;
        }
        Fragment fragment = ((ViewPagerAdapter) viewPager.getAdapter()).getItem(nextPosition);
        Bundle bundle = new Bundle();
        bundle.putSerializable("favorite_location", favoriteLocation);
        fragment.setArguments(bundle);
    }

}
