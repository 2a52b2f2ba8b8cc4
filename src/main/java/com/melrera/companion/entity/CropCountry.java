/*
 * Links a crop to a country code as one row of crops_countries. The class declares no id field, so
 * ORMLite can create and query these rows but cannot update, delete or refresh them by id.
 */
package com.melrera.companion.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "crops_countries")
public class CropCountry {

    @DatabaseField(columnName = "crop_code", foreign = true)
    private Crop crop;

    @DatabaseField(columnName = "country_code")
    private String countryCode;

    public Crop getCrop() {
        return crop;
    }

    public void setCrop(final Crop crop) {
        this.crop = crop;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(final String countryCode) {
        this.countryCode = countryCode;
    }
}
