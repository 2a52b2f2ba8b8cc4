/*
 * Describes one app build as Gson reads it from JSON: the target OS, build name and number, a
 * message, a release date, a mandatory flag and a download address. It is a plain bean whose
 * setters store values without checking them.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class AppVersionDTO implements Serializable{

    /**
     * Unlike the Long id in ActivityDTO, this id is a String, so it is compared with equals rather
     * than numerically.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("os_target")
    private String osTarget;

    @SerializedName("build_name")
    private String buildName;

    /**
     * Boxed Long, so null when build_num is absent. Unboxing it for a numeric comparison then
     * throws NullPointerException.
     */
    @SerializedName("build_num")
    private Long buildNum;

    @SerializedName("message")
    private String message;

    @SerializedName("release_date")
    private Date release_date;

    /**
     * Null, true and false are all possible here, so a condition on getMandatory() must handle
     * null before unboxing.
     */
    @SerializedName("is_mandatory")
    private Boolean isMandatory;

    @SerializedName("app_url")
    private String appUrl;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOsTarget() {
        return osTarget;
    }

    public void setOsTarget(String osTarget) {
        this.osTarget = osTarget;
    }

    public String getBuildName() {
        return buildName;
    }

    public void setBuildName(String buildName) {
        this.buildName = buildName;
    }

    public Long getBuildNum() {
        return buildNum;
    }

    public void setBuildNum(Long buildNum) {
        this.buildNum = buildNum;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getRelease_date() {
        return release_date;
    }

    public void setRelease_date(Date release_date) {
        this.release_date = release_date;
    }

    public Boolean getMandatory() {
        return isMandatory;
    }

    public void setMandatory(Boolean mandatory) {
        isMandatory = mandatory;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }
}
