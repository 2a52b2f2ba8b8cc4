/*
 * Holds the criteria for ranking nearby observers: a country, a centre point, a maximum distance
 * and a page window. The window is given by its size and the index of its first element. It is a
 * mutable bean with no checks, and unset boxed fields stay null.
 */
package com.melrera.companion.utils;

/**
 * Critères du classement des observateurs proches.
 */
public class SearchNearbyUsers {

    private String countryCode;
    private Double latitude;
    private Double longitude;
    private Integer maxDistance;
    private Integer pageSize;
    /**
     * Paging here starts from a given element, whereas SearchActivity and HistorySearchObservation
     * carry only a page size.
     */
    private Integer beginElement;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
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

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Integer getBeginElement() {
        return beginElement;
    }

    public void setBeginElement(Integer beginElement) {
        this.beginElement = beginElement;
    }
}
