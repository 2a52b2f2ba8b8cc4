/*
 * Maps one row of the observations table and can be built from an ObservationCluster, so that a
 * new observation inherits the cluster's user, position, date, crop and seed. Only the growth
 * stage, pest and networks come from the caller, and the country code is copied from
 * ApplicationContext.COUNTRY_CODE at construction time. Everything else stays null until it is set
 * through the setters, including the id, modification date, comment, photo path, notation, risk
 * level, cluster id and official notation. The class is Serializable, so instances can be passed
 * between components as whole objects.
 */
package com.melrera.companion.entity;

import com.melrera.companion.ApplicationContext;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "observations")
public class Observation implements Serializable {
    /**
     * Not generated by ORMLite, and the cluster constructor leaves it null, so the caller must
     * assign it before the row is created.
     */
    @DatabaseField(columnName = "id", id = true)
    private Long id;

    @DatabaseField(columnName = "user_id")
    private Long userId;

    @DatabaseField(columnName = "latitude")
    private Double latitude;

    @DatabaseField(columnName = "longitude")
    private Double longitude;

    /**
     * All three dates are stored as text with second precision: a Date of 09:30:00.750 comes back
     * as 09:30:00.000. Equality checks against an in-memory Date can therefore fail after a round
     * trip.
     */
    @DatabaseField(columnName = "creation_date", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    private Date creationDate;

    @DatabaseField(columnName = "observation_date", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    private Date observationDate;

    @DatabaseField(columnName = "modification_date", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    private Date modificationDate;

    @DatabaseField(columnName = "crop_code")
    private String cropCode;

    @DatabaseField(columnName = "seed_id")
    private Long seedId;

    @DatabaseField(columnName = "growthstage_code")
    private String growthstageCode;

    @DatabaseField(columnName = "pest_code")
    private String pestCode;

    @DatabaseField(columnName = "comment")
    private String comment;

    @DatabaseField(columnName = "local_photo_path")
    private String localPhotoPath;

    /**
     * Field name and column name differ: notationCode is persisted as nota_code, which matters
     * when writing raw queries.
     */
    @DatabaseField(columnName = "nota_code")
    private String notationCode;

    @DatabaseField(columnName = "risk_level")
    private Long riskLevel;

    @DatabaseField(columnName = "country_code")
    private String countryCode;

    @DatabaseField(columnName = "networks")
    private String networks;

    /**
     * Plain Long, not a foreign field. The cluster constructor does not fill it even though it
     * receives a cluster, so the link to the cluster must be set with setClusterId.
     */
    @DatabaseField(columnName = "cluster_id")
    private Long clusterId;

    @DatabaseField(columnName = "official_nota")
    private String officialNota;

    public Observation() {
        //default constructor needed by ormlite
    }

    /**
     * Reads latitude and longitude from the cluster's unpersisted fields, so a cluster freshly
     * loaded from the database gives null coordinates unless they were set first. A cluster
     * without a user throws a NullPointerException on the first line.
     */
    public Observation(final ObservationCluster cluster, final String growthstageCode, final String pestCode, final String networks) {
        this.userId = cluster.getUser().getId();
        this.latitude = cluster.getLatitude();
        this.longitude = cluster.getLongitude();
        this.creationDate = cluster.getCreationDate();
        // The observation date is taken from the cluster's creation date, not from its
        // observationDate field, so both dates start equal.
        this.observationDate = cluster.getCreationDate();
        this.cropCode = cluster.getCropCode();
        this.seedId = cluster.getSeedId();
        this.growthstageCode = growthstageCode;
        this.pestCode = pestCode;
        // Read once here; changing ApplicationContext.COUNTRY_CODE later does not affect
        // observations already built.
        this.countryCode = ApplicationContext.COUNTRY_CODE;
        this.networks = networks;
    }

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(final Long userId) {
        this.userId = userId;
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

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(final Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getObservationDate() {
        return observationDate;
    }

    public void setObservationDate(final Date observationDate) {
        this.observationDate = observationDate;
    }

    public Date getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(final Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    public String getCropCode() {
        return cropCode;
    }

    public void setCropCode(final String cropCode) {
        this.cropCode = cropCode;
    }

    public String getGrowthstageCode() {
        return growthstageCode;
    }

    public void setGrowthstageCode(final String growthstageCode) {
        this.growthstageCode = growthstageCode;
    }

    public String getPestCode() {
        return pestCode;
    }

    public void setPestCode(final String pestCode) {
        this.pestCode = pestCode;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(final String comment) {
        this.comment = comment;
    }

    public String getLocalPhotoPath() {
        return localPhotoPath;
    }

    public void setLocalPhotoPath(final String localPhotoPath) {
        this.localPhotoPath = localPhotoPath;
    }

    public String getNotationCode() {
        return notationCode;
    }

    public void setNotationCode(final String notationCode) {
        this.notationCode = notationCode;
    }

    public Long getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(final Long riskLevel) {
        this.riskLevel = riskLevel;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(final String countryCode) {
        this.countryCode = countryCode;
    }

    public String getNetworks() {
        return networks;
    }

    public void setNetworks(final String networks) {
        this.networks = networks;
    }

    public Long getSeedId() {
        return seedId;
    }

    public void setSeedId(final Long seedId) {
        this.seedId = seedId;
    }

    public Long getClusterId() {
        return clusterId;
    }

    public void setClusterId(final Long clusterId) {
        this.clusterId = clusterId;
    }

    public String getOfficialNota() {
        return officialNota;
    }

    public void setOfficialNota(final String officialNota) {
        this.officialNota = officialNota;
    }
}
