/*
 * Carries the gender and photo of one user in the synthesis. Gson fills both strings from the JSON
 * keys of the same names and leaves a missing one null.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Observateur le plus actif montré dans la synthèse.
 */
public class SynthesisTopUsersDTO implements Serializable {

    @SerializedName("gender")
    private String gender;
    @SerializedName("photo")
    private String photo;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
