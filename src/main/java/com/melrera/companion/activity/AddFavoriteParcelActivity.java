/*
 * Lets the user name a favorite parcel, either creating one at an observation's coordinates or
 * renaming an existing one, and delete it. init switches the screen into edit mode when a parcel
 * is supplied. saveParcel checks the trimmed name, stores the parcel locally and pushes the user's
 * preferences to the server through sendPreferences. When the server cannot be reached, a
 * synchronisation flag is set in the shared farmer preferences instead. Deletion asks for
 * confirmation and is offered only while online.
 */
package com.melrera.companion.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.R;
import com.melrera.companion.components.CustomSnackbar;
import com.melrera.companion.entity.Observation;
import com.melrera.companion.entity.User;
import com.melrera.companion.entity.UserParcel;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.UserParcelService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.NetworkUtils;
import com.melrera.companion.utils.TextCheckingUtils;

public class AddFavoriteParcelActivity extends AppCompatActivity {

    private static final String TAG = "AddFavParcel";
    EditText name;
    Button saveFavParcel;
    /**
     * The favorite being edited; null means create mode, in which observation must supply the
     * latitude and longitude.
     */
    UserParcel parcel;
    Observation observation;
    private UserService userService;
    private UserParcelService userParcelService;
    private WebserviceService webserviceService;
    private Context mContext;

    void init() {

        this.mContext = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
            getSupportActionBar().setTitle(R.string.add_fav_activity_title);
        }

        userService         = UserService.getInstance(mContext);
        userParcelService   = UserParcelService.getInstance(mContext);
        webserviceService   = WebserviceService.getInstance(mContext);

        TextCheckingUtils.setTextWatcherForEditText(name);

        // Edit mode fills in the name, puts the cursor at its end, and relabels the button and the
        // title.
        if (parcel != null) {
            name.setText(parcel.getName());
            if (parcel.getName() != null) {
                name.setSelection(parcel.getName().length());
            }
            saveFavParcel.setText(getString(R.string.btn_edit_fav_parcel));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.edit_fav_activity_title);
            }
        }
    }

    /**
     * Save new or edited favorite parcel
     */
    void saveParcel() {
        // Names are trimmed, so "  North field " is saved as "North field", and a name of only
        // spaces counts as empty and shows a toast.
        if (name.getText().toString().trim().length() > 0) {
            User user = userService.getById(ApplicationContext.USER_CONNECTED_ID);
            // Only a new parcel is logged as an analytics event and tied to the connected user and
            // the observation's coordinates; an edited parcel keeps its own.
            if (parcel == null) {
                Bundle bundle = new Bundle();
                ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.ADD_FAVORITE_PARCEL, bundle);
                parcel = new UserParcel();
                parcel.setUser(user);
                parcel.setParcelLatitude(observation.getLatitude());
                parcel.setParcelLongitude(observation.getLongitude());
            }
            parcel.setName(name.getText().toString().trim());
            // The local save comes before the server update, so the parcel is kept even if sending
            // preferences fails.
            userParcelService.saveOrUpdate(parcel);
            sendPreferences(user);
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(mContext, getString(R.string.add_fav_mandatory_name), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Send user preferences to server
     */
    public void sendPreferences(User user) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                webserviceService.updateUser(user, new WebserviceService.UserCallback() {
                    @Override
                    public void onSuccess(User returnObject) {}

                    @Override
                    public void onFail(final int errorCode, Boolean selfMessageError) {

                        // Only 401 and 403 log the user out, on the UI thread; other error codes
                        // are ignored and set no synchronisation flag.
                        if (errorCode == 401 || errorCode == 403) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NetworkUtils.unauthorizedUserLogout(mContext, errorCode);
                                }
                            });
                        }
                    }
                });

            } catch (NetworkException e) {
                e.printStackTrace();
                // Both a thrown NetworkException and a missing network mark the preferences as
                // needing synchronisation.
                ApplicationContext.farmerPreferences.edit().isToSynchronize().put(true).apply();
            }
        }else{
            ApplicationContext.farmerPreferences.edit().isToSynchronize().put(true).apply();
        }
    }

    void onNameChange() {
        // The save button stays enabled only while the trimmed name is non-empty, the same check
        // saveParcel makes.
        if (name.getText().toString().trim().length() > 0) {
            saveFavParcel.setEnabled(true);
        } else {
            saveFavParcel.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED tells the caller that nothing was saved or deleted.
        setResult(RESULT_CANCELED);
        finish();
    }

    // Handle menu bar : Delete

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In create mode there is nothing to delete, so the delete item is hidden; returning true
        // keeps the menu shown.
        if (parcel == null) {
            menu.findItem(R.id.action_delete_fav_location).setVisible(false);
        }
        return true;
    }

    public void callDeleteFavoriteLocation() {
        // Deletion is offered only while online; offline, a snackbar appears in the coordinator
        // layout and nothing changes.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.delete_fav_parcel)
                    .setMessage(R.string.delete_fav_parcel_message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // On confirmation the parcel is removed locally, preferences are sent
                            // and RESULT_OK is returned; the null negative listener just dismisses
                            // the dialog.
                            userParcelService.deleteParcel(parcel);
                            User user = userService.getById(ApplicationContext.USER_CONNECTED_ID);
                            sendPreferences(user);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }).setNegativeButton(R.string.no, null);

            builder.show();

        } else {
            CustomSnackbar.make((CoordinatorLayout) findViewById(R.id.reportDetailCoordinatorLayout),getString(R.string.delete_report_error_network)).show();
        }
    }
}
