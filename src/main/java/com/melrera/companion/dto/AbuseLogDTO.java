/*
 * Holds one abuse report against an observation: the reporting user, their country, a reason and a
 * free comment. Gson maps each field to the JSON key in its @SerializedName, so a Java field can
 * be renamed freely, but changing a key breaks parsing. Being Serializable, a report can travel in
 * a Bundle or Intent.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Signalement d'une observation abusive.
 */
public class AbuseLogDTO implements Serializable {

    /**
     * A boxed Long, so a missing key leaves null rather than 0.
     */
    @SerializedName("user_id")
    private Long userId;
    @SerializedName("country_code")
    private String countryCode;
    @SerializedName("reason")
    private String reason;
    @SerializedName("comment")
    private String comment;
    /**
     * The observation being reported. It is null when the JSON omits the key.
     */
    @SerializedName("observation_id")
    private Long observationId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getObservationId() {
        return observationId;
    }

    public void setObservationId(Long observationId) {
        this.observationId = observationId;
    }
}
