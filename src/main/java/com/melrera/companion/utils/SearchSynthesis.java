/*
 * Holds the parameters of an observation synthesis: country and language, a centre point, a
 * radius, a period and the crops concerned. Like the other search beans here, it is a plain
 * mutable holder with boxed fields, so unset values stay null and nothing is validated.
 */
package com.melrera.companion.utils;

import com.melrera.companion.entity.Crop;

import java.util.List;

/**
 * Critères de la synthèse des observations (rayon en km, période en jours).
 */
public class SearchSynthesis {

    private String countryCode;
    private String language;
    private Double latitude;
    private Double longitude;
    /**
     * An Integer, so the radius can only be a whole number of kilometres.
     */
    private Integer maxDistance;
    /**
     * A whole number of days; 7, for example, covers a week.
     */
    private Integer period;
    /**
     * Crop entities, as in SearchObservation.
     */
    private List<Crop> crops;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Integer getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(Integer maxDistance) {
        this.maxDistance = maxDistance;
    }

    public Integer getPeriod() {
        return period;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public List<Crop> getCrops() {
        return crops;
    }

    public void setCrops(List<Crop> crops) {
        this.crops = crops;
    }
}
