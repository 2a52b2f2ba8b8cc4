/*
 * Connected user's settings screen: notification, weekly-program and phone-visibility toggles,
 * data export, password change, logout and an account-deletion mail. init() loads the user and
 * services, fills the toggles, snapshots the starting values and attaches listeners. From then on
 * the listeners only change the in-memory user. When back is pressed, savePreferences compares the
 * user against the snapshots and, if anything changed, saves locally and then either sends it to
 * the webservice or flags it for later synchronisation.
 */
package com.melrera.companion.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.components.CustomSnackbar;
import com.melrera.companion.entity.Country;
import com.melrera.companion.entity.Module;
import com.melrera.companion.entity.User;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.CountryService;
import com.melrera.companion.service.ModuleService;
import com.melrera.companion.service.NetworkService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.NetworkUtils;
import com.melrera.companion.utils.TextCheckingUtils;
import com.pushwoosh.Pushwoosh;

import java.util.List;

public class ConnectedUserProfileSettingsActivity extends AppCompatActivity {

    private final static String TAG = "profileSettings";

    CountryService countryService;
    ModuleService moduleService;
    User user;

    SwitchCompat notificationToggle;

    SwitchCompat monitoringNotificationToggle;

    SwitchCompat phoneVisibilityToggle;

    TextView exportBtn;

    TextView deleteAccountBtn;

    TextView logoutBtn;

    UserService userService;

    WebserviceService webserviceService;

    Context mContext;

    /**
     * Starting values captured in init; savePreferences compares them to the user's current values
     * to decide whether anything needs saving.
     */
    boolean isUserNotified, isNotifiedWeeklyProgram, isPhoneVisible;

