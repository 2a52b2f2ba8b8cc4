/*
 * Pairs one program content item with the quantity the user has done. It is mapped from JSON by
 * Gson and is Serializable for Bundles.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Contenu d'un programme et quantité déjà faite par l'utilisateur.
 */
public class CourseUserProgramContentDTO implements Serializable {

    @SerializedName("content")
    private CourseProgramContentDTO content;
    /**
     * A primitive int, so a missing quantity key reads as 0 and never as null.
     */
    @SerializedName("quantity")
    private int quantity;

    public CourseProgramContentDTO getContent() {
        return content;
    }

    public void setContent(CourseProgramContentDTO content) {
        this.content = content;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
