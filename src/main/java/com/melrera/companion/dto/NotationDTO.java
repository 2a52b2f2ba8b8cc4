/*
 * Carries one notation entry from the webservice. Gson maps the JSON keys code, name, language and
 * is_official onto the fields, and the setters let code build or change an entry.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Notation du référentiel.
 */
public class NotationDTO implements Serializable {

    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;
    @SerializedName("language")
    private String language;
    /**
     * This is a boxed Boolean, so an absent is_official stays null, and passing getOfficial()
     * straight into a boolean test throws NullPointerException on unboxing.
     */
    @SerializedName("is_official")
    private Boolean official;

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

    public Boolean getOfficial() {
        return official;
    }

    public void setOfficial(Boolean official) {
        this.official = official;
    }
}
