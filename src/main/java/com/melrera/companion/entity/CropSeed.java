/*
 * Maps one seed variety to a row of crops_seeds keyed by a numeric id, and ties it to a crop
 * through crop_code and to a country through country_code.
 */
package com.melrera.companion.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * Variété (semence) d'une culture dans un pays (table crops_seeds).
 */
@DatabaseTable(tableName = "crops_seeds")
public class CropSeed implements Serializable {

    /**
     * Declared with id=true rather than generatedId, so the caller must set the id before saving.
     */
    @DatabaseField(columnName = "id", id = true)
    private Long id;
    @DatabaseField(columnName = "name")
    private String name;
    /**
     * crop_code holds a crop code as plain text; no foreign key is declared, so a row can name a
     * code that is absent from crops.
     */
    @DatabaseField(columnName = "crop_code")
    private String cropCode;
    @DatabaseField(columnName = "country_code")
    private String countryCode;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
