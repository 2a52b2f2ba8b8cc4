/*
 * Shows the post-registration screen and polls until the new account is activated. init saves
 * auto-login credentials in preferences and fills in the first name, the email and a helpdesk
 * number taken from the country record. onResume then triggers an immediate login check.
 * checkIfUserIsActive logs in with the stored email and password: an inactive result or a failure
 * schedules a Timer that repeats the check every five seconds, while an active account stops the
 * timer and shows a success dialog. Dismissing that dialog stores the user id, clears the saved
 * credentials and opens either the home screen or profile setup. The timer, its task and
 * isTimerTaskRunning are shared by onResume, onPause, the buttons and the login callbacks.
 */
package com.melrera.companion.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.components.CustomActivationSuccessDialog;
import com.melrera.companion.components.CustomActivationSuccessDialog_;
import com.melrera.companion.components.CustomSnackbar;
import com.melrera.companion.entity.User;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.CountryService;
import com.melrera.companion.service.UserCropService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.NetworkUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@EActivity(R.layout.activity_signup_success)
public class SignUpSuccessActivity extends AppCompatActivity
{
    private static final String TAG = "SignUpSuccess";

    /**
     * This is set in init, and background and timer code read it, so init must run before any
     * check.
     */
    Context mContext;

    /**
     * The dialog is kept so dismissActivationSuccessPopup can read its user back and dismiss it.
     * It stays null until activation is detected.
     */
    CustomActivationSuccessDialog dialog;

    @ViewById TextView firstname;
    @ViewById TextView userEmail;
    @ViewById TextView callHelpdesk;
    @Pref FarmerPreferences_ farmerPreferences;

    /**
     * The user comes from the launching intent or from saved state, and every login retry reuses
     * it with the password below.
     */
    @Extra User user;
    @Extra String password;

    WebserviceService webserviceService;
    UserCropService userCropService;
    CountryService countryService;

    /**
     * The Timer and TimerTask pair is rebuilt in onResume and whenever scheduling fails, because a
     * cancelled Timer or TimerTask cannot be scheduled again.
     */
    Timer checkActivationTimer;
    TimerTask checkActivationTimerTask;
    /**
     * callHelpdesk checks this for null before building the dial intent.
     */
    String countryPhone = null;

    /**
     * This flag keeps startTimerTask from scheduling the same task twice while checks are already
     * repeating.
     */
    boolean isTimerTaskRunning = false;

