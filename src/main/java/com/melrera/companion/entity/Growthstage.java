/*
 * Maps one growth stage to a row of growthstages, with the stage code, its language, name and BBCH
 * code as columns.
 */
package com.melrera.companion.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * Stade de croissance (table growthstages) ; un même code existe pour plusieurs codes BBCH.
 */
@DatabaseTable(tableName = "growthstages")
public class Growthstage implements Serializable {

    /**
     * code alone is the primary key, while bbch_code and language are ordinary columns, so a row
     * is found, updated or deleted by code only.
     */
    @DatabaseField(columnName = "code", id = true)
    private String code;
    @DatabaseField(columnName = "language")
    private String language;
    @DatabaseField(columnName = "name")
    private String name;
    /**
     * Stored as text, so ordering by this column is lexical: 9 sorts after 10 unless the codes are
     * zero-padded.
     */
    @DatabaseField(columnName = "bbch_code")
    private String bbchCode;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBbchCode() {
        return bbchCode;
    }

    public void setBbchCode(String bbchCode) {
        this.bbchCode = bbchCode;
    }
}
