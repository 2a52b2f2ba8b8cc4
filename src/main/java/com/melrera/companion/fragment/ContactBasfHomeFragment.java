/*
 * Shows a contact screen with a country phone number and a feedback form, and sends the form to a
 * web service. init runs once the views are bound: it sets up the services, the picture, the
 * displayed number from the country record, and the focus listeners. onResume then picks which
 * contact field to show, depending on whether a user is signed in. Tapping the number card opens
 * the dialer; the send button validates the fields in onClickSendFeedback and hands them to
 * sendFeedback, which runs off the UI thread and posts its results back to it. The context and
 * services are fields set in init and used by every later call, so init must run first.
 */
package com.melrera.companion.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.components.CustomSnackbar;
import com.melrera.companion.entity.Country;
import com.melrera.companion.entity.User;
import com.melrera.companion.exception.NetworkException;
import com.melrera.companion.service.CountryService;
import com.melrera.companion.service.UserService;
import com.melrera.companion.service.WebserviceService;
import com.melrera.companion.utils.NetworkUtils;
import com.melrera.companion.utils.TextCheckingUtils;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.Date;
import java.util.List;

@EFragment(R.layout.fragment_basf_contact)
public class ContactBasfHomeFragment extends Fragment {

    /**
     * Set in init to the host activity; the web service callbacks cast it to Activity to reach the
     * UI thread.
     */
    Context mContext;
    private CountryService countryService;
    private WebserviceService webserviceService;
    private UserService userService;
    /**
     * Country record looked up in init by ApplicationContext.COUNTRY_CODE; the send path looks the
     * country up again rather than reading this field.
     */
    Country country;

    @Pref
    FarmerPreferences_ farmerPreferences;

    @ViewById
    ImageView nationalPicture;
    @ViewById
    TextView nationalNumber;
    @ViewById
    EditText sendMessageEmail;
    @ViewById
    EditText sendMessagePhone;
    /**
     * Bound by an explicit id because the field name differs from the layout id.
     */
    @ViewById(R.id.send_message_textarea)
    EditText sendMessageContent;

    @AfterViews
    void init() {
        // Services are fetched here rather than at construction because they need a context, which
        // exists only once the fragment is attached.
        mContext = getActivity();
        countryService = CountryService.getInstance(mContext);
        webserviceService = WebserviceService.getInstance(mContext);
        userService = UserService.getInstance(mContext);
        // Loads the bundled asset image; fit scales it to the view's measured size.
        Picasso.get().load("file:///android_asset/modules/img_contact.jpg").fit().into(nationalPicture);
        country = countryService.findByCode(ApplicationContext.COUNTRY_CODE);
        // The phone string is split on " ; " and the second entry is shown without its last
        // character; for example, "A ; B." splits into "A" and "B." and the card shows "B". A
        // string with fewer than two entries makes the index 1 access throw.
        String phonesNumber = country.getCountryPhones().trim();
        String[] nationalPhones = phonesNumber.split(" ; ");
        nationalNumber.setText(nationalPhones[1].substring(0, nationalPhones[1].length() - 1));

        // Firebase analytics
        Bundle bundle = new Bundle();
        // Logs the screen-open event with an empty bundle.
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.CONTACT_BASF_SCREEN_INIT, bundle);

