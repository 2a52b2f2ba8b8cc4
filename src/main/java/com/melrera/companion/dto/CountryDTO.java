/*
 * Holds one country's settings as Gson reads them from JSON. These are codes and languages; phone,
 * module and wizard data kept as single strings; a map position; several regional and link
 * strings; a last-update date; and two feature switches. Each field is bound to the snake_case key
 * in its @SerializedName, so the Java names can change without touching parsing. The class only
 * stores values: it never splits, validates or combines them.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class CountryDTO implements Serializable {

    /**
     * code and country_iso_code are kept as separate strings, and nothing here ties one to the
     * other or checks their format.
     */
    @SerializedName("code")
    private String code;
    @SerializedName("language")
    private String language;
    @SerializedName("country_iso_code")
    private String countryIsoCode;
    /**
     * This field, countryPhones, countryModules and countryWizards each arrive as one String, even
     * where the name is plural. Any splitting into items is left to the caller, since nothing here
     * does it.
     */
    @SerializedName("languages_available")
    private String languagesAvailable;

    @SerializedName("country_phones")
    private String countryPhones;


    @SerializedName("country_modules")
    private String countryModules;


    /**
     * Boxed Double, so longitude and latitude are each null when their key is absent. The setters
     * accept any value with no range check, and the two fields are set independently.
     */
    @SerializedName("longitude")
    private Double longitude;

    @SerializedName("latitude")
    private Double latitude;


    /**
     * Address strings such as this one and the regional and products ones are stored as given,
     * with no parsing or checking.
     */
    @SerializedName("contact_url")
    private String contactUrl;

    @SerializedName("regional_picture")
    private String regionalPicture;

    @SerializedName("regional_url")
    private String regionalUrl;

    @SerializedName("regional_title")
    private String regionalTitle;

    @SerializedName("regional_desc")
    private String regionalDesc;

    @SerializedName("regional_subs")
    private String regionalSubs;

    @SerializedName("products_url")
    private String productsUrl;

    @SerializedName("country_wizards")
    private String countryWizards;


    /**
     * The date format used to parse last_update comes from the Gson instance doing the reading,
     * not from this class.
     */
    @SerializedName("last_update")
    private Date lastUpdate;


    /**
     * Boxed, so each switch can be null as well as true or false. A caller that unboxes it in a
     * condition must check for null first or treat null as a chosen default.
     */
    @SerializedName("registration_enabled")
    private Boolean registrationEnabled;

    @SerializedName("activity_view_enabled")
    private Boolean activityViewEnabled;


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountryIsoCode() {
        return countryIsoCode;
    }

    public void setCountryIsoCode(String countryIsoCode) {
        this.countryIsoCode = countryIsoCode;
    }

    public String getLanguagesAvailable() {
        return languagesAvailable;
    }

    public void setLanguagesAvailable(String languagesAvailable) {
        this.languagesAvailable = languagesAvailable;
    }

    public String getCountryPhones() {
        return countryPhones;
    }

    public void setCountryPhones(String countryPhones) {
        this.countryPhones = countryPhones;
    }

    public String getCountryModules() {
        return countryModules;
    }

    public void setCountryModules(String countryModules) {
        this.countryModules = countryModules;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public String getContactUrl() {
        return contactUrl;
    }

    public void setContactUrl(String contactUrl) {
        this.contactUrl = contactUrl;
    }

    public String getRegionalPicture() {
        return regionalPicture;
    }

    public void setRegionalPicture(String regionalPicture) {
        this.regionalPicture = regionalPicture;
    }

    public String getRegionalUrl() {
        return regionalUrl;
    }

    public void setRegionalUrl(String regionalUrl) {
        this.regionalUrl = regionalUrl;
    }

    public String getRegionalTitle() {
        return regionalTitle;
    }

    public void setRegionalTitle(String regionalTitle) {
        this.regionalTitle = regionalTitle;
    }

    public String getRegionalDesc() {
        return regionalDesc;
    }

    public void setRegionalDesc(String regionalDesc) {
        this.regionalDesc = regionalDesc;
    }

    public String getRegionalSubs() {
        return regionalSubs;
    }

    public void setRegionalSubs(String regionalSubs) {
        this.regionalSubs = regionalSubs;
    }

    public String getProductsUrl() {
        return productsUrl;
    }

    public void setProductsUrl(String productsUrl) {
        this.productsUrl = productsUrl;
    }

    public String getCountryWizards() {
        return countryWizards;
    }

    public void setCountryWizards(String countryWizards) {
        this.countryWizards = countryWizards;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public Boolean getRegistrationEnabled() {
        return registrationEnabled;
    }

    public void setRegistrationEnabled(Boolean registrationEnabled) {
        this.registrationEnabled = registrationEnabled;
    }
    public Boolean getActivityViewEnabled() {
        return activityViewEnabled;
    }

    public void setActivityViewEnabled(Boolean activityViewEnabled) {
        this.activityViewEnabled = activityViewEnabled;
    }
}
