package com.melrera.companion.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.vo.CountryChoiceMapper;

import java.util.Locale;

/**
 * Langue de l'application selon le pays choisi.
 */
public class LocaleUtils {

    /**
     * Switches the resources of the context (and of the application) to the given language code,
     * e.g. "fr" or "en_GB"; texts read afterwards come in that language.
     */
    public static void changeLocale(Context context, String localeCode) {
        if (localeCode == null) {
            return;
        }
        String[] parts = localeCode.split("[_-]");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        if (context.getApplicationContext() != null && context.getApplicationContext() != context) {
            updateResources(context.getApplicationContext().getResources(), locale);
        }
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The Android language of a country the app offers, found by its backend code; null for
     * another country.
     */
    public static String getLocaleCodeByCountryCode(String countryCode) {
        for (CountryChoiceMapper country : ApplicationContext.COUNTRIES_AVAILABLE) {
            if (country.getCountryCodeBackend().equals(countryCode)) {
                return country.getCountryDefaultLanguageAndroidCode();
            }
        }
        return null;
    }
}
