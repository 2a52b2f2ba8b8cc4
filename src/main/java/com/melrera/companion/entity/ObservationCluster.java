/*
 * Maps a row of observations_clusters and also carries three values that are never persisted.
 * observationDate, latitude and longitude have no DatabaseField annotation, so they live only in
 * memory and in serialized copies. Observation's cluster constructor reads the user id, creation
 * date, crop, seed and these unpersisted coordinates from an instance of this class.
 */
package com.melrera.companion.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "observations_clusters")
public class ObservationCluster implements Serializable {

    @DatabaseField(columnName = "id", id = true)
    private Long id;

    /**
     * Foreign without auto-refresh, so a loaded cluster holds a User with only its id set. That id
     * is all Observation's constructor needs.
     */
    @DatabaseField(columnName = "user_id", foreign = true)
    private User user;

    @DatabaseField(columnName = "parcel_id")
    private Long parcelId;

    @DatabaseField(columnName = "creation_date", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    private Date creationDate;

    @DatabaseField(columnName = "crop_code")
    private String cropCode;

    @DatabaseField(columnName = "seed_id")
    private Long seedId;

    /**
     * Unlike creationDate, this date has no dataType or format, so ORMLite stores it with its
     * default Date persister and the two date columns are not in the same form.
     */
    @DatabaseField(columnName = "sowing_date")
    private Date sowingDate;

    /**
     * Primitive boolean, so new clusters are written with false until setSentToVigiculture(true)
     * is called.
     */
    @DatabaseField(columnName = "is_sent_to_vigiculture")
    private boolean isSentToVigiculture;

    @DatabaseField(columnName = "parcel_name")
    private String parcelName;

    /**
     * Not annotated, so ORMLite ignores it: values set here are lost when the cluster is saved and
     * reloaded.
     */
    private Date observationDate;

    /**
     * Must be set, together with longitude, before building an Observation from this cluster, or
     * the observation gets null coordinates.
     */
    private Double latitude;

    private Double longitude;

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(final User user) {
        this.user = user;
    }

    public Long getParcelId() {
        return parcelId;
    }

    public void setParcelId(final Long parcelId) {
        this.parcelId = parcelId;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(final Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getCropCode() {
        return cropCode;
    }

    public void setCropCode(final String cropCode) {
        this.cropCode = cropCode;
    }

    public Long getSeedId() {
        return seedId;
    }

    public void setSeedId(final Long seedId) {
        this.seedId = seedId;
    }

    public Date getSowingDate() {
        return sowingDate;
    }

    public void setSowingDate(final Date sowingDate) {
        this.sowingDate = sowingDate;
    }

    public boolean isSentToVigiculture() {
        return isSentToVigiculture;
    }

    public void setSentToVigiculture(final boolean sentToVigiculture) {
        isSentToVigiculture = sentToVigiculture;
    }

    public String getParcelName() {
        return parcelName;
    }

    public void setParcelName(final String parcelName) {
        this.parcelName = parcelName;
    }

    public Date getObservationDate() {
        return observationDate;
    }

    public void setObservationDate(final Date observationDate) {
        this.observationDate = observationDate;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(final Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(final Double longitude) {
        this.longitude = longitude;
    }
}
