package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Enveloppe de toutes les réponses du webservice : un statut logique et la liste des données.
 */
public class ModelList<T> {

    @SerializedName("status")
    private int status;
    @SerializedName("data")
    private List<T> data;

    public int getStatus() {
        return status;
    }

    public List<T> getData() {
        return data;
    }
}
