/*
 * Validates the e-mail and password fields, then sends the login through WebserviceService and
 * routes the reply. A disabled account gets an error message. An inactive account goes to
 * SignUpSuccessActivity_ along with its password. An active account is stored as connected and
 * sent either home or to the first profile. The personal code popup follows the same path and ends
 * on ProfileFinalCompleteActivity_. Fields and views are filled by LoginOrSignUpActivity_, which
 * also sets the thread each step runs on. mProgressDialog is shown before each web call and
 * dismissed by whichever outcome method runs.
 */
package com.melrera.companion.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.appsflyer.AppsFlyerLib;
import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.components.CustomSnackbar;
import com.melrera.companion.dto.InvitationDTO;
import com.melrera.companion.entity.User;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.UserCropService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.LoaderUtils;
import com.melrera.companion.utils.NetworkUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Login screen, and the door to sign-up, the forgotten password and the personal invitation code.
 * A login of an active account connects the user as the sign-up success screen does; an account
 * not yet activated goes to that screen to wait for its activation.
 */
public class LoginOrSignUpActivity extends AppCompatActivity {

    Context mContext;

    FarmerPreferences_ farmerPreferences;

    /**
     * Set by the wizard's "I have a code" exit: the personal code popup opens at once.
     */
    Boolean showPopUpCode;

    CoordinatorLayout rootLayout;
    TextInputLayout tilEmail;
    EditText emailEditText;
    TextInputLayout tilPassword;
    EditText passwordEditText;

    /**
     * A new dialog is created for each login or code attempt, and each outcome method dismisses
     * the latest one.
     */
    ProgressDialog mProgressDialog;
    UserCropService userCropService;
    WebserviceService webserviceService;

