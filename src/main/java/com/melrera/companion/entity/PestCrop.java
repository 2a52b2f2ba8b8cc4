/*
 * Maps a row of pests_crops, which links a pest to a crop for a country and carries picture paths,
 * description texts, an order value and flags for that pair. The class holds state only. Pest and
 * crop are foreign fields without auto-refresh, and the list-like values are raw strings that this
 * class never parses.
 */
package com.melrera.companion.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "pests_crops")
public class PestCrop {
    /**
     * Not generated by ORMLite, so it must be set before the row is created.
     */
    @DatabaseField(columnName = "id", id = true)
    private Long id;

    /**
     * Both foreign columns store only the linked object's id. After a query, getPest and getCrop
     * return objects with just that id set, so their other fields read as null until the Pest and
     * Crop are refreshed through their DAOs.
     */
    @DatabaseField(columnName = "pest_code", foreign = true)
    private Pest pest;

    @DatabaseField(columnName = "crop_code", foreign = true)
    private Crop crop;

    @DatabaseField(columnName = "country_code")
    private String countryCode;

    @DatabaseField(columnName = "months")
    private String months;

    /**
     * Stored as a String here, while PestCropNota maps a column of the same name, meto_code, to an
     * Integer, so comparing the two needs a conversion.
     */
    @DatabaseField(columnName = "meto_code")
    private String metoCode;

    @DatabaseField(columnName = "picture1")
    private String picture1;

    @DatabaseField(columnName = "picture2")
    private String picture2;

    @DatabaseField(columnName = "picture3")
    private String picture3;

    /**
     * Field name and column differ: icon is persisted as picture_icon.
     */
    @DatabaseField(columnName = "picture_icon")
    private String icon;

    @DatabaseField(columnName = "description")
    private String description;

    @DatabaseField(columnName = "sympt")
    private String sympt;

    /**
     * Nullable Long; nothing in this class sorts by it or checks for duplicates.
     */
    @DatabaseField(columnName = "line_order")
    private Long lineOrder;

    /**
     * Boxed Boolean: a NULL column gives null, not false, so unboxing it in a condition throws a
     * NullPointerException.
     */
    @DatabaseField(columnName = "seed_mandatory")
    private Boolean seedMandatory;

    @DatabaseField(columnName = "stage_code")
    private Integer stageCode;

    /**
     * The official meto list and the characteristic list are single text columns; splitting them
     * into items is left to callers.
     */
    @DatabaseField(columnName = "official_meto_list")
    private String officialMetoList;

    @DatabaseField(columnName = "characteristic_list")
    private String characteristicList;

    /**
     * Getter and setter drop the is prefix (getOfficial / setOfficial), and the getter returns the
     * boxed value, null included.
     */
    @DatabaseField(columnName = "is_official")
    private Boolean isOfficial;

    @DatabaseField(columnName = "official_description")
    private String officialDescription;

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public Pest getPest() {
        return pest;
    }

    public void setPest(final Pest pest) {
        this.pest = pest;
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

    public void setCountryCode(final String countryCode) {
        this.countryCode = countryCode;
    }

    public String getMonths() {
        return months;
    }

    public void setMonths(final String months) {
        this.months = months;
    }

    public String getMetoCode() {
        return metoCode;
    }

    public void setMetoCode(final String metoCode) {
        this.metoCode = metoCode;
    }

    public String getPicture1() {
        return picture1;
    }

    public void setPicture1(final String picture1) {
        this.picture1 = picture1;
    }

    public String getPicture2() {
        return picture2;
    }

    public void setPicture2(final String picture2) {
        this.picture2 = picture2;
    }

    public String getPicture3() {
        return picture3;
    }

    public void setPicture3(final String picture3) {
        this.picture3 = picture3;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(final String icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getSympt() {
        return sympt;
    }

    public void setSympt(final String sympt) {
        this.sympt = sympt;
    }

    public Long getLineOrder() {
        return lineOrder;
    }

    public void setLineOrder(final Long lineOrder) {
        this.lineOrder = lineOrder;
    }

    public Boolean getSeedMandatory() {
        return seedMandatory;
    }

    public void setSeedMandatory(final Boolean seedMandatory) {
        this.seedMandatory = seedMandatory;
    }

    public Integer getStageCode() {
        return stageCode;
    }

    public void setStageCode(final Integer stageCode) {
        this.stageCode = stageCode;
    }

    public String getOfficialMetoList() {
        return officialMetoList;
    }

    public void setOfficialMetoList(final String officialMetoList) {
        this.officialMetoList = officialMetoList;
    }

    public String getCharacteristicList() {
        return characteristicList;
    }

    public void setCharacteristicList(final String characteristicList) {
        this.characteristicList = characteristicList;
    }

    public Boolean getOfficial() {
        return isOfficial;
    }

    public void setOfficial(final Boolean official) {
        isOfficial = official;
    }

    public String getOfficialDescription() {
        return officialDescription;
    }

    public void setOfficialDescription(final String officialDescription) {
        this.officialDescription = officialDescription;
    }
}
