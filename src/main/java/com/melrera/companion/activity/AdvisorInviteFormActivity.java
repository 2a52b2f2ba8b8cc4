/*
 * Collects a grower's email, names, gender and mobile number, checks them in a fixed order, and
 * sends them as a new User invited into the network held in the network field.
 * AdvisorInviteFormActivity_ assigns the views and the network before init() runs. submit
 * validates the form, shows the shared progress dialog and calls sendInvitationRequest. That
 * method's webservice callback picks the next screen from the response status. Because
 * sendInvitationRequest can run off the main thread, its dialog and message updates are posted
 * with runOnUiThread.
 */
package com.melrera.companion.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.R;
import com.melrera.companion.components.CustomSnackbar;
import com.melrera.companion.dto.ModelList;
import com.melrera.companion.dto.NetworkDTO;
import com.melrera.companion.entity.User;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.LoaderUtils;
import com.melrera.companion.utils.NetworkUtils;
import com.melrera.companion.utils.TextCheckingUtils;
import com.google.android.material.textfield.TextInputLayout;

public class AdvisorInviteFormActivity extends AppCompatActivity {

    private static final String TAG = "AdvisorInviteFarmerForm";

    Context mContext;
    ProgressDialog mProgressDialog;

    /**
     * Opt-in flag sent with the new user; submit sets it to true before every request.
     */
    Boolean infosBASF;

    /**
     * Trimmed form values copied in submit and read later by sendInvitationRequest and its
     * callback, so they hold what the last submit saw.
     */
    String firstname, name, email, phone;
    /**
     * Null until a gender icon is tapped, then "M" or "F"; submit stops while it is still null.
     */
    String gender;
    String profession;

    UserService userService;
    WebserviceService webserviceService;

    /**
     * Target network read from the starting intent; sendInvitationRequest calls network.getId(),
     * so this screen needs that extra.
     */
    public NetworkDTO network;

    RelativeLayout inviteLayout;

    ImageView genderMale;
    ImageView genderFemale;

    TextInputLayout tilName;
    EditText nameEditText;
    TextInputLayout tilFirstname;
    EditText firstnameEditText;
    TextInputLayout tilEmail;
    EditText emailEditText;
    EditText phoneEditText;

    /**
     * Needs the support action bar and the views already bound. Both gender icons start grayed, so
     * neither looks chosen until setGender runs.
     */
    void init(){
        mContext = this;

        // Toolbar
        getSupportActionBar().setTitle(getString(R.string.invite_farmers_form_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);

        userService = UserService.getInstance(mContext);
        webserviceService = WebserviceService.getInstance(mContext);

        setGrayFilter(genderMale);
        setGrayFilter(genderFemale);

        TextView stepNumber = (TextView) findViewById(R.id.step_number);
        stepNumber.setText(String.format(getResources().getString(R.string.step_number), "1"));

        setEditTextListeners();
    }

    void goBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, and the
        // success paths finish while it may still be up.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    void setGender(final View pButton) {
        // Pulls focus to the layout so a text field can lose focus and the shared focus listener
        // can hide the keyboard and clear errors.
        inviteLayout.requestFocus();

        // Any view other than the male icon counts as female; for example, tapping gender_female
        // sets "F", colors that icon and grays the male one.
        gender = (pButton.getId() == R.id.gender_male ? "M" : "F");
        if (gender.equals("M")) {
            removeGrayFilter(genderMale);
            setGrayFilter(genderFemale);
        } else {
            setGrayFilter(genderMale);
            removeGrayFilter(genderFemale);
        }
    }

