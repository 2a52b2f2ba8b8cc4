/*
 * Runs a sign-up form and sends the registration to a web service. init() sets up the action bar
 * and services, grays all choice pictograms and attaches field listeners; taps on gender or
 * profession store the choice and leave only the chosen icon in colour. submit() checks the inputs
 * in a fixed order, stops at the first failure with a toast and a red field, then shows a progress
 * dialog and calls sendAccountRegistrationRequest(). On success saveUserAndGoToSignUpSuccess()
 * records an AppsFlyer event, opens the success screen with the user and password, and closes this
 * one; every failure path dismisses the dialog on the UI thread.
 */
package com.melrera.companion.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.appsflyer.AppsFlyerLib;
import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.R;
import com.melrera.companion.components.CustomSnackbar;
import com.melrera.companion.entity.User;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.LoaderUtils;
import com.melrera.companion.utils.NetworkUtils;
import com.melrera.companion.utils.TextCheckingUtils;
import com.melrera.companion.vo.CountryChoiceMapper;
import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class SignUpActivity
    extends AppCompatActivity
{

    Context mContext;
    ProgressDialog mProgressDialog;
    UserService userService;
    WebserviceService webserviceService;

    private final static String TAG = "SignUp";
    RelativeLayout signupLayout;
    EditText firstnameEditText;
    EditText nameEditText;
    EditText passwordEditText;
    EditText emailEditText;
    TextInputLayout tilFirstname;
    TextInputLayout tilName;
    TextInputLayout tilEmail;
    TextInputLayout tilPwd;
    ImageView genderMale;
    ImageView genderFemale;
    CircleImageView growerPicto;
    CircleImageView cropAdvisorPicto;
    CircleImageView otherPicto;
    TextView cgu;
    TextView cguLink;
    TextView cguLink2;

    /**
     * Gender holds "M", "F" or null until a choice is tapped; submit() rejects null.
     */
    String gender;
    String firstname;
    String name;
    String profession;
    String password;
    String email;
    /**
     * Set to true in submit() just before sending, and copied into the User as the opt-in value.
     */
    Boolean infosBASF;

    void init() {
        mContext = SignUpActivity.this;

        getSupportActionBar().setTitle(getString(R.string.signup_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        userService = UserService.getInstance(mContext);
        webserviceService = WebserviceService.getInstance(mContext);

        // All five pictograms start grayscale so none appears selected.
        setGrayFilter(genderMale);
        setGrayFilter(genderFemale);
        setGrayFilter(growerPicto);
        setGrayFilter(cropAdvisorPicto);
        setGrayFilter(otherPicto);

        setEditTextListeners();
    }

    void goBack() {
        finish();
    }

    @SuppressWarnings("deprecation")
    void setGender(View v) {
        // Moving focus to the layout takes it off the text fields, which lets the focus listener
        // hide the keyboard and clear resolved errors.
        signupLayout.requestFocus();

        // Any view other than gender_male counts as female.
        gender = v.getId() == R.id.gender_male ? "M" : "F";
        if (gender.equals("M")) {
            removeGrayFilter(genderMale);
            setGrayFilter(genderFemale);
        } else {
            setGrayFilter(genderMale);
            removeGrayFilter(genderFemale);
        }
    }

    @SuppressWarnings("deprecation")
    void setProfession(View v) {
        signupLayout.requestFocus();

        // An unknown view id leaves the profession and the icon filters unchanged.
        switch (v.getId()) {
            case R.id.profession_grower:
                profession = ApplicationContext.PROFESSION_GROWER;

                removeGrayFilter(growerPicto);
                setGrayFilter(cropAdvisorPicto);
                setGrayFilter(otherPicto);
                break;
            case R.id.profession_crop_advisor:
                profession = ApplicationContext.PROFESSION_CROP_ADVISOR;

                setGrayFilter(growerPicto);
                removeGrayFilter(cropAdvisorPicto);
                setGrayFilter(otherPicto);
                break;
            case R.id.profession_other:
                profession = ApplicationContext.PROFESSION_OTHER;

                setGrayFilter(growerPicto);
                setGrayFilter(cropAdvisorPicto);
                removeGrayFilter(otherPicto);
                break;
        }
    }

    void redirectToBrowser(View v) {
        // Uses the entry whose backend code equals the current country code; if none matches,
        // nothing is opened. A tap on cguLink opens the terms link and a tap on any other view
        // opens the privacy link.
        for (CountryChoiceMapper mapper : ApplicationContext.COUNTRIES_AVAILABLE) {
            if (mapper.getCountryCodeBackend().equals(ApplicationContext.COUNTRY_CODE)) {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(v.getId() == cguLink.getId() ? mapper.getCguLink() : mapper.getPrivacyLink()));
                startActivity(i);
            }
        }
    }

    /**
     * Checks run in the order gender, first name, name, profession, email, password. setError(" ")
     * marks the field in error with no visible message; the focus listener clears that mark later.
     */
    void submit() {
        if (gender == null) {
            Toast.makeText(mContext, getString(R.string.missing_gender), Toast.LENGTH_SHORT).show();
            return;
        }

        firstname = firstnameEditText.getText().toString().trim();
        if (firstname.length() == 0) {
            Toast.makeText(mContext, String.format(getString(R.string.empty_field_error_specific), getString(R.string.firstname).toLowerCase()), Toast.LENGTH_SHORT).show();
            tilFirstname.setError(" ");
            return;
        }

        name = nameEditText.getText().toString().trim();
        if (name.length() == 0) {
            Toast.makeText(mContext, String.format(getString(R.string.empty_field_error_specific), getString(R.string.name).toLowerCase()), Toast.LENGTH_SHORT).show();
            tilName.setError(" ");
            return;
        }

        if (profession == null) {
            Toast.makeText(mContext, getString(R.string.missing_profession), Toast.LENGTH_SHORT).show();
            return;
        }

        email = emailEditText.getText().toString().trim();
        if (email.length() == 0) {
            Toast.makeText(mContext, String.format(getString(R.string.empty_field_error_specific), getString(R.string.email).toLowerCase()), Toast.LENGTH_SHORT).show();
            tilEmail.setError(" ");
            return;
        } else {
            // The whole trimmed string must match Patterns.EMAIL_ADDRESS.
            if(!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                Toast.makeText(mContext, getString(R.string.incorrect_email_format_error), Toast.LENGTH_SHORT).show();
                tilEmail.setError(" ");
                return;
            }
        }

        // Length is measured after trimming, so "  abc12  " becomes "abc12" with 5 characters and
        // is rejected by the 6-character minimum.
        password = passwordEditText.getText().toString().trim();
        if (password.length() == 0) {
            Toast.makeText(mContext, String.format(getString(R.string.empty_field_error_specific), getString(R.string.password).toLowerCase()), Toast.LENGTH_SHORT).show();
            tilPwd.setError(" ");
            return;
        } else {
            if (password.length() < 6) {
                Toast.makeText(mContext, getString(R.string.min_length_password_error), Toast.LENGTH_SHORT).show();
                tilPwd.setError(" ");
                return;
            }
        }

        infosBASF = true;

        // The dialog is created on first use and reused on later submits.
        if (mProgressDialog == null)
            mProgressDialog = LoaderUtils.createProgressDialog(mContext);
        mProgressDialog.show();

        sendAccountRegistrationRequest();
    }


    void sendAccountRegistrationRequest() {
        // Without a network, no request is built and a snackbar is shown instead.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            User user = new User();
            user.setGender(gender);
            user.setFirstname(firstname);
            user.setLastname(name);
            user.setProfession(profession);
            user.setEmail(email);
            user.setCountryCode(ApplicationContext.COUNTRY_CODE);
            user.setLanguage(ApplicationContext.LANGUAGE_CODE);
            user.setNotified(true);
            user.setOptinBASF(infosBASF);

            try {
                // onSuccess calls saveUserAndGoToSignUpSuccess directly, without runOnUiThread, so
                // it runs on whatever thread the service uses for the callback.
                webserviceService.sendAccountRegistrationRequest(user, password, new WebserviceService.UserCallback() {
                    @Override
                    public void onSuccess(User user) {
                        saveUserAndGoToSignUpSuccess(user);
                    }

                    @Override
                    public void onFail(int requestCode, Boolean canceled) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null)
                                    mProgressDialog.dismiss();
                                Toast.makeText(mContext, getString(R.string.signup_email_error), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            } catch (NetworkException e) {
                // A NetworkException raised by the call itself gets a different message from a
                // failure reported through onFail.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();
                        Toast.makeText(mContext, getString(R.string.signup_ws_error), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    // Requires the view with id root to be a CoordinatorLayout, or the cast
                    // throws.
                    CustomSnackbar.make((CoordinatorLayout) findViewById(R.id.root), getString(R.string.signup_no_network)).show();
                }
            });
        }
    }

    void saveUserAndGoToSignUpSuccess(User user) {
        // An empty map, so the event is recorded with no values.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().trackEvent(
                mContext,
                EventAnalytics.APPSFLYEREVENT_CREATEACCOUNT,
                eventValue);
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        Intent intentSignUpSuccess = new Intent(mContext, SignUpSuccessActivity_.class);
        // If the success screen is already in the task, the activities above it are cleared and
        // that instance receives the intent instead of a new one.
        intentSignUpSuccess.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentSignUpSuccess.putExtra("user", user);
        intentSignUpSuccess.putExtra("password", password);

        startActivity(intentSignUpSuccess);
        // Finishing removes the form, so going back from the success screen does not return to it.
        finish();
    }

    @SuppressWarnings("deprecation")
    protected void setGrayFilter(ImageView img) {
        ColorMatrix matrix = new ColorMatrix();
        // A saturation of 0 turns the image grayscale.
        matrix.setSaturation(0);
        img.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    @SuppressWarnings("deprecation")
    protected void removeGrayFilter(ImageView img) {
        // A null filter restores the original colours, marking this icon as selected.
        img.setColorFilter(null);
    }

    protected void setEditTextListeners() {
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyboard is hidden only when none of the four fields has focus, so moving
                // between fields keeps it open.
                if (!nameEditText.hasFocus() && !firstnameEditText.hasFocus() && !emailEditText.hasFocus() && !passwordEditText.hasFocus()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                // An error is cleared only when its field loses focus, holds non-blank text and
                // currently shows an error; a view has one id, so at most one branch applies.
                if (!hasFocus && v.getId() == R.id.name && nameEditText.getText().toString().trim().length() > 0 && !TextUtils.isEmpty(tilName.getError()))
                    tilName.setError(null);
                else if (!hasFocus && v.getId() == R.id.firstname && firstnameEditText.getText().toString().trim().length() > 0 && !TextUtils.isEmpty((tilFirstname.getError())))
                    tilFirstname.setError(null);
                else if (!hasFocus && v.getId() == R.id.email && emailEditText.getText().toString().trim().length() > 0 && !TextUtils.isEmpty((tilEmail.getError())))
                    tilEmail.setError(null);
                else if (!hasFocus && v.getId() == R.id.password && passwordEditText.getText().toString().trim().length() > 0 && !TextUtils.isEmpty((tilPwd.getError())))
                    tilPwd.setError(null);
            }
        };

        addMandatoryStar(tilName, getString(R.string.name));
        nameEditText.setOnFocusChangeListener(focusListener);
        TextCheckingUtils.setTextWatcherForEditText(nameEditText);
        addMandatoryStar(tilFirstname, getString(R.string.firstname));
        firstnameEditText.setOnFocusChangeListener(focusListener);
        TextCheckingUtils.setTextWatcherForEditText(firstnameEditText);
        addMandatoryStar(tilEmail, getString(R.string.email));
        emailEditText.setOnFocusChangeListener(focusListener);
        TextCheckingUtils.setTextWatcherForEditText(emailEditText);
        addMandatoryStar(tilPwd, getString(R.string.password_signup));
        passwordEditText.setOnFocusChangeListener(focusListener);
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Clearing focus on Done triggers the focus listener; returning false keeps the
                // default editor action handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    passwordEditText.clearFocus();
                }
                return false;
            }
        });
        TextCheckingUtils.setTextWatcherForEditText(passwordEditText);
    }

    protected void addMandatoryStar(TextInputLayout til, String text) {
        // For "Name" the hint becomes "Name *", and the span covers index 5 to 6, so only the star
        // is drawn in red_error.
        text += " *";
        Spannable round = new SpannableString(text);
        round.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_error)), text.indexOf("*"), text.indexOf("*") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        til.setHint(round);
    }
}
