/*
 * Holds one pest entry of the reference data. Gson fills code, name, language and type from the
 * JSON keys of the same names, and being Serializable lets instances go through Java
 * serialization.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Bioagresseur du référentiel.
 */
public class PestDTO implements Serializable {

    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;
    @SerializedName("language")
    private String language;
    /**
     * type is kept as a raw string with no values defined here, so callers comparing it must
     * handle unknown or null values.
     */
    @SerializedName("type")
    private String type;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
