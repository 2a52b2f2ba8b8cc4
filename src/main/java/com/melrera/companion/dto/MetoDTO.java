/*
 * Describes one rating method from the reference list: a code, a name in a given language, a long
 * and a short unit, an official flag, and an optional min and max value. It is mapped by Gson
 * through its @SerializedName keys and is Serializable.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Méthode de notation du référentiel.
 */
public class MetoDTO implements Serializable {

    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;
    /**
     * The full unit text. unitShort below holds the short form from unit_short.
     */
    @SerializedName("unit")
    private String unit;
    @SerializedName("unit_short")
    private String unitShort;
    @SerializedName("language")
    private String language;
    /**
     * Gson reads and writes this field directly, so the isOfficial getter name has no effect on
     * the JSON key. The boxed Boolean is null when the key is absent.
     */
    @SerializedName("is_official")
    private Boolean official;
    /**
     * The bounds are boxed Integers. A missing min_value or max_value leaves null, so callers must
     * check before unboxing.
     */
    @SerializedName("min_value")
    private Integer minValue;
    @SerializedName("max_value")
    private Integer maxValue;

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

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnitShort() {
        return unitShort;
    }

    public void setUnitShort(String unitShort) {
        this.unitShort = unitShort;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Boolean isOfficial() {
        return official;
    }

    public void setOfficial(Boolean official) {
        this.official = official;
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
