/*
 * Maps one row of the pests table through ORMLite, keyed by code. The type column holds the kind
 * of the row as text, and the three static arrays name the literal values that column takes.
 */
package com.melrera.companion.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * Bioagresseur du référentiel (table pests) : ravageur, maladie ou divers selon son type.
 */
@DatabaseTable(tableName = "pests")
public class Pest implements Serializable {

    /**
     * Primary key set by the app rather than the database, so creating a row whose code is already
     * stored fails as a duplicate key.
     */
    @DatabaseField(columnName = "code", id = true)
    private String code;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "language")
    private String language;
    /**
     * Plain text, not an enum, so any value the table holds is accepted here.
     */
    @DatabaseField(columnName = "type")
    private String type;

    // Types du référentiel
    public static String[] TYPE_PEST = {"PEST"};
    /**
     * Like TYPE_PEST, a one-element array holding the literal type value for this kind.
     */
    public static String[] TYPE_DISEASE = {"DISEASE"};
    public static String[] TYPE_VARIOUS = {"VARIOUS"};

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
