/*
 * Edits or creates a saved favorite location (a UserParcel) for the connected user, with the form
 * held by a CreateFavoriteLocationDetailsFragment. init() picks the path: an existing parcel goes
 * straight into the fragment, while an observation or result cluster without a parcel first starts
 * an address lookup, and the locality in its reply builds a new parcel. Saving reads the form back
 * into the parcel, stores it through UserParcelService, then sendPreferences() pushes the
 * connected user to the webservice and finishes with RESULT_OK on success. mProgressDialog is also
 * the in-progress flag shared by updateParcel() and the failure callbacks.
 */
package com.melrera.companion.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.Menu;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.components.CustomSnackbar;
import com.melrera.companion.dto.ObservationClusterDTO;
import com.melrera.companion.entity.Observation;
import com.melrera.companion.entity.User;
import com.melrera.companion.entity.UserParcel;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.fragment.CreateFavoriteLocationDetailsFragment;
import com.melrera.companion.service.FetchAddressIntentService;
import com.melrera.companion.service.UserParcelService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.LoaderUtils;
import com.melrera.companion.utils.NetworkUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditFavoriteLocationActivity extends AppCompatActivity {

    Context mContext;
    ProgressDialog mProgressDialog;
    /**
     * observation, parcel and resultCluster hold whatever the launching intent supplied, and any
     * of them may be null; init() fills in the missing ones in the order cluster, observation,
     * parcel.
     */
    Observation observation;
    UserParcel parcel;
    ObservationClusterDTO resultCluster;
    /**
     * Both views must be bound before init() runs, because init() and initDetailsFragment() use
     * them without null checks.
     */
    Button updateParcelBtn;
    CreateFavoriteLocationDetailsFragment parcelDetails;

    void init() {
        mContext = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
            getSupportActionBar().setTitle(R.string.edit_fav_activity_title);
        }
        // A cluster with no observation is turned into one, so both ways of launching share the
        // observation path; an observation passed in is kept as is and the cluster is not read
        // here.
        if (resultCluster != null && observation == null) {
            observation = new Observation();
            observation.setCropCode(resultCluster.getCropCode());
            observation.setLatitude(resultCluster.getLatitude());
            observation.setLongitude(resultCluster.getLongitude());
            observation.setSeedId(resultCluster.getSeedId());
        }
        if (observation != null && parcel == null) {
            // New parcel: resolve the locality from the coordinates first
            updateParcelBtn.setText(R.string.save_favorite_location);
            Location actualLocation = new Location("");
            actualLocation.setLatitude(observation.getLatitude());
            actualLocation.setLongitude(observation.getLongitude());
            // The form is not filled here; initDetailsFragment() runs later, from
            // initParcelWithLocality(), once AddressResultReceiver delivers the locality.
            startIntentService(actualLocation);
        } else {
            // Reached for an existing parcel, and also when neither observation nor parcel is set,
            // in which case the fragment receives a null parcel.
            initDetailsFragment();
        }
    }

    /**
     * Builds the new parcel from the observation's crop, seed and coordinates plus the looked-up
     * locality, owned by the connected user. The guard makes it run at most once: a second reply,
     * or a call when a parcel already exists, does nothing. The sowing date comes only from a
     * cluster; when launched with just an observation it stays unset.
     */
    void initParcelWithLocality(String locality) {
        if (observation != null && parcel == null) {
            parcel = new UserParcel();
            User userConnected = UserService.getInstance(mContext).getById(ApplicationContext.USER_CONNECTED_ID);
            parcel.setUser(userConnected);
            parcel.setCropCode(observation.getCropCode());
            parcel.setSeedId(observation.getSeedId());
            parcel.setLocality(locality);
            parcel.setParcelLatitude(observation.getLatitude());
            parcel.setParcelLongitude(observation.getLongitude());
            if (resultCluster != null) {
                parcel.setSowingDate(resultCluster.getSowingDate());
            }
            initDetailsFragment();
        }
    }

    /**
     * Hands the current parcel to the form fragment under the key favorite_location, always in
     * edit mode, and calls updateContent() only after the arguments are set.
     */
    void initDetailsFragment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("favorite_location", parcel);
        bundle.putBoolean("isEditMode", true);
        parcelDetails.setArguments(bundle);
        parcelDetails.updateContent();
    }

    /**
     * Offline, the fragment is told through noData() and nothing is sent. Online, a save starts
     * only when isDataValidDisplay() passes and no progress dialog exists. A non-null
     * mProgressDialog means a save is running, so repeated taps are ignored until a failure
     * callback resets it to null.
     */
    public void updateParcel() {
        Boolean isNetwork = NetworkUtils.isNetworkAvailable(mContext);
        parcelDetails.isDataValid();
        if (isNetwork) {
            if (parcelDetails.isDataValidDisplay() && mProgressDialog == null) {
                mProgressDialog = LoaderUtils.createProgressDialog(mContext);
                mProgressDialog.show();
                sendUpdatedParcel();
            }
        } else {
            parcelDetails.noData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete item is hidden when no parcel existed when the menu was built. The subclass
        // inflates the menu before calling this, so findItem finds the item.
        if (parcel == null) {
            menu.findItem(R.id.action_delete_fav_location).setVisible(false);
        }
        return true;
    }

    /**
     * The network is checked first; offline, a snackbar explains and nothing is deleted.
     * Confirming runs deleteParcel() and then sendPreferences(). A delete shows no progress
     * dialog, so a failure only shows the toast.
     */
    public void callDeleteFavoriteLocation() {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            DialogInterface.OnClickListener onYes = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UserParcelService.getInstance(mContext).deleteParcel(parcel);
                    sendPreferences();
                }
            };

            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.delete_fav_parcel)
                    .setMessage(R.string.delete_fav_parcel_message)
                    .setPositiveButton(R.string.yes, onYes)
                    .setNegativeButton(R.string.no, null).show();

        } else {
            CoordinatorLayout layout = (CoordinatorLayout) findViewById(R.id.reportDetailCoordinatorLayout);
            CustomSnackbar.make(layout, getString(R.string.delete_report_error_network)).show();
        }
    }

    /**
     * Copies the form back into the parcel, saves it locally and then syncs. The sowing date is
     * parsed as day/month/four-digit year; text that fails to parse is only logged, and the parcel
     * keeps its previous sowing date.
     */
    public void sendUpdatedParcel() {
        parcel.setName(parcelDetails.getLocationNameEditText().getText().toString());
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date date = format.parse(parcelDetails.getSowingDateEditText().getText().toString());
            parcel.setSowingDate(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        parcel.setLocality(parcelDetails.getLocalityInfo().getText().toString());
        parcel.setSentToVigiculture(parcelDetails.getSendToVigicultureToggle().isChecked());
        // The three classification fields apply only when the parcel is sent to Vigiculture. When
        // the toggle is off they are cleared to null, so values chosen earlier are not saved.
        if (parcelDetails.getSendToVigicultureToggle().isChecked()) {
            parcel.setGrowingType(UserParcel.GrowingType.getIdFromValue(parcelDetails.getGrowingTypeEditText().getText().toString()));
            parcel.setTrackingType(UserParcel.TrackingType.getIdFromValue(parcelDetails.getTrackingTypeEditText().getText().toString()));
            parcel.setTypeOfObservationArea(UserParcel.TypeOfObservationArea.getIdFromValue(parcelDetails.getTypeOfAreaEditText().getText().toString()));
        } else {
            parcel.setGrowingType(null);
            parcel.setTrackingType(null);
            parcel.setTypeOfObservationArea(null);
        }
        // sendPreferences() comes after the local save, so the user it reloads is read after the
        // parcel is stored.
        UserParcelService.getInstance(mContext).saveOrUpdate(parcel);
        sendPreferences();
    }

    /**
     * Reloads the connected user and sends it with WebserviceService.updateUser(). The subclass
     * runs this method on a background task, so each outcome is posted with runOnUiThread before
     * it touches the dialog or shows a toast. Success dismisses the dialog and finishes with
     * RESULT_OK. Failure and NetworkException both dismiss it, reset mProgressDialog to null so
     * updateParcel() can start again, and show the same toast.
     */
    void sendPreferences() {
        try {
            User user = UserService.getInstance(mContext).getById(ApplicationContext.USER_CONNECTED_ID);
            WebserviceService.getInstance(mContext).updateUser(user, new WebserviceService.UserCallback() {
                @Override
                public void onSuccess(final User pUser) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            if (mProgressDialog != null)
                                mProgressDialog.dismiss();
                            // The caller learns of a change only through RESULT_OK; the back path
                            // reports RESULT_CANCELED.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }

                @Override
                public void onFail(int statusCode, Boolean getError) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null)
                                mProgressDialog.dismiss();
                            mProgressDialog = null;

                            Toast.makeText(mContext, getString(R.string.activate_invitation_error), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        } catch (NetworkException e) {
            e.printStackTrace();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    mProgressDialog = null;

                    Toast.makeText(mContext, getString(R.string.activate_invitation_error), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The toolbar home arrow also leads here, so closing by either route reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }


    /**
     * The Handler is bound to the calling thread's looper. From init() that is the main thread, so
     * onReceiveResult() runs there.
     */
    private void startIntentService(Location actualLocation) {
        Intent intent = new Intent(mContext, FetchAddressIntentService.class);
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER", new AddressResultReceiver(new Handler()));
        intent.putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA", actualLocation);
        startService(intent);
    }


    private class AddressResultReceiver extends ResultReceiver {
        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The result code is not checked: whatever string the service stored under this key,
            // or null if there is none, becomes the locality.
            String locality = resultData.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY");
            initParcelWithLocality(locality);
        }
    }

}
