/*
 * Holds one pest-and-crop record as Gson reads it from JSON or writes it back. Each private field
 * is bound to a snake_case key by its @SerializedName annotation, not by its Java name. Gson reads
 * and writes the fields directly, so the getters and setters serve only Java code. Renaming a
 * field leaves the JSON unchanged, but changing an annotation's key breaks the mapping. Every
 * field is an object type, so a key missing from the JSON leaves its field null. Callers should
 * check before unboxing lineOrder, seedMandatory, stageCode or isOfficial.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PestCropDTO implements Serializable {

    @SerializedName("pest_code")
    private String pestCode;
    @SerializedName("crop_code")
    private String cropCode;
    @SerializedName("country_code")
    private String countryCode;
    @SerializedName("months")
    private String months;
    /**
     * Kept as text here, whereas PestCropNotaDTO binds the same meto_code key to an Integer.
     */
    @SerializedName("meto_code")
    private String metoCode;
    @SerializedName("picture1")
    private String picture1;
    @SerializedName("picture2")
    private String picture2;
    @SerializedName("picture3")
    private String picture3;
    /**
     * The JSON key picture_icon maps to a field named icon, so the key and the accessor names
     * differ.
     */
    @SerializedName("picture_icon")
    private String icon;
    @SerializedName("description")
    private String description;
    @SerializedName("sympt")
    private String sympt;
    @SerializedName("line_order")
    private Long lineOrder;
    @SerializedName("seed_mandatory")
    private Boolean seedMandatory;
    @SerializedName("stage_code")
    private Integer stageCode;
    @SerializedName("official_meto_list")
    private String officialMetoList;
    @SerializedName("characteristic_list")
    private String characteristicList;
    /**
     * The field keeps the is prefix, but the accessors are getOfficial and setOfficial; the JSON
     * key comes from the annotation, not from either name.
     */
    @SerializedName("is_official")
    private Boolean isOfficial;
    @SerializedName("official_description")
    private String officialDescription;

    /**
     * No-argument constructor that leaves every field null; Gson can create instances through it
     * before filling the fields from JSON.
     */
    public PestCropDTO() {
        // empty constructor
    }

    public String getPestCode() {
        return pestCode;
    }

    public void setPestCode(String pestCode) {
        this.pestCode = pestCode;
    }

    public String getCropCode() {
        return cropCode;
    }

    public void setCropCode(String cropCode) {
        this.cropCode = cropCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getMonths() {
        return months;
    }

    public void setMonths(String months) {
        this.months = months;
    }

    public String getMetoCode() {
        return metoCode;
    }

    public void setMetoCode(String metoCode) {
        this.metoCode = metoCode;
    }

    public String getPicture1() {
        return picture1;
    }

    public void setPicture1(String picture1) {
        this.picture1 = picture1;
    }

    public String getPicture2() {
        return picture2;
    }

    public void setPicture2(String picture2) {
        this.picture2 = picture2;
    }

    public String getPicture3() {
        return picture3;
    }

    public void setPicture3(String picture3) {
        this.picture3 = picture3;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSympt() {
        return sympt;
    }

    public void setSympt(String sympt) {
        this.sympt = sympt;
    }

    /**
     * Null when line_order was missing; the Long is not defaulted to zero.
     */
    public Long getLineOrder() {
        return lineOrder;
    }

    public void setLineOrder(Long lineOrder) {
        this.lineOrder = lineOrder;
    }

    /**
     * May return null if seed_mandatory was absent from the JSON.
     */
    public Boolean getSeedMandatory() {
        return seedMandatory;
    }

    public void setSeedMandatory(Boolean seedMandatory) {
        this.seedMandatory = seedMandatory;
    }

    public Integer getStageCode() {
        return stageCode;
    }

    public void setStageCode(Integer stageCode) {
        this.stageCode = stageCode;
    }

    public String getOfficialMetoList() {
        return officialMetoList;
    }

    public void setOfficialMetoList(String officialMetoList) {
        this.officialMetoList = officialMetoList;
    }

    public String getCharacteristicList() {
        return characteristicList;
    }

    public void setCharacteristicList(String characteristicList) {
        this.characteristicList = characteristicList;
    }

    /**
     * Returns the wrapper as stored, so it may be null when is_official was absent; unboxing it
     * straight into a boolean would throw NullPointerException.
     */
    public Boolean getOfficial() {
        return isOfficial;
    }

    public void setOfficial(Boolean official) {
        isOfficial = official;
    }

    public String getOfficialDescription() {
        return officialDescription;
    }

    public void setOfficialDescription(String officialDescription) {
        this.officialDescription = officialDescription;
    }
}
