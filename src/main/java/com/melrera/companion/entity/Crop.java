/*
 * Maps one crop to an ORMLite row in the crops table, one column per field, with code as the
 * primary key so that lookups and updates go by code. ORMLite builds instances through the
 * implicit no-arg constructor.
 */
package com.melrera.companion.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * Culture du référentiel (table crops), identifiée par son code.
 */
@DatabaseTable(tableName = "crops")
public class Crop implements Serializable {

    @DatabaseField(columnName = "code", id = true)
    private String code;
    @DatabaseField(columnName = "name")
    private String name;
    /**
     * language is an ordinary column, and since code alone is the key, the table holds a single
     * name per code whatever the language.
     */
    @DatabaseField(columnName = "language")
    private String language;
    @DatabaseField(columnName = "picture")
    private String picture;
    /**
     * A Boolean wrapper, so a crop saved without the flag reads back as null rather than false.
     */
    @DatabaseField(columnName = "seeds_enabled")
    private Boolean seedsEnabled;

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

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Boolean getSeedsEnabled() {
        return seedsEnabled;
    }

    public void setSeedsEnabled(Boolean seedsEnabled) {
        this.seedsEnabled = seedsEnabled;
    }
}
