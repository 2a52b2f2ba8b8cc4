/*
 * Bundles an invitation as Gson reads it: nested UserDTO and NetworkDTO objects and an advisor
 * name string.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InvitationDTO implements Serializable {

    /**
     * Java serialization also writes these nested objects, so UserDTO and NetworkDTO must be
     * Serializable for writeObject to succeed.
     */
    @SerializedName("user")
    private UserDTO user;

    @SerializedName("network")
    private NetworkDTO network;


    @SerializedName("advisor_name")
    private String advisorName;


    public UserDTO getUser() {
        return user;
    }

    public void setUser(UserDTO user) {
        this.user = user;
    }

    public NetworkDTO getNetwork() {
        return network;
    }

    public void setNetwork(NetworkDTO network) {
        this.network = network;
    }

    public String getAdvisorName() {
        return advisorName;
    }

    public void setAdvisorName(String advisorName) {
        this.advisorName = advisorName;
    }
}
