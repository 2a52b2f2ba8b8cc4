/*
 * Maps one row of the countries table to a plain object through ORMLite annotations, with a getter
 * and setter pair for every persisted field and no other logic. ORMLite reads and writes the
 * fields directly by reflection, so the accessors serve the rest of the app rather than the
 * mapping. The class declares no constructor, and ORMLite uses the implicit no-argument one to
 * build instances when it reads rows.
 */
package com.melrera.companion.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "countries")
public class Country {
    /**
     * Primary key of the table. Because it is id = true rather than generated, a Country must have
     * its code set before it is created, and queryForId, update and delete all locate the row by
     * this value.
     */
    @DatabaseField(columnName = "code", id = true, dataType = DataType.STRING)
    private String code;

    @DatabaseField(columnName = "language")
    private String language;

    @DatabaseField(columnName = "country_iso_code")
    private String countryIsoCode;

    /**
     * Phones, modules, available languages and wizards below are each kept as one raw text column.
     * This class does not split or check their contents, so any format inside them is up to the
     * code that reads them.
     */
    @DatabaseField(columnName = "country_phones")
    private String countryPhones;

    @DatabaseField(columnName = "country_modules")
    private String countryModules;

    /**
     * Latitude and longitude are boxed Doubles, so a row with NULL in either column reads back as
     * null rather than 0.0, and callers must check before unboxing.
     */
    @DatabaseField(columnName = "latitude")
    private Double latitude;

    @DatabaseField(columnName = "longitude")
    private Double longitude;

    @DatabaseField(columnName = "contact_url")
    private String contactUrl;

    @DatabaseField(columnName = "regional_picture")
    private String regionalPicture;

    @DatabaseField(columnName = "regional_url")
    private String regionalUrl;

    @DatabaseField(columnName = "regional_title")
    private String regionalTitle;

    @DatabaseField(columnName = "regional_desc")
    private String regionalDesc;

    @DatabaseField(columnName = "regional_subs")
    private String regionalSubs;

    @DatabaseField(columnName = "languages_available")
    private String languagesAvailable;

    @DatabaseField(columnName = "products_url")
    private String productsUrl;

    @DatabaseField(columnName = "country_wizards")
    private String countryWizards;

    /**
     * Stored as text in the given pattern rather than as a number, so the value loses its
     * milliseconds: a Date of 14:05:07.890 is written as "... 14:05:07" and reads back as
     * 14:05:07.000. The fixed, zero-padded pattern keeps text order equal to time order, and
     * formatting uses the JVM's default time zone on both write and read.
     */
    @DatabaseField(columnName = "country_last_update", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    private Date lastUpdate;

    /**
     * Both flags are boxed Booleans with three states. NULL in the column gives null and the
     * getters return it unchanged, so code that tests them in a condition must handle null to
     * avoid an unboxing exception.
     */
    @DatabaseField(columnName = "registration_enabled")
    private Boolean registrationEnabled;

    @DatabaseField(columnName = "activity_view_enabled")
    private Boolean activityViewEnabled;

    public String getCode() {
        return code;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(final String language) {
        this.language = language;
    }

    public String getCountryIsoCode() {
        return countryIsoCode;
    }

    public void setCountryIsoCode(final String countryIsoCode) {
        this.countryIsoCode = countryIsoCode;
    }

    public String getCountryPhones() {
        return countryPhones;
    }

    public void setCountryPhones(final String countryPhones) {
        this.countryPhones = countryPhones;
    }

    public String getCountryModules() {
        return countryModules;
    }

    public void setCountryModules(final String countryModules) {
        this.countryModules = countryModules;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(final Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(final Double longitude) {
        this.longitude = longitude;
    }

    public String getContactUrl() {
        return contactUrl;
    }

    public void setContactUrl(final String contactUrl) {
        this.contactUrl = contactUrl;
    }

    public String getRegionalPicture() {
        return regionalPicture;
    }

    public void setRegionalPicture(final String regionalPicture) {
        this.regionalPicture = regionalPicture;
    }

    public String getRegionalUrl() {
        return regionalUrl;
    }

    public void setRegionalUrl(final String regionalUrl) {
        this.regionalUrl = regionalUrl;
    }

    public String getRegionalTitle() {
        return regionalTitle;
    }

    public void setRegionalTitle(final String regionalTitle) {
        this.regionalTitle = regionalTitle;
    }

    public String getRegionalDesc() {
        return regionalDesc;
    }

    public void setRegionalDesc(final String regionalDesc) {
        this.regionalDesc = regionalDesc;
    }

    public String getRegionalSubs() {
        return regionalSubs;
    }

    public void setRegionalSubs(final String regionalSubs) {
        this.regionalSubs = regionalSubs;
    }

    public String getLanguagesAvailable() {
        return languagesAvailable;
    }

    public void setLanguagesAvailable(final String languagesAvailable) {
        this.languagesAvailable = languagesAvailable;
    }

    public String getProductsUrl() {
        return productsUrl;
    }

    public void setProductsUrl(final String productsUrl) {
        this.productsUrl = productsUrl;
    }

    public String getCountryWizards() {
        return countryWizards;
    }

    public void setCountryWizards(final String countryWizards) {
        this.countryWizards = countryWizards;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(final Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public Boolean getRegistrationEnabled() {
        return registrationEnabled;
    }

    public void setRegistrationEnabled(final Boolean registrationEnabled) {
        this.registrationEnabled = registrationEnabled;
    }

    public Boolean getActivityViewEnabled() {
        return activityViewEnabled;
    }

    public void setActivityViewEnabled(final Boolean activityViewEnabled) {
        this.activityViewEnabled = activityViewEnabled;
    }
}
