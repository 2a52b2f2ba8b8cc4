/*
 * Maps one scoring method to a row of metos: a code key, a name, long and short unit labels, a
 * language, an official flag and optional bounds for entered values. Nothing in the class checks a
 * value against those bounds.
 */
package com.melrera.companion.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * Méthode de notation (table metos) : unité et bornes des valeurs saisies.
 */
@DatabaseTable(tableName = "metos")
public class Meto implements Serializable {

    @DatabaseField(columnName = "code", id = true)
    private String code;
    @DatabaseField(columnName = "name")
    private String name;
    /**
     * unit and unit_short are separate columns, so one can be set while the other is null.
     */
    @DatabaseField(columnName = "unit")
    private String unit;
    @DatabaseField(columnName = "unit_short")
    private String unitShort;
    @DatabaseField(columnName = "language")
    private String language;
    /**
     * Read through isOfficial, which returns the wrapper itself; a null column unboxed in an if
     * throws NullPointerException.
     */
    @DatabaseField(columnName = "is_official")
    private Boolean official;
    /**
     * Both bounds are nullable Integers, so a caller checking an entered value must test each one
     * for null first. With min 0 and max 100, an inclusive check accepts 0 and 100 and rejects
     * 101.
     */
    @DatabaseField(columnName = "min_value")
    private Integer minValue;
    @DatabaseField(columnName = "max_value")
    private Integer maxValue;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnitShort() {
        return unitShort;
    }

    public void setUnitShort(String unitShort) {
        this.unitShort = unitShort;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Boolean isOfficial() {
        return official;
    }

    public void setOfficial(Boolean official) {
        this.official = official;
    }

    public Integer getMinValue() {
        return minValue;
    }

    public void setMinValue(Integer minValue) {
        this.minValue = minValue;
    }

    public Integer getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Integer maxValue) {
        this.maxValue = maxValue;
    }
}
