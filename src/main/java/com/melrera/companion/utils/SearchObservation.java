/*
 * Collects the filters an observation search can take: country and language, paging, a cache flag,
 * crops and a pest. It also holds a centre point with a maximum distance, a date window and a user
 * id. It is a mutable bean: each field is boxed or a reference, so any filter left unset stays
 * null. The class makes no check that the values fit together, for example that a distance comes
 * with coordinates or that minDate precedes maxDate.
 */
package com.melrera.companion.utils;

import com.melrera.companion.entity.Crop;
import com.melrera.companion.entity.Pest;

import java.util.Date;
import java.util.List;

/**
 * Critères d'une recherche d'observations (carte, liste, profil d'un observateur).
 */
public class SearchObservation {

    private String countryCode;
    private String language;
    private Integer pageSize;
    /**
     * A boxed Boolean has three states, true, false or unset null; code that unboxes it must allow
     * for null.
     */
    private Boolean cacheActivated;
    /**
     * Holds Crop entities, unlike HistorySearchObservation, which takes crops as strings.
     */
    private List<Crop> crops;
    private Pest pest;
    private Double latitude;
    private Double longitude;
    /**
     * Only meaningful alongside latitude and longitude; the class does not require the three to be
     * set together.
     */
    private Integer maxDistance;
    private Date minDate;
    private Date maxDate;
    private Long userId;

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

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Boolean getCacheActivated() {
        return cacheActivated;
    }

    public void setCacheActivated(Boolean cacheActivated) {
        this.cacheActivated = cacheActivated;
    }

    public List<Crop> getCrops() {
        return crops;
    }

    public void setCrops(List<Crop> crops) {
        this.crops = crops;
    }

    public Pest getPest() {
        return pest;
    }

    public void setPest(Pest pest) {
        this.pest = pest;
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

    public Date getMinDate() {
        return minDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
