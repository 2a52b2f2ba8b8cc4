/*
 * Carries one network invitation as it appears in JSON: the invited person's full name and
 * profession, the network id and name, a premium flag, the invitation date and a status string.
 * Each field is bound to its key by @SerializedName.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class UserNetworkDTO implements Serializable {

    @SerializedName("id")
    private Long id;

    @SerializedName("invited_user_full_name")
    private String invitedUserFullName;

    @SerializedName("profession")
    private String profession;

    /**
     * The only primitive field, so a missing network_id gives 0 instead of null, while id is a
     * Long that can be null.
     */
    @SerializedName("network_id")
    private long networkId;

    @SerializedName("network_name")
    private String networkName;

    /**
     * The accessors are getPremium and setPremium; the JSON key is_premium comes from the
     * annotation, not from those names.
     */
    @SerializedName("is_premium")
    private Boolean isPremium;

    @SerializedName("invitation_date")
    private Date invitationDate;

    /**
     * Status is free text here, and the class places no limit on which values it accepts.
     */
    @SerializedName("status")
    private String status;

    public UserNetworkDTO() {
        // Default constructor
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public long getNetworkId() {
        return networkId;
    }

    public void setNetworkId(long networkId) {
        this.networkId = networkId;
    }

    public String getInvitedUserFullName() {
        return invitedUserFullName;
    }

    public void setInvitedUserFullName(String invitedUserFullName) {
        this.invitedUserFullName = invitedUserFullName;
    }

    public Date getInvitationDate() {
        return invitationDate;
    }

    public void setInvitationDate(Date invitationDate) {
        this.invitationDate = invitationDate;
    }

    public Boolean getPremium() {
        return isPremium;
    }

    public void setPremium(Boolean premium) {
        isPremium = premium;
    }
}
