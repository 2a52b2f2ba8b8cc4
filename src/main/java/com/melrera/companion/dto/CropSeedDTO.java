/*
 * Describes one seed entry, identified by id, and links it to a crop and a country through their
 * codes. It is mapped by Gson and is Serializable.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Variété d'une culture dans un pays.
 */
public class CropSeedDTO implements Serializable {

    /**
     * A boxed Long, so null when the id key is absent.
     */
    @SerializedName("id")
    private Long id;
    @SerializedName("name")
    private String name;
    /**
     * Matches CropDTO's code when the seed belongs to that crop.
     */
    @SerializedName("crop_code")
    private String cropCode;
    @SerializedName("country_code")
    private String countryCode;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCropCode() {
        return cropCode;
    }

    public void setCropCode(String cropCode) {
        this.cropCode = cropCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
