/*
 * Holds a seed reference, a crop code and a last-usage timestamp as one row of
 * crops_seeds_history.
 */
package com.melrera.companion.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "crops_seeds_history")
public class CropSeedHistory {

    @DatabaseField(columnName = "id", id = true)
    private Long id;

    /**
     * foreignAutoRefresh makes ORMLite run an extra query for the CropSeed whenever a history row
     * is loaded, so getSeed returns a fully populated object. cropCode below is a plain string,
     * not a foreign link, and is never resolved to a Crop.
     */
    @DatabaseField(columnName = "seed_id", foreign = true, foreignAutoRefresh = true)
    private CropSeed seed;

    @DatabaseField(columnName = "crop_code")
    private String cropCode;

    @DatabaseField(columnName = "last_usage", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    private Date lastUsage;

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public CropSeed getSeed() {
        return seed;
    }

    public void setSeed(final CropSeed seed) {
        this.seed = seed;
    }

    public String getCropCode() {
        return cropCode;
    }

    public void setCropCode(final String cropCode) {
        this.cropCode = cropCode;
    }

    public Date getLastUsage() {
        return lastUsage;
    }

    public void setLastUsage(final Date lastUsage) {
        this.lastUsage = lastUsage;
    }
}
