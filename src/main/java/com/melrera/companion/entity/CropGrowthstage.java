/*
 * Maps a row of crops_growthstages, tying a growth stage code and a BBCH code to a crop and a
 * country, with accessors only.
 */
package com.melrera.companion.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "crops_growthstages")
public class CropGrowthstage {

    /**
     * Not generated by ORMLite, so the value must be assigned before the row is created.
     */
    @DatabaseField(columnName = "id", id = true)
    private Long id;

    @DatabaseField(columnName = "growthstage_code")
    private String growthstageCode;

    @DatabaseField(columnName = "bbch_code")
    private String bbchCode;

    /**
     * Foreign field: the crop_code column holds the linked Crop's id. Since foreignAutoRefresh is
     * off, a loaded CropGrowthstage carries a Crop with only its id filled, and the Crop must be
     * refreshed through its own DAO to read the other fields.
     */
    @DatabaseField(columnName = "crop_code", foreign = true)
    private Crop crop;

    @DatabaseField(columnName = "country_code")
    private String countryCode;

    @DatabaseField(columnName = "picture")
    private String picture;

    @DatabaseField(columnName = "line_order")
    private Long lineOrder;

    @DatabaseField(columnName = "months")
    private String months;

    /**
     * Primitive boolean, so an object that never calls setOfficial is written with false. The
     * accessors drop the is prefix from the field name (isOfficial / setOfficial).
     */
    @DatabaseField(columnName = "is_official")
    private boolean isOfficial;

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public String getGrowthstageCode() {
        return growthstageCode;
    }

    public void setGrowthstageCode(final String growthstageCode) {
        this.growthstageCode = growthstageCode;
    }

    public Crop getCrop() {
        return crop;
    }

    public void setCrop(final Crop crop) {
        this.crop = crop;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(final String conutryCode) {
        this.countryCode = conutryCode;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(final String picture) {
        this.picture = picture;
    }

    public Long getLineOrder() {
        return lineOrder;
    }

    public void setLineOrder(final Long lineOrder) {
        this.lineOrder = lineOrder;
    }

    public String getMonths() {
        return months;
    }

    public void setMonths(final String months) {
        this.months = months;
    }

    public boolean isOfficial() {
        return isOfficial;
    }

    public void setOfficial(final boolean isOfficial) {
        this.isOfficial = isOfficial;
    }

    public String getBbchCode() {
        return bbchCode;
    }

    public void setBbchCode(final String bbchCode) {
        this.bbchCode = bbchCode;
    }
}