        // Attached here because the listeners need the bound views.
        setEditTextListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A signed-in user is identified by the email in their stored record, so only the phone
        // field is shown, prefilled when the record has a number; a guest must type an email and
        // never sees the phone field.
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            sendMessageEmail.setVisibility(View.GONE);
            sendMessagePhone.setVisibility(View.VISIBLE);
            User johnSnow = userService.getById(ApplicationContext.USER_CONNECTED_ID);
            if (johnSnow != null && johnSnow.getPhoneNumber() != null) {
                sendMessagePhone.setText(johnSnow.getPhoneNumber());
            }
        } else {
            sendMessageEmail.setVisibility(View.VISIBLE);
            sendMessagePhone.setVisibility(View.GONE);
        }
    }

    @Click(R.id.national_number_card)
    void callNationalNumber() {
        // Firebase analytics
        Bundle bundle = new Bundle();
        ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.CALL_NATIONAL_NUMBER, bundle);

        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // Checks that some activity can handle a plain dial intent before building the tel: intent
        // from the displayed number; if none can, a toast is shown instead, since starting an
        // unresolvable intent throws.
        List<ResolveInfo> resolveInfo = mContext.getPackageManager().queryIntentActivities(callIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo.size() > 0) {
            callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", nationalNumber.getText().toString(), null));
            startActivity(callIntent);
        } else {
            Toast.makeText(mContext, R.string.dial_intent_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reached through the subclass override, which runs this on a background thread, so every UI
     * change is posted back with runOnUiThread. With a network, success clears all three fields,
     * and failure shows a toast without the code; a NetworkException is only printed. Without a
     * network, a snackbar is shown in the layoutContact view.
     */
    @Background
    public void sendFeedback(String email, String phone, String message, Double latitude, Double longitude, String device, Date lastUpdate) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            try {
                webserviceService.sendFeedback(email, phone, message, latitude, longitude, device, lastUpdate, new WebserviceService.CustomCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The screen may have been left while the message was sent.
                                if (!isAdded()) return;
                                sendMessageEmail.setText("");
                                sendMessagePhone.setText("");
                                sendMessageContent.setText("");
                                Toast.makeText(mContext, getString(R.string.user_feedback_send_success), Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onFail(int code) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The screen may have been left while the message was sent.
                                if (!isAdded()) return;
                                Toast.makeText(mContext, getString(R.string.user_feedback_send_error), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            } catch (NetworkException e) {
                e.printStackTrace();
            }
        } else {
            // This branch reaches the UI thread through getActivity, whereas the callbacks above
            // use mContext.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup parentView = (ViewGroup) getActivity().findViewById(R.id.layoutContact);
                    CustomSnackbar.make(parentView, getString(R.string.user_feedback_no_network)).show();
                }
            });
        }
    }

    @Click(R.id.send_message_button)
    public void onClickSendFeedback() {
        // Clears focus and hides the keyboard before any validation toast is shown.
        hideKeyboard();
        String email = sendMessageEmail.getText().toString().trim();
        String phone = null;
        // When signed in, the typed email is replaced by the one in the user's stored record.
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            User johnSnow = userService.getById(ApplicationContext.USER_CONNECTED_ID);
            email = johnSnow.getEmail();
        } else {
            // Emptiness is checked before format, so a blank field gets its own message.
            if (email.isEmpty()) {
                Toast.makeText(mContext, getString(R.string.empty_field_error), Toast.LENGTH_LONG).show();
                return;
            } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                Toast.makeText(mContext, getString(R.string.incorrect_email_format_error), Toast.LENGTH_LONG).show();
                return;
            }
        }
        phone = sendMessagePhone.getText().toString().trim();
        // The phone is required and format-checked only when signed in; for a guest it is forced
        // to null even if the hidden field still holds text.
        if (ApplicationContext.USER_CONNECTED_ID != null) {
            if (phone.isEmpty()) {
                Toast.makeText(mContext, getString(R.string.empty_field_error), Toast.LENGTH_LONG).show();
                return;
            } else if (!TextCheckingUtils.isCorrectMobilePhoneNumber(phone)) {
                Toast.makeText(mContext, getString(R.string.phone_number_format_error), Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            phone = null;
        }
        // Newlines become <br/> so line breaks survive as markup; for example, "a\nb" is sent as
        // "a<br/>b". The emptiness check runs on the replaced text.
        String message = sendMessageContent.getText().toString().replaceAll("\\n", "<br/>");
        if (message.isEmpty()) {
            Toast.makeText(mContext, getString(R.string.empty_field_error), Toast.LENGTH_LONG).show();
            return;
        }

        // Tags the sender with the app's version code; for example, version code 42 gives
        // "android_42". If the package lookup fails, the tag stays "android_".
        String device = "android_";
        try {
            device += mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {}

        // Last update time
        Country connectedCountry = countryService.findByCode(ApplicationContext.COUNTRY_CODE);
        Date lastUpdate = connectedCountry.getLastUpdate();

        // Returns at once, because sendFeedback runs on a background thread.
        sendFeedback(email, phone, message, userService.getUserLatitude(), userService.getUserLongitude(), device, lastUpdate);
    }

    /**
     * One focus listener is shared by the email and message fields: when either loses focus and
     * neither holds focus, the keyboard is hidden using the window token of the view that changed.
     * The phone field gets neither this listener nor a text watcher.
     */
    protected void setEditTextListeners() {

        // Listen to email field
        TextView.OnFocusChangeListener onFocusChangeListener = new TextView.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The views are nulled when the view is destroyed, so a late focus event does
                // nothing.
                if (sendMessageEmail != null && sendMessagePhone != null && sendMessageContent != null) {
                    if (!sendMessageEmail.hasFocus() && !sendMessageContent.hasFocus()) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        };
        sendMessageEmail.setOnFocusChangeListener(onFocusChangeListener);
        TextCheckingUtils.setTextWatcherForEditText(sendMessageEmail);

        // Listen to message field
        sendMessageContent.setOnFocusChangeListener(onFocusChangeListener);
        TextCheckingUtils.setTextWatcherForEditText(sendMessageContent);
    }

    /**
     * Clearing focus on both fields also fires the shared focus listener. Any exception, such as
     * unbound views, is ignored.
     */
    void hideKeyboard() {
        try {
            sendMessageEmail.clearFocus();
            sendMessageContent.clearFocus();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(sendMessageEmail.getWindowToken(), 0);
        } catch (Exception ex) {}
    }
}
