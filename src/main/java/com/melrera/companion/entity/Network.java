/*
 * Maps one network to a row of networks keyed by its numeric id, with a name and a premium flag.
 */
package com.melrera.companion.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * Réseau (groupe) dont l'utilisateur connecté est membre (table networks).
 */
@DatabaseTable(tableName = "networks")
public class Network implements Serializable {

    /**
     * This is the primary key but is not generated, so each row must be saved with an id already
     * set by the caller.
     */
    @DatabaseField(columnName = "id", id = true)
    private Long id;
    @DatabaseField(columnName = "name")
    private String name;
    /**
     * A Boolean wrapper, so getPremium can return null; unboxing that result in an if throws
     * NullPointerException.
     */
    @DatabaseField(columnName = "is_premium")
    private Boolean premium;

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

    public Boolean getPremium() {
        return premium;
    }

    public void setPremium(Boolean premium) {
        this.premium = premium;
    }
}
