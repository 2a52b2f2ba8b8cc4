/*
 * Value object for one selectable country: its display name, separate Android and backend country
 * codes, default language codes for each side, links for terms and privacy, and a wizardsDefault
 * value. It only stores and returns these values, with no checks or conversion, and toString
 * yields the country name alone.
 */
package com.melrera.companion.vo;

public class CountryChoiceMapper {
    private String countryName;
    private String countryCodeAndroid;
    private String countryCodeBackend;
    private String countryDefaultLanguageBackendCode;
    private String countryDefaultLanguageAndroidCode;
    private String cguLink;
    private String privacyLink;
    private String wizardsDefault;


    /**
     * The parameter order (cguLink, wizardsDefault, privacyLink) differs from the field order, so
     * callers passing positional strings must put wizardsDefault before privacyLink or the two
     * values are swapped silently.
     */
    public CountryChoiceMapper(String countryName, String countryCodeAndroid,
                               String countryCodeBackend, String countryDefaultLanguageBackendCode,
                               String countryDefaultLanguageAndroidCode, String cguLink, String wizardsDefault, String privacyLink) {

        this.countryName = countryName;
        this.countryCodeAndroid = countryCodeAndroid;
        this.countryCodeBackend = countryCodeBackend;
        this.countryDefaultLanguageBackendCode = countryDefaultLanguageBackendCode;
        this.countryDefaultLanguageAndroidCode = countryDefaultLanguageAndroidCode;
        this.cguLink = cguLink;
        this.privacyLink = privacyLink;
        this.wizardsDefault = wizardsDefault;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCodeAndroid() {
        return countryCodeAndroid;
    }

    public void setCountryCodeAndroid(String countryCodeAndroid) {
        this.countryCodeAndroid = countryCodeAndroid;
    }

    public String getCountryCodeBackend() {
        return countryCodeBackend;
    }

    public void setCountryCodeBackend(String countryCodeBackend) {
        this.countryCodeBackend = countryCodeBackend;
    }

    public String getCountryDefaultLanguageBackendCode() {
        return countryDefaultLanguageBackendCode;
    }

    public void setCountryDefaultLanguageBackendCode(String countryDefaultLanguageBackendCode) {
        this.countryDefaultLanguageBackendCode = countryDefaultLanguageBackendCode;
    }

    public String getCountryDefaultLanguageAndroidCode() {
        return countryDefaultLanguageAndroidCode;
    }

    public void setCountryDefaultLanguageAndroidCode(String countryDefaultLanguageAndroidCode) {
        this.countryDefaultLanguageAndroidCode = countryDefaultLanguageAndroidCode;
    }

    /**
     * Returns only the name, so any display that relies on toString shows the country name, or
     * null when the name was never set.
     */
    @Override
    public String toString() {
        return countryName;
    }

    public String getCguLink() {
        return cguLink;
    }

    public void setCguLink(String cguLink) {
        this.cguLink = cguLink;
    }

    public String getWizardsDefault() {
        return wizardsDefault;
    }

    public void setWizardsDefault(String wizardsDefault) {
        this.wizardsDefault = wizardsDefault;
    }

    public String getPrivacyLink() {
        return privacyLink;
    }

    public void setPrivacyLink(String privacyLink) {
        this.privacyLink = privacyLink;
    }

}
