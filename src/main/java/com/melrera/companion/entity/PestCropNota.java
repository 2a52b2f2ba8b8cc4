/*
 * Maps a row of pests_crops_notas, tying a notation to a pest, a crop and a country together with
 * a risk level, an order value, an official flag, a meto code and a min/max value pair.
 */
package com.melrera.companion.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "pests_crops_notas")
public class PestCropNota {

    @DatabaseField(columnName = "id", id = true)
    private Long id;

    /**
     * All three foreign fields use foreignAutoRefresh, so loading one row issues up to three extra
     * queries to fill the Notation, Pest and Crop. Loading a list of n rows can therefore cost up
     * to 3n additional lookups.
     */
    @DatabaseField(columnName = "nota_code", foreign = true, foreignAutoRefresh = true)
    private Notation nota;

    @DatabaseField(columnName = "pest_code", foreign = true, foreignAutoRefresh = true)
    private Pest pest;

    @DatabaseField(columnName = "crop_code", foreign = true, foreignAutoRefresh = true)
    private Crop crop;

    @DatabaseField(columnName = "country_code")
    private String countryCode;

    @DatabaseField(columnName = "risk_level")
    private Long riskLevel;

    @DatabaseField(columnName = "line_order")
    private Long lineOrder;

    /**
     * Boxed, so getOfficial returns null when the column is NULL.
     */
    @DatabaseField(columnName = "is_official")
    private Boolean isOfficial;

    /**
     * Integer here, while PestCrop maps a column of the same name to a String.
     */
    @DatabaseField(columnName = "meto_code")
    private Integer metoCode;

    /**
     * Both bounds are nullable Integers, and nothing here checks that minValue is not greater than
     * maxValue. A null bound must be handled by the reader.
     */
    @DatabaseField(columnName = "min_value")
    private Integer minValue;

    @DatabaseField(columnName = "max_value")
    private Integer maxValue;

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

    public Long getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(final Long riskLevel) {
        this.riskLevel = riskLevel;
    }

    public Notation getNota() {
        return nota;
    }

    public void setNota(final Notation nota) {
        this.nota = nota;
    }

    public Long getLineOrder() {
        return lineOrder;
    }

    public void setLineOrder(final Long lineOrder) {
        this.lineOrder = lineOrder;
    }

    public Boolean getOfficial() {
        return isOfficial;
    }

    public void setOfficial(final Boolean official) {
        isOfficial = official;
    }

    public Integer getMetoCode() {
        return metoCode;
    }

    public void setMetoCode(final Integer metoCode) {
        this.metoCode = metoCode;
    }

    public Integer getMinValue() {
        return minValue;
    }

    public void setMinValue(final Integer minValue) {
        this.minValue = minValue;
    }

    public Integer getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(final Integer maxValue) {
        this.maxValue = maxValue;
    }
}