    void init() {
        mContext = this;
        userCropService = UserCropService.getInstance(mContext);
        webserviceService = WebserviceService.getInstance(mContext);
        // Replaces the instance set in ApplicationContext.onCreate with this activity's own, so
        // static readers use this one from here on.
        ApplicationContext.farmerPreferences = farmerPreferences;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.login_title);
        }

        // The extra is optional, and null counts as false.
        if (showPopUpCode != null && showPopUpCode) {
            showPersonalCodePopup();
        }
    }

    void login() {
        // Errors from the previous attempt are cleared first, so only the first field that fails
        // gets a message.
        tilEmail.setError(null);
        tilPassword.setError(null);
        String email = emailEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();

        if (email.length() == 0 || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            tilEmail.setError(getString(R.string.login_email_error));
            return;
        }
        if (password.length() == 0) {
            tilPassword.setError(getString(R.string.empty_field_error));
            return;
        }

        // Offline, no dialog appears and no request is made; only the snackbar is shown.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            mProgressDialog = LoaderUtils.createProgressDialog(mContext);
            mProgressDialog.show();
            sendLoginRequest(email, password);
        } else {
            CustomSnackbar.make(rootLayout, getString(R.string.login_no_network)).show();
        }
    }

    /**
     * Blocking web call: runs in the background.
     */
    void sendLoginRequest(final String email, final String password) {
        try {
            webserviceService.login(email, password, new WebserviceService.UserCallback() {
                @Override
                public void onSuccess(User user) {
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    // The login event is tracked for every successful reply, including replies for
                    // disabled and inactive accounts.
                    AppsFlyerLib.getInstance().trackEvent(mContext, EventAnalytics.APPSFLYEREVENT_LOGIN, eventValue);
                    // Disabled is checked before active, so a disabled account never reaches the
                    // sign-up success screen.
                    if (user.isDisabled()) {
                        onLoginFailed(getString(R.string.login_account_disabled));
                    } else if (!user.isActive()) {
                        goToSignUpSuccess(user, password);
                    } else {
                        setConnectedUserAndGoOn(user);
                    }
                }

                @Override
                public void onFail(int resultCode, Boolean exist) {
                    // resultCode and exist are not read, so every rejection shows the
                    // wrong-credentials message.
                    onLoginFailed(getString(R.string.login_wrong_credentials));
                }
            });
        } catch (NetworkException e) {
            e.printStackTrace();
            onLoginFailed(getString(R.string.login_ws_error));
        }
    }

    void onLoginFailed(String message) {
        // The null check lets this run even when no dialog was created.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        CustomSnackbar.make(rootLayout, message).show();
    }

    /**
     * The account exists but is not activated yet: the sign-up success screen polls its
     * activation with the same user and password.
     */
    void goToSignUpSuccess(User user, String password) {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        Intent intent = new Intent(mContext, SignUpSuccessActivity_.class);
        // With CLEAR_TOP and SINGLE_TOP, a SignUpSuccessActivity_ already in the task is brought
        // forward and receives this intent instead of a second copy being opened. finish then
        // removes the login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("user", user);
        intent.putExtra("password", password);
        startActivity(intent);
        finish();
    }

    /**
     * Connects the user as SignUpSuccessActivity does, then goes home, or to the first profile
     * when the onboarding was never completed.
     */
    void setConnectedUserAndGoOn(User user) {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        // The user id is stored, auto-login is turned off and any saved credentials are removed.
        // apply writes asynchronously, so USER_CONNECTED_ID is also set in memory for readers that
        // follow at once.
        farmerPreferences.edit()
                .userId().put(user.getId())
                .shouldTryToAutoLog().put(false)
                .userEmail().remove()
                .userPassword().remove()
                .apply();
        ApplicationContext.USER_CONNECTED_ID = user.getId();

        Intent intent;
        // Every condition must hold for home. For example, a user with a last auth date and a farm
        // position but no favourite crop goes to InitUserProfileActivity_ instead.
        if (user.getLastAuthDate() != null && user.getFarmLatitude() != null && user.getFarmLongitude() != null && userCropService.findFavorites() != null && userCropService.findFavorites().size() > 0) {
            intent = new Intent(mContext, HomeActivity_.class);
            intent.putExtra("hasJustLogged", true);
        } else {
            intent = new Intent(mContext, InitUserProfileActivity_.class);
        }
        // NEW_TASK with CLEAR_TOP, followed by finish, leaves no way back to the login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    void goToSignUp() {
        // Unlike the outcome methods, this and goToForgottenPassword do not finish, so back
        // returns here.
        startActivity(new Intent(mContext, SignUpActivity_.class));
    }

    void goToForgottenPassword() {
        startActivity(new Intent(mContext, ForgottenPasswordActivity_.class));
    }

    void showPersonalCodePopup() {
        // The view is inflated without a parent; the dialog supplies one once it is set as the
        // dialog's view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_personal_code, null);
        final EditText personalCode = view.findViewById(R.id.personal_code);
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.personal_code_title)
                .setView(view)
                .setPositiveButton(R.string.personal_code_validate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        validatePersonalCode(personalCode.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    void validatePersonalCode(String code) {
        // The popup passes trimmed text, so a code made only of spaces arrives here empty.
        if (code.length() == 0) {
            CustomSnackbar.make(rootLayout, getString(R.string.personal_code_empty)).show();
            return;
        }
        Bundle bundle = new Bundle();
        // The event is logged before the network check, so offline attempts are counted too; empty
        // codes are not.
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.ADVISOR_INVITATION_CODE_VALIDATION, bundle);
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            mProgressDialog = LoaderUtils.createProgressDialog(mContext);
            mProgressDialog.show();
            sendPersonalCode(code);
        } else {
            CustomSnackbar.make(rootLayout, getString(R.string.login_no_network)).show();
        }
    }

    /**
     * Blocking web call: runs in the background.
     */
    void sendPersonalCode(String code) {
        try {
            webserviceService.registerByPersonalCode(code, new WebserviceService.CustomCallback<InvitationDTO>() {
                @Override
                public void onSuccess(InvitationDTO invitation) {
                    goToProfileFinalComplete(invitation);
                }

                @Override
                public void onFail(int resultCode) {
                    // A server rejection and a network failure both end on the same message.
                    onLoginFailed(getString(R.string.personal_code_error));
                }
            });
        } catch (NetworkException e) {
            e.printStackTrace();
            onLoginFailed(getString(R.string.personal_code_error));
        }
    }

    /**
     * The invited user completes the profile prepared by the advisor.
     */
    void goToProfileFinalComplete(InvitationDTO invitation) {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        Intent intent = new Intent(mContext, ProfileFinalCompleteActivity_.class);
        intent.putExtra("invitation", invitation);
        // There is no finish here, so the login screen stays beneath the profile screen.
        startActivity(intent);
    }
}
