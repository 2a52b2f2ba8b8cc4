/*
 * Holds one badge definition as Gson reads it from JSON: a code, a minimum score, an icon, and
 * title and description strings, each tied to its snake_case key.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Fields have package access, so any class in com.melrera.companion.dto can read and write them
 * without the accessors.
 */
public class BadgeDTO implements Serializable {


    @SerializedName("badge_code")
    String badgeCode;
    /**
     * Boxed Long, so null when score_min is absent. Comparing it with a score by unboxing then
     * throws NullPointerException.
     */
    @SerializedName("score_min")
    Long scoreMin;
    @SerializedName("icon")
    String icon;
    /**
     * Stored as a plain String, and nothing here resolves it to display text.
     */
    @SerializedName("title_resource")
    String titleResource;
    @SerializedName("description_resource")
    String descriptionResource;

    public String getBadgeCode() {
        return badgeCode;
    }

    public void setBadgeCode(String badgeCode) {
        this.badgeCode = badgeCode;
    }

    public Long getScoreMin() {
        return scoreMin;
    }

    public void setScoreMin(Long scoreMin) {
        this.scoreMin = scoreMin;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitleResource() {
        return titleResource;
    }

    public void setTitleResource(String titleResource) {
        this.titleResource = titleResource;
    }

    public String getDescriptionResource() {
        return descriptionResource;
    }

    public void setDescriptionResource(String descriptionResource) {
        this.descriptionResource = descriptionResource;
    }
}
