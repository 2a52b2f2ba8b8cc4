/*
 * Stores one weekly programme per row as a single text value, keyed by an id.
 */
package com.melrera.companion.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * Programme hebdomadaire de l'utilisateur, gardé tel que reçu en JSON (table weekly_course).
 */
@DatabaseTable(tableName = "weekly_course")
public class WeeklyCourse implements Serializable {

    /**
     * Set by the app, not generated; creating a row with an id already stored fails as a duplicate
     * key.
     */
    @DatabaseField(columnName = "id", id = true)
    private Long id;
    /**
     * Nothing in this class parses the text; readers must decode it themselves.
     */
    @DatabaseField(columnName = "json_data")
    private String jsonData;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }
}
