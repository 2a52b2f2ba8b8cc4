/*
 * Maps one row of the notas table through ORMLite: a record keyed by code, with a display name, a
 * language and an official flag, each read and written through a plain getter and setter.
 */
package com.melrera.companion.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * Notation (niveau d'attaque) du référentiel (table notas).
 */
@DatabaseTable(tableName = "notas")
public class Notation implements Serializable {

    /**
     * Primary key supplied by the app, not generated by the database, so it must be set before the
     * row is created.
     */
    @DatabaseField(columnName = "code", id = true)
    private String code;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "language")
    private String language;
    /**
     * Wrapper type, so an empty column reads back as null and getOfficial then returns null rather
     * than false.
     */
    @DatabaseField(columnName = "is_official")
    private Boolean official;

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

    public Boolean getOfficial() {
        return official;
    }

    public void setOfficial(Boolean official) {
        this.official = official;
    }
}