    /**
     * Needs the toggle and button fields already assigned, and expects a stored user for
     * USER_CONNECTED_ID, since user is dereferenced right away.
     */
    void init() {
        mContext = this;
        userService = UserService.getInstance(mContext);
        countryService = CountryService.getInstance(mContext);
        moduleService = ModuleService.getInstance(mContext);
        webserviceService = WebserviceService.getInstance(mContext);
        user = userService.getById(ApplicationContext.USER_CONNECTED_ID);

        // Keep the initial notification state to detect changes
        isUserNotified = user.isNotified();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.positive_alert_gps_not_enabled));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The checked state is set before the listener is attached, so loading the saved value
        // does not re-register or unregister push notifications.
        notificationToggle.setChecked(user.isNotified());
        notificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning notifications on also forces the weekly flag to true, so the refresh
                // below shows the weekly toggle checked and enabled. Turning them off lets the
                // refresh uncheck it, disable it and clear the flag.
                user.setNotified(notificationToggle.isChecked());
                // Update SharedPreferences for Pushwoosh
                if(notificationToggle.isChecked()){
                    ApplicationContext.farmerPreferences.edit().pushUserIsActive().put(true).apply();
                    // If user activates notification, we activate both ones and his checkbox too.
                    Pushwoosh.getInstance().registerForPushNotifications();
                    user.setNotifiedWeeklyProgram(true);
                } else {
                    ApplicationContext.farmerPreferences.edit().pushUserIsActive().put(false).apply();
                    Pushwoosh.getInstance().unregisterForPushNotifications();
                }
                setNotificationsToggleState();
            }
        });

        // Snapshot compared in savePreferences.
        isNotifiedWeeklyProgram = user.isNotifiedWeeklyProgram();
        // The snapshot above is taken before this call, so a user stored with notified=false and
        // weekly=true gets weekly cleared here, and savePreferences then sees a change and saves
        // it.
        setNotificationsToggleState();
        // Attached after the initial refresh; later refreshes that call setChecked can fire it,
        // but they write the same value the toggle already shows.
        monitoringNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                user.setNotifiedWeeklyProgram(monitoringNotificationToggle.isChecked());
            }
        });


        // A missing visibility flag is stored as false before the snapshot, so the boolean
        // comparisons in savePreferences never meet a null.
        if (user.isPhoneVisible() == null) {
            user.setPhoneVisible(false);
            userService.saveOrUpdate(user);
        }
        isPhoneVisible = user.isPhoneVisible();

        // if the user's phone number is not valid, just disable the toggle button
        if(user.getPhoneNumber() == null || user.getPhoneNumber().length() <= 0 || !TextCheckingUtils.isCorrectMobilePhoneNumber(user.getPhoneNumber())){
            // The listener is not attached yet, so forcing the toggle off here leaves the user's
            // stored visibility unchanged.
            phoneVisibilityToggle.setChecked(false);
            phoneVisibilityToggle.setEnabled(false);
        } else {
            phoneVisibilityToggle.setChecked(user.isPhoneVisible());
            phoneVisibilityToggle.setEnabled(true);
        }



        phoneVisibilityToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                user.setPhoneVisible(phoneVisibilityToggle.isChecked());
            }
        });

        // Get the country to filter the modules displayed
        Country country = countryService.findByCode(ApplicationContext.COUNTRY_CODE);
        // The export action stays hidden unless some module of the current country has code "1";
        // an empty list leaves it hidden.
        List<Module> modulesInCountry = moduleService.getByCountry(country);

        // Hide export data action if there is no associated module
        exportBtn.setVisibility(View.GONE);
        for (Module moduleInCountry : modulesInCountry) {
            if (moduleInCountry.getCode().equals("1")) {
                // a module is active that we need: enable the export button and stop the loop
                exportBtn.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * With notifications off, the weekly toggle is unchecked and disabled and the user's weekly
     * flag is cleared; with them on, it shows the user's weekly flag.
     */
    void setNotificationsToggleState(){
        if (user.isNotified()){
            monitoringNotificationToggle.setChecked(user.isNotifiedWeeklyProgram());
            monitoringNotificationToggle.setEnabled(true);
        } else {
            monitoringNotificationToggle.setChecked(false);
            // The toggle was just unchecked, so this always writes false to the weekly flag.
            user.setNotifiedWeeklyProgram(monitoringNotificationToggle.isChecked());
            monitoringNotificationToggle.setEnabled(false);
        }
    }

    void openExportDataDialog(){
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            // Three period labels; each label's index becomes its radio button id below.
            final String[] choices = { getString(R.string.export_data_choice_last_month), getString(R.string.export_data_choice_6_months), getString(R.string.export_data_choice_1_year) };
            View layout = getLayoutInflater().inflate(R.layout.dialog_data_export, null);

            final RadioGroup radioGroup = layout.findViewById(R.id.radio_group_export_periods);

            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_checked}
                    },
                    new int[]{
                            getResources().getColor(R.color.colorAccent),
                            getResources().getColor(R.color.colorAccent)
                    }
            );

            for (int i = 0; i < choices.length; i++) {
                AppCompatRadioButton radioButton = new AppCompatRadioButton(mContext);
                radioButton.setText(choices[i]);
                // Ids 0 to 2 match the child indexes, so getChildAt(checkedId) in the click
                // handler finds the chosen button, as long as the group holds no earlier children.
                radioButton.setId(i);
                radioButton.setSupportButtonTintList(colorStateList);

                radioGroup.addView(radioButton);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.export_data_title);
            // the positive button listener is set in the OnShowListener of the Alert Dialog
            // to be able to prevent the dismiss on positive button click
            builder.setPositiveButton(R.string.menu_validate, null);
            final AlertDialog alertDialog = builder.create();

            alertDialog.setView(layout);
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(final DialogInterface dialog) {
                    // The positive button exists only once the dialog is shown. Its listener is
                    // set here so a click with no selection shows a toast and keeps the dialog
                    // open.
                    Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View speedDialView) {
                            // get the selected radio button text
                            // and get the months count from this text
                            if (radioGroup.getCheckedRadioButtonId() != -1) {
                                String checkedRadioButtonText = ((AppCompatRadioButton) radioGroup.getChildAt(radioGroup.getCheckedRadioButtonId())).getText().toString();
                                // The label is mapped back to a period; for example, the 6-months
                                // label gives 6. A label matching none of the three leaves 0.
                                int monthsCount = 0;
                                if (getString(R.string.export_data_choice_last_month).equals(checkedRadioButtonText)) {
                                    monthsCount = 1;
                                } else if (getString(R.string.export_data_choice_6_months).equals(checkedRadioButtonText)) {
                                    monthsCount = 6;
                                } else if (getString(R.string.export_data_choice_1_year).equals(checkedRadioButtonText)) {
                                    monthsCount = 12;
                                }

                                retrieveObsvRecap(monthsCount);
                                dialog.dismiss();
                            } else {
                                // notify the user he has to select an item
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, getString(R.string.export_data_nothing_selected_error), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    });
                }
            });

            alertDialog.show();
        } else {
            CustomSnackbar.make((CoordinatorLayout) findViewById(R.id.profile_layout_root), getString(R.string.export_data_no_network_error)).show();
        }
    }

    public void savePreferences(){
        // Saves only when at least one of the three values differs from its init snapshot. The
        // local save always comes first. If there is no network, or updateUser throws
        // NetworkException, isToSynchronize is set instead of sending.
        if(isUserNotified != user.isNotified() || isPhoneVisible != user.isPhoneVisible() || isNotifiedWeeklyProgram != user.isNotifiedWeeklyProgram()){
            userService.saveOrUpdate(user);

            if (NetworkUtils.isNetworkAvailable(mContext)){
                try {
                    webserviceService.updateUser(user, new WebserviceService.UserCallback() {
                        @Override
                        public void onSuccess(User user) {
                            // Do nothing: don't need to retrieve the User altered by the webservice
                        }

                        @Override
                        public void onFail(final int resultCode, Boolean isRetryLoginNeeded) {
                            // Only 401 and 403 trigger a logout, posted to the UI thread; other
                            // failure codes are ignored, and no synchronisation flag is set for
                            // them.
                            if (resultCode == 401
                                    || resultCode == 403) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NetworkUtils.unauthorizedUserLogout(mContext, resultCode);
                                    }
                                });

                            }
                        }
                    });
                } catch (NetworkException networkException) {
                    networkException.printStackTrace();
                    ApplicationContext.farmerPreferences.edit().isToSynchronize().put(true).apply();
                }
            }
            else {
                ApplicationContext.farmerPreferences.edit().isToSynchronize().put(true).apply();
            }
        }
    }

    /**
     * Requests a recap of the user's observations for monthsCount months. Success shows a
     * snackbar; a failed callback, a NetworkException or no network shows a toast, and all of it
     * is posted through runOnUiThread.
     */
    public void retrieveObsvRecap(int monthsCount) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                webserviceService.retrieveObsvRecap(ApplicationContext.USER_CONNECTED_ID,
                                                    monthsCount,
                                                    new WebserviceService.CustomCallback<Boolean>() {

                    @Override
                    public void onSuccess(Boolean result) {
                        Log.d(TAG, "success sending observations recap");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomSnackbar.make((CoordinatorLayout) findViewById(R.id.profile_layout_root), getResources().getDrawable(R.drawable.tournesol_validate), getString(R.string.export_data_success_message_title), getString(R.string.export_data_success_message)).show();
                            }
                        });
                    }

                    @Override
                    public void onFail(final int resultCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, getString(R.string.export_data_error_message), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            } catch (NetworkException networkException) {
                networkException.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, getString(R.string.export_data_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, getString(R.string.export_data_no_network_error), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    void onChangePassword() {
        // The password screen is opened only with network available; otherwise a snackbar explains
        // why.
        if (NetworkUtils.isNetworkAvailable(mContext)){
            startActivity(new Intent(mContext, ChangePasswordActivity_.class));
            overridePendingTransition(R.anim.slide_in_up, android.R.anim.fade_out); // override the default system transition
        }
        else {
            CustomSnackbar.make((CoordinatorLayout) findViewById(R.id.profile_layout_root), getString(R.string.update_user_no_network_error)).show();
        }
    }

    void onLogoutBtnClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.logout_confirmation_dialog_title);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // With no connected user id, "yes" does nothing and the dialog just closes.
                // Otherwise the id is cleared, the sync table is emptied and the user is
                // disconnected, in that order, before the login screen replaces the task.
                if(ApplicationContext.USER_CONNECTED_ID != null) {
                    ApplicationContext.USER_CONNECTED_ID = null;
                    NetworkService.getInstance(mContext).emptyTable(); // delete all sync objects in the Sync table.
                    userService.disconnect(); // finally disconnect the user from the app.

                    // app state has been updated so we can
                    // 1. redirect the user to the Login activity
                    // 2. finish the current activity (fully close it)
                    Intent toLoginActivity = new Intent(mContext, LoginOrSignUpActivity_.class);
                    toLoginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK); // start on a fresh task, removing all other activities
                    startActivity(toLoginActivity);

                    // Closes this screen as well, since the new login task has already been
                    // started.
                    finish();
                }
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    void onDeleteAccountClicked() {
        // The subject carries the user's email, and the body carries email, first name and last
        // name through the format arguments of the string resources.
        String emailTo = "account-deletion@mail.example";

        String mailSubject = String.format(getResources().getString(R.string.delete_account_mailto_title), user.getEmail());
        String mailText = getResources().getString(R.string.delete_account_mailto_body, user.getEmail(), user.getFirstname(), user.getLastname());


        // ACTION_SENDTO with a mailto URI limits the chooser to mail apps, prefilled with subject
        // and body.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"+emailTo));
        intent.putExtra(Intent.EXTRA_TEXT, mailText);
        intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Preferences are saved while the activity and its user are still alive, before the
        // default back handling finishes the screen.
        savePreferences();
        super.onBackPressed();
    }
}
