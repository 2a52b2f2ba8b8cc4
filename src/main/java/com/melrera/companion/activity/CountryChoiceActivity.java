/*
 * Lets a first-run user pick a country from a number-picker wheel, preselecting the one that
 * matches the device locale. Each scroll updates the selected country, its flag and the app
 * language, and redraws the welcome text in that language. The next button, only with a network
 * connection, saves the country and language codes to ApplicationContext and preferences, logs an
 * analytics event and opens the main screen. The view and preference fields are filled by a
 * subclass before init() runs.
 */
package com.melrera.companion.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.EventAnalytics;
import com.melrera.companion.FarmerPreferences_;
import com.melrera.companion.R;
import com.melrera.companion.components.CustomNumberPicker;
import com.melrera.companion.utils.LocaleUtils;
import com.melrera.companion.utils.NetworkUtils;
import com.melrera.companion.vo.CountryChoiceMapper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;

public class CountryChoiceActivity extends AppCompatActivity {
    FarmerPreferences_ farmerPreferences;
    TextView welcomeMessage;
    CustomNumberPicker listViewCountries;
    CircleImageView countryFlag;
    /**
     * Always an element of ApplicationContext.COUNTRIES_AVAILABLE, so setCountryFlag can compare
     * by reference.
     */
    CountryChoiceMapper selectedCountry;
    private Context mContext;

    void init() {
        mContext = this;
        listViewCountries.setMinValue(0);
        // The picker value doubles as the array index: with three countries it ranges 0 to 2 and
        // value 2 maps to COUNTRIES_AVAILABLE[2].
        listViewCountries.setMaxValue(ApplicationContext.COUNTRIES_AVAILABLE.length - 1);
        // 0 is LinearLayout's SHOW_DIVIDER_NONE, so no dividers are drawn between wheel entries.
        listViewCountries.setShowDividers(0);
        String[] countryNames = new String[ApplicationContext.COUNTRIES_AVAILABLE.length];
        for (int i = 0; i < ApplicationContext.COUNTRIES_AVAILABLE.length; i++) {
            countryNames[i] = ApplicationContext.COUNTRIES_AVAILABLE[i].getCountryName();
        }
        listViewCountries.setDisplayedValues(countryNames);
        // Preselect the country matching the device locale, if available
        String countryCode = getResources().getConfiguration().locale.getCountry();
        // Element 0 is the default when no code matches the locale, which needs a non-empty array;
        // in that case the flag is not set here.
        selectedCountry = ApplicationContext.COUNTRIES_AVAILABLE[0];
        // The loop does not stop at a match, so if several entries share the locale's country code
        // the last one wins.
        for (int i = 0; i < ApplicationContext.COUNTRIES_AVAILABLE.length; i++) {
            if (ApplicationContext.COUNTRIES_AVAILABLE[i].getCountryCodeAndroid().equals(countryCode)) {
                selectedCountry = ApplicationContext.COUNTRIES_AVAILABLE[i];
                listViewCountries.setValue(i);
                setCountryFlag();
            }
        }
        listViewCountries.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                CountryChoiceActivity.this.selectedCountry = ApplicationContext.COUNTRIES_AVAILABLE[newVal];
                setCountryFlag();
                // The language switches before the text is re-read, so the welcome message appears
                // in the newly chosen country's language.
                LocaleUtils.changeLocale(mContext, selectedCountry.getCountryDefaultLanguageAndroidCode());
                welcomeMessage.setText(getString(R.string.country_choice_welcome_message));
            }
        });
    }

    public void onBtnNextStepClicked() {
        // Without a network nothing is saved and the screen stays open, showing a long toast.
        if (NetworkUtils.isNetworkAvailable(this)) {
            ApplicationContext.COUNTRY_CODE = selectedCountry.getCountryCodeBackend();
            ApplicationContext.LANGUAGE_CODE = selectedCountry.getCountryDefaultLanguageBackendCode();
            // Each value is stored in its own edit and apply, keeping the preferences in step with
            // the ApplicationContext globals just set.
            farmerPreferences.edit().countryCode().put(ApplicationContext.COUNTRY_CODE).apply();
            farmerPreferences.edit().languageCode().put(ApplicationContext.LANGUAGE_CODE).apply();
            LocaleUtils.changeLocale(this, selectedCountry.getCountryDefaultLanguageAndroidCode());

            Bundle bundle = new Bundle();
            ApplicationContext.mFirebaseAnalytics.logEvent(EventAnalytics.SUBMIT_COUNTRY_CHOICE, bundle);

            startActivity(new Intent(CountryChoiceActivity.this, MainActivity_.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // Finishing removes this screen from the back stack, so back from the main screen does
            // not return to the country choice.
            finish();
        } else {
            Toast.makeText(this, R.string.verifier_mandatory_network_explanation, Toast.LENGTH_LONG).show();
        }
    }

    public void setCountryFlag() {
        // Only two countries have a flag; any other selection leaves the previous image shown.
        if (selectedCountry == ApplicationContext.COUNTRY_FRANCE) {
            countryFlag.setImageResource(R.drawable.ic_france);
        } else if (selectedCountry == ApplicationContext.COUNTRY_GREATBRITAIN) {
            countryFlag.setImageResource(R.drawable.ic_united_kingdom);
        }
    }

    public void setLocale() {
        Locale myLocale = new Locale(selectedCountry.getCountryDefaultLanguageAndroidCode());
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        // Applies the new locale to this activity's resources and then invokes its configuration
        // callback directly, with no system configuration change.
        this.onConfigurationChanged(conf);
    }
}
