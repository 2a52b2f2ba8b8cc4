/*
 * Holds one crop growth-stage row as Gson reads it: crop, growth-stage and country codes, a line
 * order, a months string, a picture, an official flag and a bbch_code string.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CropGrowthstageDTO implements Serializable {

    @SerializedName("crop_code")
    private String cropCode;
    /**
     * Bound to the JSON key growstage_code, which is spelled differently from the field name, so
     * search payloads for that key rather than the field name.
     */
    @SerializedName("growstage_code")
    private String growthstageCode;
    @SerializedName("country_code")
    private String countryCode;
    /**
     * Boxed Long, so null when line_order is absent. Nothing here sorts rows by it.
     */
    @SerializedName("line_order")
    private Long lineOrder;
    /**
     * The months arrive as one String, and nothing here parses them.
     */
    @SerializedName("months")
    private String months;
    @SerializedName("picture")
    private String picture;
    /**
     * Primitive boolean, so an absent is_official reads as false, the same as an explicit false.
     */
    @SerializedName("is_official")
    private boolean isOfficial;
    @SerializedName("bbch_code")
    private String bbchCode;



    public String getCropCode() {
        return cropCode;
    }

    public void setCropCode(String cropCode) {
        this.cropCode = cropCode;
    }

    public String getGrowthstageCode() {
        return growthstageCode;
    }

    public void setGrowthstageCode(String growthstageCode) {
        this.growthstageCode = growthstageCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public Long getLineOrder() {
        return lineOrder;
    }

    public void setLineOrder(Long lineOrder) {
        this.lineOrder = lineOrder;
    }

    public String getMonths() {
        return months;
    }

    public void setMonths(String months) {
        this.months = months;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public boolean isOfficial() {
        return isOfficial;
    }

    public void setOfficial(boolean official) {
        isOfficial = official;
    }

    public String getBbchCode() {
        return bbchCode;
    }

    public void setBbchCode(String bbchCode) {
        this.bbchCode = bbchCode;
    }




}
