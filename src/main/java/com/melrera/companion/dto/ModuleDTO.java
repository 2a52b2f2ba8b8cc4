/*
 * Holds one module entry exchanged with the webservice. Gson fills the three string fields by the
 * JSON keys named in the annotations, not by the Java field names.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Module de l'application proposé pour une langue.
 */
public class ModuleDTO implements Serializable {

    /**
     * A key missing from the JSON leaves the matching field null, because Gson only sets the keys
     * it finds.
     */
    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;
    @SerializedName("language")
    private String language;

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
}
