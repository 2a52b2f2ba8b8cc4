/*
 * Maps one application module to a row of modules keyed by code, with its name and language as
 * columns, plus an active flag held in memory.
 */
package com.melrera.companion.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * Module de l'application proposé dans le menu (table modules).
 */
@DatabaseTable(tableName = "modules")
public class Module implements Serializable {

    @DatabaseField(columnName = "code", id = true)
    private String code;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "language")
    private String language;
    /**
     * active has no DatabaseField annotation, so ORMLite neither stores nor reads it. A module
     * loaded from the table starts as false, and a value from setActive lasts only as long as that
     * object.
     */
    private boolean active;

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

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
