/*
 * Represents one list of a network together with whether the current user subscribed to it. Gson
 * maps id, name, description and has_subscribed onto the fields.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Liste de diffusion d'un réseau, avec l'abonnement de l'utilisateur.
 */
public class SubscribeListDTO implements Serializable {

    /**
     * Long, so a missing id stays null.
     */
    @SerializedName("id")
    private Long id;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    /**
     * A primitive boolean, so a missing has_subscribed reads as false, the same as an explicit
     * false.
     */
    @SerializedName("has_subscribed")
    private boolean hasSubscribed;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getHasSubscribed() {
        return hasSubscribed;
    }

    public void setHasSubscribed(boolean hasSubscribed) {
        this.hasSubscribed = hasSubscribed;
    }
}