    @AfterViews
    void init() {
        mContext = this;
        // The up arrow is hidden, and together with the empty onBackPressed this means the screen
        // is left only through its buttons or through activation.
        getSupportActionBar().setTitle(getString(R.string.signup_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // The services are fetched first. The preferences write that follows turns auto-login on
        // and stores the email and password from the extras.
        webserviceService = WebserviceService.getInstance(mContext);
        userCropService   = UserCropService.getInstance(mContext);
        countryService    = CountryService.getInstance(mContext);

        ((FarmerPreferences_.FarmerPreferencesEditor_) ((FarmerPreferences_.FarmerPreferencesEditor_) ((FarmerPreferences_.FarmerPreferencesEditor_) farmerPreferences.edit()
                .shouldTryToAutoLog().put(true))
                .userEmail().put(user.getEmail()))
                .userPassword().put(password))
                .apply();

        firstname.setText(String.format(getString(R.string.registration_thanks), user.getFirstname()));
        userEmail.setText(user.getEmail());

        // The country record's phone string is split on " ; " and the second entry is used, so it
        // must hold at least two entries or indexing [1] throws.
        String[] phoneNumbers  = countryService.findByCode(ApplicationContext.COUNTRY_CODE).getCountryPhones().trim().split(" ; ");
        String emphasize = getString(R.string.activation_call_helpdesk);

        // The last character of that entry is dropped, so an 8-character entry yields its first 7
        // characters.
        countryPhone = phoneNumbers[1].substring(0, phoneNumbers[1].length() - 1);

        // The number goes on its own line after the helpdesk message, followed by a period that
        // stays outside the colored span.
        emphasize += "\n" + countryPhone + ".";

        Spannable spannableString = new SpannableString(emphasize);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
        // The span starts at the first occurrence of the number in the full text. If the message
        // text itself contained the number, that earlier occurrence would be colored instead.
        spannableString.setSpan(foregroundColorSpan, emphasize.indexOf(countryPhone), emphasize.indexOf(countryPhone) + countryPhone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        callHelpdesk.setText(spannableString);

        // Initialization resets the flag, since no task has been scheduled yet on this screen.
        isTimerTaskRunning = false;
    }

    @Override
    public void onBackPressed() { }

    @Override
    protected void onResume() {
        super.onResume();

        // Prepare a task that retries logging the user in to check if his account was activated
        checkActivationTimer = new Timer();
        // This task is created but not scheduled here. Only startTimerTask schedules it, after a
        // check finds the account inactive or fails.
        checkActivationTimerTask = new TimerTask()
        {
            @Override
            public void run() {
                checkIfUserIsActive();
            }
        };

        // Do a first call now
        checkIfUserIsActive();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping on pause halts the checks while the screen is hidden, and onResume builds a
        // fresh timer and task.
        stopTimerTask();
    }

    @Background
    void checkIfUserIsActive() {

        // Without a network only a snackbar is shown and nothing is scheduled, so checking resumes
        // only on the next onResume.
        if (NetworkUtils.isNetworkAvailable(mContext)) {

            try {
                WebserviceService.getInstance(mContext).login(user.getEmail(), password, new WebserviceService.UserCallback()
                {

                    @Override
                    public void onSuccess(User user) {
                        // The login response decides the outcome: an active account leads to the
                        // popup, and an inactive one leads to scheduled retries.
                        if (user.isActive()) {
                            // This account has been activated !
                            try {
                                // A failure of the last-use update is swallowed so that activation
                                // still proceeds.
                                webserviceService.updateLastUseDate(user);
                            } catch (Exception e) {
                                // In case of update failed, continue process without errors message.
                            }

                            // This goes through the subclass override to the UI thread, where the
                            // timer is stopped before the dialog is added.
                            displayActivationSuccessPopup(user);
                        } else {
                            // Inactive account
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("TAG", getString(R.string.inactive_account));
                                    // Timer runs call back here repeatedly, but while the flag is
                                    // set startTimerTask does nothing, so the repeating schedule
                                    // is not duplicated.
                                    startTimerTask();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(int code, Boolean ignoreError) {
                        // A failed login shows a toast and then retries in the same way as an
                        // inactive account.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, getString(R.string.login_error), Toast.LENGTH_LONG).show();
                                startTimerTask();
                            }
                        });
                    }
                });
            } catch (NetworkException e) {
                e.printStackTrace();
                // A network exception also falls back to scheduled retries, but without a message
                // to the user.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startTimerTask();
                    }
                });
            }

        } else {
            // Display no network alert
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This expects root_layout to be a CoordinatorLayout for the snackbar to
                    // attach to.
                    CustomSnackbar.make((CoordinatorLayout) findViewById(R.id.root_layout), getString(R.string.send_again_no_network)).show();
                }
            });
        }
    }

    void startTimerTask() {
        // The first timed run comes 5000 ms after scheduling, and later runs follow every 5000 ms.
        if (!isTimerTaskRunning) {
            isTimerTaskRunning = true;
            try {
                // After stopTimerTask both the timer and the task are cancelled, so schedule
                // throws and the catch below builds a new pair.
                checkActivationTimer.schedule(checkActivationTimerTask, 5000, 5000);
            } catch (IllegalStateException e) {
                // Timer already cancelled: recreate it and try again
                isTimerTaskRunning = false;

                checkActivationTimer = new Timer();
                checkActivationTimerTask = new TimerTask()
                {
                    @Override
                    public void run() {
                        checkIfUserIsActive();
                    }
                };

                // The retry recurses only once, because the flag was cleared and the new timer
                // accepts the new task.
                startTimerTask();
            }
        }
    }

    void stopTimerTask() {
        // Both the task and the timer are cancelled, and purge removes cancelled tasks from the
        // queue. Clearing the flag lets a later startTimerTask take the rebuild path.
        checkActivationTimerTask.cancel();
        checkActivationTimer.cancel();
        checkActivationTimer.purge();
        isTimerTaskRunning = false;
    }

    @UiThread
    void displayActivationSuccessPopup(User user) {
        // Stopping the timer first keeps later checks from opening a second popup.
        stopTimerTask();

        dialog = CustomActivationSuccessDialog_.builder().user(user).build();
        // commitAllowingStateLoss lets the dialog be added even if the activity's state has
        // already been saved when the check completes.
        getSupportFragmentManager().beginTransaction().add(dialog, "activation_success").addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * This does nothing if the popup was never shown, because dialog is still null.
     */
    public void dismissActivationSuccessPopup() {
        if (dialog != null) {
            User user = dialog.getUser();
            dialog.dismiss();
            setConnectedUserAndGoToReport(user);
        }
    }

    @UiThread
    void setConnectedUserAndGoToReport(User user) {

        ((FarmerPreferences_.FarmerPreferencesEditor_) ((FarmerPreferences_.FarmerPreferencesEditor_) ((FarmerPreferences_.FarmerPreferencesEditor_) ((FarmerPreferences_.FarmerPreferencesEditor_) farmerPreferences.edit()
                .userId().put(user.getId()))
                .shouldTryToAutoLog().put(false))
				.userEmail().remove())
                .userPassword().remove())
                .apply();
        // The preferences write above stores the user id, turns auto-login off and removes the
        // saved email and password. The same id is then set as the globally connected user.
        ApplicationContext.USER_CONNECTED_ID = user.getId();

        // The home screen is used only when there is a last auth date, farm latitude and
        // longitude, and at least one favorite crop. Otherwise the flow goes to profile setup.
        if (user.getLastAuthDate() != null && user.getFarmLatitude() != null && user.getFarmLongitude() != null && userCropService.findFavorites() != null && userCropService.findFavorites().size() > 0) {
            Intent intent = new Intent(mContext, HomeActivity_.class);
            intent.putExtra("hasJustLogged", true);

            // Clear previous activities
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else { // User has never proceeded onboarding, let's reset it
            Intent intent = new Intent(mContext, InitUserProfileActivity_.class);
            // Clear previous activities
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // finish() removes this screen so it does not stay behind the next activity.
        finish();
    }

    @Click
    @Background
    void sendAgain() {
        // This runs on a background thread through the subclass override, and each outcome is
        // reported only with a toast or a snackbar.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                webserviceService.resendActivation(user.getId(), new WebserviceService.UserCallback()
                {
                    @Override
                    public void onSuccess(User user) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, getString(R.string.send_again_success), Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onFail(int code, Boolean ignoreError) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, getString(R.string.send_again_error), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            } catch (NetworkException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, getString(R.string.send_again_error), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            // Alert with Snackbar that user cannot connect
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomSnackbar.make((CoordinatorLayout) findViewById(R.id.root_layout), getString(R.string.send_again_no_network)).show();
                }
            });
        }
    }

    @Click(R.id.not_now)
    void goBackToLoginOrSignup() {
        // Checks are stopped before leaving, because this screen is finished right after.
        stopTimerTask();

        Intent intent = new Intent(mContext, LoginOrSignUpActivity_.class);
        // Clear previous activities
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        finish();
    }

    @Click
    void callHelpdesk() {
        // Checks stop here and restart only on the next onResume, for example after returning from
        // the dialer.
        stopTimerTask();

        PackageManager packageManager = mContext.getPackageManager();
        Intent i = new Intent(Intent.ACTION_DIAL);
        // Any activity matching a bare dial intent counts as a dialer, and an empty list means
        // none is installed.
        List activities = packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        boolean isIntentSafe = activities.size() > 0;

        if (isIntentSafe && countryPhone != null) {
            // Intent could be safely handled
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", countryPhone, null));
            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call.
            startActivity(intent);
        } else {
            // No application can handle this request, or no phone number is known
            Toast.makeText(mContext, R.string.dial_intent_error, Toast.LENGTH_LONG).show();
        }
    }
}
