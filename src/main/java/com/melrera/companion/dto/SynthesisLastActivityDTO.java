package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Dernière activité montrée dans la synthèse.
 */
public class SynthesisLastActivityDTO implements Serializable {

    @SerializedName("id")
    private Long id;
    @SerializedName("title")
    private String title;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
