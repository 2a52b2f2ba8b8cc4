/*
 * Lets the signed-in user set a new password. init() loads the user, decides whether to show the
 * advice text and the old-password field, clears the stored request flag and attaches focus
 * listeners. onClickResetPassword validates the fields in order and stops at the first error. Only
 * when all checks pass does resetPassword send the change through WebserviceService; on success it
 * logs an analytics event, saves the returned user, shows a toast and closes the screen. Failures
 * only show a toast and keep the screen open.
 */
package com.melrera.companion.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.R;
import com.melrera.companion.entity.User;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.google.android.material.textfield.TextInputLayout;

public class ChangePasswordActivity extends AppCompatActivity {
    private static final String TAG = "ChangePasswordActivity";
    Context mContext;
    TextView txtAdviceChangePassword;
    TextInputLayout chpOldPassword;
    EditText oldPassword;
    TextInputLayout chpNewPassword;
    EditText newPassword;
    TextInputLayout chpNewPasswordBis;
    EditText newPasswordBis;

    // service
    UserService userService;
    WebserviceService webserviceService;


    void init() {
        mContext = this;

        userService = UserService.getInstance(mContext);
        webserviceService = WebserviceService.getInstance(mContext);

        // hide message
        txtAdviceChangePassword.setVisibility(View.GONE);

        // get user logged
        User user = userService.getById(ApplicationContext.USER_CONNECTED_ID);
        // set message of request change password
        if ((ApplicationContext.farmerPreferences.userHasRequestPassword().exists() && ApplicationContext.farmerPreferences.userHasRequestPassword().get()) || (user.getCustomPassword() != null && !user.getCustomPassword())) {
            // Shown when the stored request flag is true or the user's customPassword is
            // explicitly false; a null customPassword alone does not show it.
            txtAdviceChangePassword.setVisibility(View.VISIBLE);
        }

        // hide old password if necessary
        if(user.getCustomPassword() != null && !user.getCustomPassword()){
            // A user whose customPassword is false gets no old-password field, and hiding it also
            // makes onClickResetPassword skip that check.
            chpOldPassword.setVisibility(View.GONE);
        }

        // update shared preference
        ApplicationContext.farmerPreferences.edit().userHasRequestPassword().put(false).apply();


        // toolbar custom
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.change_password);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        }
        setEditTextListeners();
    }

    void notifyViewOk(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
        onBackPressed();
    }

    void notifyViewKo(String text){
        // Failure toasts are short and leave the screen open.
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    void onClickResetPassword() {

        // check old password
        if (chpOldPassword.getVisibility() == View.VISIBLE) {
            // Checked only while the field is visible, following the rule set in init().
            String textOldPassword = oldPassword.getText().toString();
            if (textOldPassword.length() == 0) {
                oldPassword.setError(getString(R.string.empty_field_error));
                return;
            }
        }


        // check new password
        String textNewPassword = newPassword.getText().toString();
        if (textNewPassword.length() == 0) {
            newPassword.setError(getString(R.string.empty_field_error));
            return;
        }
        // Length counts raw characters, spaces included: "abc12" (5) is rejected, while "abc 12"
        // (6) passes.
        if (textNewPassword.length() < 6) {
            newPassword.setError(getString(R.string.min_length_password_error));
            return;
        }

        String textNewPasswordBis = newPasswordBis.getText().toString();
        // check new password bis
        if (textNewPasswordBis.length() == 0) {
            newPasswordBis.setError(getString(R.string.empty_field_error));
            return;
        }

        // check new password = new password bis
        if (!textNewPasswordBis.equals(textNewPassword)) {
            // error message
            Toast.makeText(mContext, getString(R.string.mismatch_password), Toast.LENGTH_LONG).show();
            return;
        }
        // Reached only after every check passes; each failure above returns without contacting the
        // server.
        resetPassword();
    }

    void resetPassword(){
        try {
            // Computed from the stored user before the request. An invitation code plus a
            // customPassword of exactly FALSE gives true; a null customPassword gives false.
            final User user = userService.getById(ApplicationContext.USER_CONNECTED_ID);
            // analytics
            final Boolean advisorInvitedUser = user.getInvitationCode() != null && Boolean.FALSE.equals(user.getCustomPassword());

            // The old-password text is sent even when its field is hidden, in which case it is
            // whatever that field holds.
            webserviceService.changePassword(user, oldPassword.getText().toString(), newPassword.getText().toString(), new WebserviceService.UserCallback() {
                @Override
                public void onSuccess(User user) {

                    // analytics
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("advisorInvitedUser", advisorInvitedUser);
                    ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.USER_EDIT_PASSWORD, bundle);

                    // Stores the user object returned by the server before the screen closes.
                    userService.saveOrUpdate(user);
                    // notify success message
                    notifyViewOk(mContext.getString(R.string.password_changed_success));
                }

                @Override
                public void onFail(int status, Boolean success) {
                    // A 401 means the current password was wrong; every other status gets the
                    // generic network message.
                    if(status == 401){
                        notifyViewKo(mContext.getString(R.string.password_actual_not_correct));
                    } else {
                        notifyViewKo(mContext.getString(R.string.verifier_mandatory_network_explanation));
                    }
                }
            });
        } catch (NetworkException e) {
            // A NetworkException thrown by the call itself gets the same message as a non-401
            // failure.
            notifyViewKo(mContext.getString(R.string.verifier_mandatory_network_explanation));
        }
    }

    /**
     * Add listeners to the EditText holding credentials
     */
    protected void setEditTextListeners() {

        // One listener is shared by the three fields and tells them apart by view id.
        View.OnFocusChangeListener editTextListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //hide keyboard
                if (!oldPassword.hasFocus() && !newPassword.hasFocus() && !newPasswordBis.hasFocus()) {
                    // The keyboard is hidden only once focus has left all three fields, not when
                    // moving between them.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // old password
                if (!hasFocus && v.getId() == R.id.old_password) {
                    // When a field loses focus while it holds text and its EditText has an error,
                    // the error is cleared on its TextInputLayout. Old-password text is not
                    // trimmed, unlike the two new-password fields.
                    String textOldPassword = oldPassword.getText().toString();
                    if (textOldPassword.length() > 0 && !TextUtils.isEmpty(oldPassword.getError())) {
                        chpOldPassword.setError(null);
                    }
                }

                // new password
                if (!hasFocus && v.getId() == R.id.new_password) {
                    String textNewPassword = newPassword.getText().toString().trim();
                    if (textNewPassword.length() > 0 && !TextUtils.isEmpty(newPassword.getError())) {
                        chpNewPassword.setError(null);
                    }
                }


                // new password bis
                if (!hasFocus && v.getId() == R.id.new_password_bis) {
                    String textNewPasswordBis = newPasswordBis.getText().toString().trim();
                    if (textNewPasswordBis.length() > 0 && !TextUtils.isEmpty(newPasswordBis.getError())) {
                        chpNewPasswordBis.setError(null);
                    }
                }
            }
        };
        oldPassword.setOnFocusChangeListener(editTextListener);
        newPassword.setOnFocusChangeListener(editTextListener);
        newPasswordBis.setOnFocusChangeListener(editTextListener);
    }

    void goBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // notifyViewOk and goBack both come here, so each exit uses the fade-in and slide-down
        // animation.
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_down);
    }

}
