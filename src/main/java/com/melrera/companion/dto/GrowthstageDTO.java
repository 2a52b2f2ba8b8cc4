/*
 * Describes one growth stage from the reference list: a code, a name in a given language and a
 * second code kept under bbch_code. It is mapped by Gson and is Serializable.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Stade de croissance du référentiel.
 */
public class GrowthstageDTO implements Serializable {

    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;
    @SerializedName("language")
    private String language;
    /**
     * Kept as text, so it is compared as a string, not as a number.
     */
    @SerializedName("bbch_code")
    private String bbchCode;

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

    public String getBbchCode() {
        return bbchCode;
    }

    public void setBbchCode(String bbchCode) {
        this.bbchCode = bbchCode;
    }
}
