/*
 * Lets a user request a password reset by email. A click on the reset button rejects an empty
 * field; otherwise resetPassword runs off the UI thread and sends the trimmed address to the
 * webservice. The callback's outcome is shown through notifyViewOk or notifyViewKo on the UI
 * thread. On success, a preference flag is set and the screen closes. The focus listener shifts
 * the email field's top margin by 72dp and hides the keyboard once focus leaves. init fills
 * mContext and both service fields after the views are bound, and every later handler relies on
 * those fields.
 */
package com.melrera.companion.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.entity.User;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.google.android.material.textfield.TextInputLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_forgottenpassword)
@Fullscreen
public class ForgottenPasswordActivity extends AppCompatActivity {

    @Pref
    FarmerPreferences_ farmerPreferences;

    /**
     * Set to this activity in init. The background callbacks use it to read strings and show
     * toasts.
     */
    Context mContext;

    UserService userService;
    WebserviceService webserviceService;

    @ViewById(R.id.chp_email)
    TextInputLayout tilEmail;
    @ViewById(R.id.email)
    EditText emailEditText;

    @AfterViews
    void init() {
        // Must be assigned before setEditTextListeners and the service lookups, since both can
        // depend on it.
        mContext = this;
        setEditTextListeners();
        userService = UserService.getInstance(mContext);
        webserviceService = WebserviceService.getInstance(mContext);

        // getSupportActionBar can return null when the theme provides no action bar, so the title
        // and up-arrow setup is skipped in that case.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.forgot_password);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any error left on the layout, so it is not still shown when the user returns to
        // this screen.
        tilEmail.setError(null);
    }

    @Click(R.id.btn_forgot_password)
    void onResetPasswordClk() {
        // Only a zero-length field is rejected here. Surrounding whitespace is trimmed later,
        // inside resetPassword.
        if (emailEditText.length() == 0) {
            emailEditText.setError(getString(R.string.empty_field_error));
        } else {
            resetPassword();
        }
    }

    @Background
    void resetPassword() {
        try {
            webserviceService.resetPassword(emailEditText.getText().toString().trim(), new WebserviceService.UserCallback() {
                @Override
                public void onSuccess(User t) {
                    notifyViewOk(mContext.getString(R.string.password_sent_by_mail_ok));
                }

                @Override
                public void onFail(final int statusCode, Boolean isOutdatedVersion) {
                    // A 401 status is shown as an unknown email. Any other status falls back to
                    // the network explanation message.
                    if (statusCode == 401)
                        notifyViewKo(mContext.getString(R.string.email_doesnt_exist));
                    else
                        notifyViewKo(mContext.getString(R.string.verifier_mandatory_network_explanation));
                }
            });
        } catch (NetworkException e) {
            notifyViewKo(mContext.getString(R.string.verifier_mandatory_network_explanation));
        }
    }

    @UiThread
    void notifyViewOk(String okMess) {
        Toast.makeText(mContext, okMess, Toast.LENGTH_LONG).show();
        // Records that a reset was requested before the screen is left through onBackPressed.
        farmerPreferences.edit().userHasRequestPassword().put(true).apply();
        onBackPressed();
    }

    @UiThread
    void notifyViewKo(String errorMsg) {
        Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
    }


    protected void setEditTextListeners() {

        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                DisplayMetrics metrics = new DisplayMetrics();
                ForgottenPasswordActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // Move the email field up by 72dp while focused, back down when focus is lost
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tilEmail.getLayoutParams();
                // The offset is 72dp converted to pixels with the screen density. For example, at
                // density 2.0 it is 144px: a top margin of 300 becomes 156 on focus and goes back
                // to 300 on blur. The cast assumes the field sits in a LinearLayout.
                float newTopMargin = hasFocus ? layoutParams.topMargin - (72 * metrics.density) : layoutParams.topMargin + (72 * metrics.density);
                layoutParams.topMargin = (int) newTopMargin;

                tilEmail.setLayoutParams(layoutParams);

                // The keyboard is hidden whenever the email field no longer holds focus after the
                // change.
                if (!emailEditText.hasFocus()) {
                    InputMethodManager inputMethodManager = (InputMethodManager) ForgottenPasswordActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                }


                // On blur with non-blank text, any error shown on the TextInputLayout is cleared.
                if (!hasFocus && v.getId() == R.id.email && emailEditText.getText().toString().trim().length() > 0) {
                    if (!TextUtils.isEmpty(tilEmail.getError()))
                        tilEmail.setError(null);
                }
            }
        };


        emailEditText.setOnFocusChangeListener(onFocusChangeListener);
    }

    /**
     * The up arrow, drawn as a clear icon, simply finishes the activity.
     */
    @OptionsItem(android.R.id.home)
    void goAnonymous() {
        finish();
    }

    void goToHome() {
    }
}
