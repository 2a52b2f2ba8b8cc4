/*
 * Form step of profile completion. It shows the user's first name, last name and phone number
 * taken from the host activity, a switch for phone visibility, and a welcome message with the
 * advisor and network names in bold. init writes into the view fields, so it must run after they
 * are bound, and the host must be a ProfileFinalCompleteActivity because both init and isDataValid
 * cast to it. isDataValid checks the fields in order and reports only the first failure, while
 * updateUserWithFilledValues copies the trimmed values and the switch state onto a User.
 */
package com.melrera.companion.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.melrera.companion.R;
import com.melrera.companion.activity.ProfileFinalCompleteActivity;
import com.melrera.companion.dto.UserDTO;
import com.melrera.companion.entity.User;
import com.melrera.companion.utils.TextCheckingUtils;
import com.google.android.material.textfield.TextInputLayout;

public class ProfileCompleteConfirmDataFragment extends Fragment {

    private static final String TAG = ProfileCompleteConfirmDataFragment.class.getSimpleName();

    /**
     * Host activity, set in init and reused by isDataValid for toasts, focus and system services;
     * it is null until init runs.
     */
    Context mContext;

    EditText firstnameEditText, lastnameEditText, phoneNumberEditText;

    SwitchCompat phoneVisibilityToggle;

    TextView welcomeMessageTextView;

    TextInputLayout tilName, tilFirstname, tilPhone;

    ScrollView scrollViewConfirmData;

    void init() {
        mContext = getActivity();

        // Throws ClassCastException if the fragment is hosted by any other activity type.
        ProfileFinalCompleteActivity parent = (ProfileFinalCompleteActivity) mContext;

        // The DTO only supplies the initial field values; edits reach a User only through
        // updateUserWithFilledValues.
        UserDTO user = parent.getUser_2();

        firstnameEditText.setText(user.getFirstname());
        lastnameEditText.setText(user.getLastname());
        phoneNumberEditText.setText(user.getPhoneNumber());

        /**
         * Phone publication is off by default
         */
        phoneVisibilityToggle.setChecked(false);

        /**
         * Welcome message naming the advisor and the network
         */
        String welcomeMessage = String.format(getString(R.string.invitation_welcome_message), parent.getAdvisorName(), parent.getNetwork().getName());
        // SpannableString wraps the formatted text so that style ranges can be attached to it by
        // character index.
        Spannable spannable = new SpannableString(welcomeMessage);

        /**
         * Add a Bold Effect to both the advisor name and the network name
         */
        spannable.setSpan(
                new StyleSpan(Typeface.BOLD),
                welcomeMessage.indexOf(parent.getAdvisorName()),
                welcomeMessage.indexOf(parent.getAdvisorName()) + parent.getAdvisorName().length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // indexOf returns the first occurrence, so for a name of length 7 first found at index 20
        // the span covers 20 up to, but not including, 27; the exclusive flags keep text inserted
        // at either edge from turning bold.
        spannable.setSpan(
                new StyleSpan(Typeface.BOLD),
                welcomeMessage.indexOf(parent.getNetwork().getName()),
                welcomeMessage.indexOf(parent.getNetwork().getName()) + parent.getNetwork().getName().length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        welcomeMessageTextView.setText(spannable);
    }

    public boolean isDataValid() {
        boolean isDataValid;
        // A format string with one slot, which receives the lowercased label of the failing field.
        String error = getString(R.string.empty_field_error_specific);
        // Errors from an earlier check are cleared first, so only the field failing this time is
        // marked.
        tilFirstname.setError(null);
        tilName.setError(null);
        tilPhone.setError(null);
        // Trimming makes a field of only spaces count as empty. Checks stop at the first failure:
        // an empty first name gives one toast and one marked field, and the last name and phone
        // are not examined.
        if (firstnameEditText.getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, String.format(error, getString(R.string.firstname).toLowerCase()), Toast.LENGTH_SHORT).show();
            // A single-space error puts the field into its error state, while the readable message
            // goes in the toast.
            tilFirstname.setError(" ");
            isDataValid = false;
        }  else if (lastnameEditText.getText().toString().trim().length() == 0) {
            Toast.makeText(mContext, String.format(error, getString(R.string.name).toLowerCase()), Toast.LENGTH_SHORT).show();
            tilName.setError(" ");
            isDataValid = false;
        } else if (!TextCheckingUtils.isCorrectMobilePhoneNumber(phoneNumberEditText.getText().toString().trim())) {
            Toast.makeText(mContext, getString(R.string.phone_number_format_error), Toast.LENGTH_SHORT).show();
            tilPhone.setError(" ");
            isDataValid = false;
        } else {
            ProfileFinalCompleteActivity parent = (ProfileFinalCompleteActivity) mContext;
            // The keyboard is hidden only on success, and only when some view holds focus.
            View view = parent.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) parent.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(parent.getCurrentFocus().getWindowToken(), 0);
            }

            isDataValid = true;
        }
        return isDataValid;
    }

    public void updateUserWithFilledValues(User user) {
        // Values are trimmed the same way isDataValid checks them, so what passed the check is
        // what gets stored; this method does no validation of its own.
        user.setFirstname(firstnameEditText.getText().toString().trim());
        user.setLastname(lastnameEditText.getText().toString().trim());
        user.setPhoneNumber(phoneNumberEditText.getText().toString().trim());
        user.setPhoneVisible(phoneVisibilityToggle.isChecked());
    }

}
