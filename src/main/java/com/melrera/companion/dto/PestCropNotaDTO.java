/*
 * Holds one pest-crop note entry as a JSON-mapped bean, with each field bound to a snake_case key
 * through @SerializedName and exposed through plain getters and setters. It shares the pest_code,
 * crop_code, country_code, line_order and is_official keys with PestCropDTO. Every field here is
 * an object type that stays null when its key is missing.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PestCropNotaDTO implements Serializable {

    @SerializedName("pest_code")
    private String pestCode;
    @SerializedName("crop_code")
    private String cropCode;
    @SerializedName("country_code")
    private String countryCode;
    @SerializedName("nota_code")
    private String notaCode;
    /**
     * A Long wrapper, so an absent risk_level gives null, not zero.
     */
    @SerializedName("risk_level")
    private Long riskLevel;
    @SerializedName("line_order")
    private Long lineOrder;
    /**
     * The accessors drop the is prefix and are named getOfficial and setOfficial.
     */
    @SerializedName("is_official")
    private Boolean isOfficial;
    /**
     * Here meto_code is read as an Integer, so a JSON value that is not a whole number makes Gson
     * fail to parse the whole object.
     */
    @SerializedName("meto_code")
    private Integer metoCode;
    @SerializedName("min_value")
    private Integer minValue;
    @SerializedName("max_value")
    private Integer maxValue;

    /**
     * Gson can build instances through this no-argument constructor.
     */
    public PestCropNotaDTO() {
        // Empty constructor
    }

    public String getPestCode() {
        return pestCode;
    }

    public void setPestCode(String pestCode) {
        this.pestCode = pestCode;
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

    public String getNotaCode() {
        return notaCode;
    }

    public void setNotaCode(String notaCode) {
        this.notaCode = notaCode;
    }

    public Long getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(Long riskLevel) {
        this.riskLevel = riskLevel;
    }

    public Long getLineOrder() {
        return lineOrder;
    }

    public void setLineOrder(Long lineOrder) {
        this.lineOrder = lineOrder;
    }

    public Boolean getOfficial() {
        return isOfficial;
    }

    public void setOfficial(Boolean official) {
        isOfficial = official;
    }

    public Integer getMetoCode() {
        return metoCode;
    }

    public void setMetoCode(Integer metoCode) {
        this.metoCode = metoCode;
    }

    public Integer getMinValue() {
        return minValue;
    }

    public void setMinValue(Integer minValue) {
        this.minValue = minValue;
    }

    public Integer getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Integer maxValue) {
        this.maxValue = maxValue;
    }
}
