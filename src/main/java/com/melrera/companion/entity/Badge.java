/*
 * Stores each badge as one ORMLite row keyed by code, with the whole badge kept as an unparsed
 * string in json_data that readers must parse themselves.
 */
package com.melrera.companion.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * Badge du référentiel, gardé tel que reçu en JSON (table badge).
 */
@DatabaseTable(tableName = "badge")
public class Badge implements Serializable {

    /**
     * code is the primary key, so a second badge with the same code cannot exist beside the stored
     * one.
     */
    @DatabaseField(columnName = "code", id = true)
    private String code;
    @DatabaseField(columnName = "json_data")
    private String jsonData;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }
}
