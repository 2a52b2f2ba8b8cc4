/*
 * Gathers a summary as one JSON-mapped object: the distance and period filters used, a count of
 * observations around, the top pests, the networks, the latest activity and the top users. Each
 * part is bound to its JSON key by @SerializedName.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SynthesisDTO implements Serializable {

    /**
     * Field initializers give 50 and 7 as defaults. The class has only the implicit no-argument
     * constructor, so Gson runs these initializers, and a key absent from the JSON keeps its
     * default.
     */
    @SerializedName("distance_filter")
    private Integer distanceFilter = 50;
    @SerializedName("period_filter")
    private Integer periodFilter = 7;
    @SerializedName("nb_obs_around")
    private Integer nbObservationsAround = 0;
    /**
     * Unlike networks and topUsers, topPests starts with no list, so it is null until it is set or
     * read from JSON.
     */
    @SerializedName("top_pests")
    private List<SynthesisCropPestDTO> topPests;
    @SerializedName("networks")
    private List<SynthesisNetworkDTO> networks = new ArrayList<>();
    @SerializedName("last_activity")
    private SynthesisLastActivityDTO lastActivity;
    @SerializedName("top_users")
    private List<SynthesisTopUsersDTO> topUsers = new ArrayList<>();

    public Integer getPeriodFilter() {
        return periodFilter;
    }

    public void setPeriodFilter(Integer periodFilter) {
        this.periodFilter = periodFilter;
    }
    public Integer getDistanceFilter() {
        return distanceFilter;
    }

    public void setDistanceFilter(Integer distanceFilter) {
        this.distanceFilter = distanceFilter;
    }

    public Integer getNbObservationsAround() {
        return nbObservationsAround;
    }

    public void setNbObservationsAround(Integer nbObservationsAround) {
        this.nbObservationsAround = nbObservationsAround;
    }

    public List<SynthesisCropPestDTO> getTopPests() {
        return topPests;
    }

    public void setTopPests(List<SynthesisCropPestDTO> topPests) {
        this.topPests = topPests;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show up in this
     * object.
     */
    public List<SynthesisNetworkDTO> getNetworks() {
        return networks;
    }

    public void setNetworks(List<SynthesisNetworkDTO> networks) {
        this.networks = networks;
    }

    public SynthesisLastActivityDTO getLastActivity() {
        return lastActivity;
    }

    public void setLastActivity(SynthesisLastActivityDTO lastActivity) {
        this.lastActivity = lastActivity;
    }

    public List<SynthesisTopUsersDTO> getTopUsers() {
        return topUsers;
    }

    public void setTopUsers(List<SynthesisTopUsersDTO> topUsers) {
        this.topUsers = topUsers;
    }
}