    void submit() {
        // Checks stop at the first failure in this order: email (empty, then format), first name,
        // last name, gender, phone; only one message is shown per tap.
        email = emailEditText.getText().toString().trim();
        if (email.length() == 0) {
            Toast.makeText(mContext, String.format(getString(R.string.empty_field_error_specific), getString(R.string.invited_farmer_email).toLowerCase()), Toast.LENGTH_SHORT).show();
            // A single space puts the field in its error state with no visible text, and because
            // it is not empty, the focus listener's TextUtils.isEmpty check later finds an error
            // to clear.
            tilEmail.setError(" ");
            return;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(mContext, getString(R.string.incorrect_email_format_error), Toast.LENGTH_SHORT).show();
            tilEmail.setError(" ");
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

        if (gender == null) {
            Toast.makeText(mContext, getString(R.string.missing_user_gender), Toast.LENGTH_SHORT).show();
            return;
        }

        // Profession is not read from any field; it is always the grower constant.
        profession = ApplicationContext.PROFESSION_GROWER;

        phone = phoneEditText.getText().toString().trim();
        if (!TextCheckingUtils.isCorrectMobilePhoneNumber(phone)) {
            Toast.makeText(mContext, getString(R.string.phone_number_format_error), Toast.LENGTH_SHORT).show();
            return;
        }

        infosBASF = true;

        // The dialog is created once and reused on later submits. The failure paths dismiss
        // it; the success paths finish the activity, and onDestroy dismisses it.
        if (mProgressDialog == null) {
            mProgressDialog = LoaderUtils.createProgressDialog(mContext);
        }
        mProgressDialog.show();

        sendInvitationRequest();
    }

    void sendInvitationRequest() {
        // Without a connection nothing is sent: the dialog is dismissed and a snackbar is shown on
        // the root view, which must be a CoordinatorLayout for the cast to work.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            // Country and language come from the app-wide constants, and the invitee is always
            // marked as notified.
            User newUser = new User();
            newUser.setGender(gender);
            newUser.setFirstname(firstname);
            newUser.setLastname(name);
            newUser.setProfession(profession);
            newUser.setEmail(email);
            newUser.setCountryCode(ApplicationContext.COUNTRY_CODE);
            newUser.setLanguage(ApplicationContext.LANGUAGE_CODE);
            newUser.setNotified(true);
            newUser.setOptinBASF(infosBASF);
            newUser.setPhoneNumber(phone);

            try {
                webserviceService.inviteUserToNetwork(ApplicationContext.USER_CONNECTED_ID, network.getId(), newUser, new WebserviceService.CustomCallback<ModelList<String>>() {
                    @Override
                    public void onSuccess(ModelList<String> pModelList) {
                        Bundle params = new Bundle();
                        // The submit event is logged for every reply that reaches onSuccess,
                        // before the status is looked at.
                        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.ADVISOR_INVITATION_FORM_SUBMIT, params);

                        // A 201 with at least one data item opens the SMS screen with the first
                        // item as the message text, plus the network and phone. A 201 with no data
                        // shows the error and closes. A 200 or 409 opens the result screen with
                        // the status as resultCode. Any other status closes the form with no
                        // message.
                        switch (pModelList.getStatus()) {
                            case 200:
                            case 409:
                            case 201:
                                if (pModelList.getStatus() == 201) {
                                    if (pModelList.getData() != null && !pModelList.getData().isEmpty()) {
                                        Intent inviteFormSmsIntent = new Intent(mContext, AdvisorInviteFormSmsActivity_.class);
                                        inviteFormSmsIntent.putExtra("network", network);
                                        inviteFormSmsIntent.putExtra("smsContent", pModelList.getData().get(0));
                                        inviteFormSmsIntent.putExtra("phone", phone);
                                        startActivity(inviteFormSmsIntent);
                                        finish();
                                    } else {
                                        // The dismissal and toast are posted to the main thread,
                                        // and the form then closes without waiting for them.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mProgressDialog != null) {
                                                    mProgressDialog.dismiss();
                                                }
                                                Toast.makeText(mContext, getString(R.string.invite_farmer_error), Toast.LENGTH_LONG).show();
                                            }
                                        });

                                        finish();
                                    }
                                } else {
                                    Intent resultIntent = new Intent(mContext, AdvisorInviteFormResultActivity_.class);
                                    resultIntent.putExtra("network", network);
                                    resultIntent.putExtra("resultCode", pModelList.getStatus());
                                    startActivity(resultIntent);
                                    finish();
                                }
                                break;

                            default:
                                finish();
                        }
                    }

                    // On failure the form stays open with its values, so the user can tap submit
                    // again and the same dialog is shown once more.
                    @Override
                    public void onFail(int error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                Toast.makeText(mContext, getString(R.string.invite_farmer_error), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });

            } catch (NetworkException e) {
                // A NetworkException raised while starting the call gets a different message from
                // a failed reply.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        Toast.makeText(mContext, getString(R.string.signup_ws_error), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    CustomSnackbar.make((CoordinatorLayout) findViewById(R.id.root), getString(R.string.signup_no_network)).show();
                }
            });
        }
    }

    protected void setGrayFilter(ImageView icon) {
        // Saturation 0 draws the icon in grayscale, which marks the gender that is not chosen.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        icon.setColorFilter(filter);
    }

    protected void removeGrayFilter(ImageView icon) {
        // A null filter brings back the icon's own colors.
        icon.setColorFilter(null);
    }

    protected void setEditTextListeners() {
        // Hide keyboard when none of the fields has focus, and clear a filled field's error when it loses focus
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!nameEditText.hasFocus() && !firstnameEditText.hasFocus() && !emailEditText.hasFocus()) {
                    final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                // An error is cleared only when its field loses focus with non-blank text; an
                // empty field keeps the mark set by submit.
                if (!hasFocus && v.getId() == R.id.name && nameEditText.getText().toString().trim().length() > 0 && !TextUtils.isEmpty(tilName.getError())) {
                    tilName.setError(null);
                } else if (!hasFocus && v.getId() == R.id.firstname && firstnameEditText.getText().toString().trim().length() > 0 && !TextUtils.isEmpty(tilFirstname.getError())) {
                    tilFirstname.setError(null);
                } else if (!hasFocus && v.getId() == R.id.email && emailEditText.getText().toString().trim().length() > 0 && !TextUtils.isEmpty(tilEmail.getError())) {
                    tilEmail.setError(null);
                }
            }
        };

        addMandatoryStar(tilName, getString(R.string.name));
        // One listener is shared by the three fields; the view passed in tells which one changed
        // focus.
        nameEditText.setOnFocusChangeListener(focusListener);
        TextCheckingUtils.setTextWatcherForEditText(nameEditText);

        addMandatoryStar(tilFirstname, getString(R.string.firstname));
        firstnameEditText.setOnFocusChangeListener(focusListener);
        TextCheckingUtils.setTextWatcherForEditText(firstnameEditText);

        addMandatoryStar(tilEmail, getString(R.string.invited_farmer_email));
        emailEditText.setOnFocusChangeListener(focusListener);
        TextCheckingUtils.setTextWatcherForEditText(emailEditText);
    }

    protected void addMandatoryStar(TextInputLayout pTilLayout, String pHint) {
        // For example, "Name" becomes "Name *" and the span covers index 5 to 6, so only the star
        // turns red; if the hint itself held a star, indexOf would color that first one instead.
        String hintWithStar = pHint + " *";

        Spannable wordtoSpan = new SpannableString(hintWithStar);
        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_error)), hintWithStar.indexOf("*"), hintWithStar.indexOf("*") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        pTilLayout.setHint(wordtoSpan);
    }
}
