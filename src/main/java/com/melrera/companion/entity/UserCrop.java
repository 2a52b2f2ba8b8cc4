/*
 * Links one User to one Crop as a favourite: each row of users_crops holds a database-generated id
 * and the keys of both.
 */
package com.melrera.companion.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * Culture favorite d'un utilisateur (table users_crops).
 */
@DatabaseTable(tableName = "users_crops")
public class UserCrop implements Serializable {

    /**
     * Generated by the database on create and written back into this field by ORMLite; leave it
     * null for a new row.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private Long id;
    /**
     * Only the referenced object's key is stored, so a queried row gets a User with just its id
     * filled in.
     */
    @DatabaseField(columnName = "user_id", foreign = true)
    private User user;
    @DatabaseField(columnName = "crop_code", foreign = true)
    private Crop crop;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Crop getCrop() {
        return crop;
    }

    public void setCrop(Crop crop) {
        this.crop = crop;
    }
}
