/*
 * Holds the filters for a page of observation history around a point up to a date: coordinates, an
 * upper date bound, crops, a pest, a language and a page size. It is a plain mutable bean; nothing
 * here checks or combines the values.
 */
package com.melrera.companion.utils;

import com.melrera.companion.entity.Pest;

import java.util.Date;
import java.util.List;

/**
 * Critères de l'historique des observations autour d'un point avant une date.
 */
public class HistorySearchObservation {

    private String language;
    private Integer pageSize;
    /**
     * Boxed Double, so an unset position stays null rather than reading as 0,0.
     */
    private Double latitude;
    private Double longitude;
    private Date maxDate;
    /**
     * Crops are given as strings here, whereas SearchObservation and SearchSynthesis take Crop
     * entities.
     */
    private List<String> crops;
    private Pest pest;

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

    public Date getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public List<String> getCrops() {
        return crops;
    }

    public void setCrops(List<String> crops) {
        this.crops = crops;
    }

    public Pest getPest() {
        return pest;
    }

    public void setPest(Pest pest) {
        this.pest = pest;
    }
}
