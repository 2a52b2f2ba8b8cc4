/*
 * Describes a crop from a country's reference list, keyed by code, with its name in a given
 * language, a picture, a seeds flag and the country code. Gson maps each field through its
 * @SerializedName, and Serializable lets it go into a Bundle.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Culture du référentiel d'un pays.
 */
public class CropDTO implements Serializable {

    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;
    /**
     * The language of the name value, so the same code can come with one entry per language.
     */
    @SerializedName("language")
    private String language;
    @SerializedName("picture")
    private String picture;
    /**
     * A boxed Boolean with three states: true, false, or null when the key is missing. Unboxing
     * null throws, so callers must check for null before using it as a boolean.
     */
    @SerializedName("seeds_enabled")
    private Boolean seedsEnabled;
    @SerializedName("country_code")
    private String countryCode;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Boolean getSeedsEnabled() {
        return seedsEnabled;
    }

    public void setSeedsEnabled(Boolean seedsEnabled) {
        this.seedsEnabled = seedsEnabled;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
