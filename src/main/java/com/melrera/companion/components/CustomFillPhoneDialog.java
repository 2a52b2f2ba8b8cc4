/*
 * Dialog that lets the connected user edit their phone number and whether it is visible, then
 * pushes the changes to the web service. init loads the user by
 * ApplicationContext.USER_CONNECTED_ID, fills the field and switch, and installs listeners that
 * clear the format error and hide the keyboard. savePhoneNumber validates the text, counts changes
 * to the number and to visibility, and then either calls updateUserProfile or just dismisses.
 * updateUserProfile sends the user to the server, and on success stores the returned user locally
 * and dismisses. init expects popup, tilPhone, phone and phoneVisibilityToggle to be bound before
 * it runs.
 */
package com.melrera.companion.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.R;
import com.melrera.companion.activity.ActivityDetailFillPhoneNumber;
import com.melrera.companion.entity.User;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.NetworkUtils;
import com.melrera.companion.utils.TextCheckingUtils;
import com.google.android.material.textfield.TextInputLayout;

public class CustomFillPhoneDialog extends DialogFragment {

    Context mContext;
    WebserviceService webserviceService;
    UserService userService;
    User user;
    /**
     * Visibility as loaded in init. savePhoneNumber compares against it to detect a visibility
     * change.
     */
    boolean isPhoneVisible;
    /**
     * Set once the switch is flipped. After that, savePhoneNumber no longer forces visibility to
     * true.
     */
    boolean hasBeenManuallyEdited = false;

    RelativeLayout popup;
    TextInputLayout tilPhone;
    EditText phone;
    SwitchCompat phoneVisibilityToggle;
    Button validateBtn;

    @Override
    public void show(FragmentManager manager, String tag) {
        // super.show can throw IllegalStateException, for example after the activity has saved its
        // state. The exception is logged and the dialog is simply not shown.
        try{ super.show(manager, tag); } catch (IllegalStateException e) { Log.e("DIALFRAG", "Exception : "+e);}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame and the full-screen platform theme. Together with the transparent window
        // background set in init, this lets the layout draw its own popup.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
    }

    void init(){
        mContext = this.getActivity();
        webserviceService = WebserviceService.getInstance(mContext);
        userService = UserService.getInstance(mContext);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.user = userService.getById(ApplicationContext.USER_CONNECTED_ID);
        if(this.user != null){
            phone.setText(this.user.getPhoneNumber());
            // A null visibility flag is set to false and persisted, so the booleanValue calls in
            // init and savePhoneNumber never meet null.
            if(this.user.isPhoneVisible() == null){
                this.user.setPhoneVisible(false);
                this.userService.saveOrUpdate(this.user);
            }
            this.isPhoneVisible = this.user.isPhoneVisible().booleanValue();
            phoneVisibilityToggle.setChecked(true);
            phoneVisibilityToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The listener is attached after setChecked, so that programmatic check does
                    // not count as a manual edit.
                    hasBeenManuallyEdited = true;
                    user.setPhoneVisible(phoneVisibilityToggle.isChecked());
                }
            });
        }

        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Hides the keyboard on any focus change that leaves the phone field without
                // focus.
                if(!phone.hasFocus()){
                    InputMethodManager imm =  (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // On leaving the phone field, the error is cleared only if the trimmed text is now
                // a valid mobile number and an error is currently shown.
                if (!hasFocus && view.getId() == R.id.phone
                        && TextCheckingUtils.isCorrectMobilePhoneNumber(phone.getText().toString().trim())
                        &&!TextUtils.isEmpty(tilPhone.getError())){
                    tilPhone.setError(null);
                }
            }
        };
        this.phone.setOnFocusChangeListener(focusListener);
        TextCheckingUtils.setTextWatcherForEditText(this.phone);
        this.phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit removes a displayed format error at once.
                if(tilPhone.getError() != null){
                    tilPhone.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // Focuses the field and asks for the keyboard, so the user can type right away.
        this.phone.requestFocus();
        /** Animation d'apparition du clavier à l'écran */
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(this.phone.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
    }

    void savePhoneNumber(){

        /** Checking if it is a correct phone number or if we have an empty string */
        if(this.phone.getText().toString().trim().length() > 0
                && !TextCheckingUtils.isCorrectMobilePhoneNumber(this.phone.getText().toString().trim())){
            this.tilPhone.setError(getString(R.string.phone_number_format_error));
            return;
        }

        int updateCount = 0;
        String existingPhoneNumber = this.user.getPhoneNumber();

        String phoneTxt = this.phone.getText().toString().trim();

        // The number counts as changed when an existing number differs from new text that is empty
        // or valid, or when there was no number and the new text is valid. For example, no stored
        // number and empty text gives no change.
        if ((existingPhoneNumber != null && (phoneTxt.length() == 0 || TextCheckingUtils.isCorrectMobilePhoneNumber(phoneTxt)) && !phoneTxt.equals(existingPhoneNumber))
                || (existingPhoneNumber == null && TextCheckingUtils.isCorrectMobilePhoneNumber(phoneTxt))) {
            user.setPhoneNumber(phoneTxt.length() > 0 ? phoneTxt : "");
            updateCount++;
        }

        // If the number changed, or visibility was off, a non-empty number is made visible, unless
        // the user touched the switch.
        if((updateCount == 1 || !isPhoneVisible) && phoneTxt.length() > 0 && !hasBeenManuallyEdited){
            user.setPhoneVisible(true);
        }

        // A visibility change counts as a further update. Comparing with the load-time value
        // catches both a switch flip and the forced true above.
        if(isPhoneVisible != user.isPhoneVisible().booleanValue()){
            updateCount++;
        }

        // With neither the number nor visibility changed, the count stays 0 and the dialog just
        // closes. Otherwise the server is updated, and the dialog closes only on success.
        if(updateCount > 0){
            this.updateUserProfile();
        }else{
            dismiss();
        }
    }

    void updateUserProfile(){
        // With no network nothing is sent, and the dialog stays open.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                this.webserviceService.updateUser(this.user, new WebserviceService.UserCallback() {
                    @Override
                    public void onSuccess(User user) {
                        userService.saveOrUpdate(user);
                        dismiss();
                    }
                    @Override
                    public void onFail(int code, Boolean isConnected) {
                        // 401 and 403 log the user out, with the call posted to the UI thread.
                        // Other failure codes are ignored and leave the dialog open.
                        if (code == 401 || code == 403) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NetworkUtils.unauthorizedUserLogout(mContext, code);
                                }
                            });
                        }
                    }
                });
            } catch (NetworkException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void dismiss() {
        // Moves focus to the popup before closing, then makes the host activity go back before
        // dismissing the dialog itself.
        this.popup.requestFocus();
        ((ActivityDetailFillPhoneNumber) this.getActivity()).onBackPressed();
        super.dismiss();
    }
}
