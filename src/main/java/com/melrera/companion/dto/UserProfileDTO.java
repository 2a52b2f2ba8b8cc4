/*
 * Holds the public view of a user returned by the webservice: identity and profile text, farm
 * position, crops and networks, a badge code, scores and counters, and an activation date. Gson
 * fills every field from the snake_case key in its annotation, and the wrapper types stay null
 * when a key is missing. It carries no email, authentication token or settings flags.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Profil public d'un utilisateur (écran d'un autre observateur, classement).
 */
public class UserProfileDTO implements Serializable {

    /**
     * id is a Long, so a profile parsed without an id holds null here and cannot be matched to a
     * user by id.
     */
    @SerializedName("id")
    private Long id;
    @SerializedName("username")
    private String username;
    @SerializedName("gender")
    private String gender;
    @SerializedName("photo")
    private String photo;
    @SerializedName("profession")
    private String profession;
    @SerializedName("description")
    private String description;
    @SerializedName("twitter_account")
    private String twitterAccount;
    /**
     * phone_number arrives as a plain string. Nothing in this class checks a visibility setting,
     * so the caller decides whether to show it.
     */
    @SerializedName("phone_number")
    private String phoneNumber;
    /**
     * Both coordinates are Double wrappers and may be null independently; check both before
     * unboxing them to place the farm.
     */
    @SerializedName("farm_latitude")
    private Double farmLatitude;
    @SerializedName("farm_longitude")
    private Double farmLongitude;
    /**
     * The lists keep the reference that Gson or the setter gave them, and they are null rather
     * than empty when the key is missing.
     */
    @SerializedName("crops")
    private List<String> crops;
    @SerializedName("networks")
    private List<NetworkDTO> networks;
    @SerializedName("badge_code")
    private String badgeCode;
    /**
     * The two scores are separate Long wrappers and nothing here adds them. A total such as 120
     * weekly plus 30 bonus, giving 150, must be computed by the caller after null checks on both.
     */
    @SerializedName("weekly_program_score")
    private Long weeklyProgramScore;
    @SerializedName("bonus_score")
    private Long bonusScore;
    /**
     * observationsCount and observationsInCampaignCount are independent counters taken as sent;
     * this class does not check that the campaign count stays within the total.
     */
    @SerializedName("observations_count")
    private Long observationsCount;
    @SerializedName("observations_in_campaign_count")
    private Long observationsInCampaignCount;
    /**
     * Gson parses activation_date with the date format of the Gson instance in use; a value it
     * cannot read fails the whole profile parse.
     */
    @SerializedName("activation_date")
    private Date activationDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTwitterAccount() {
        return twitterAccount;
    }

    public void setTwitterAccount(String twitterAccount) {
        this.twitterAccount = twitterAccount;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Double getFarmLatitude() {
        return farmLatitude;
    }

    public void setFarmLatitude(Double farmLatitude) {
        this.farmLatitude = farmLatitude;
    }

    public Double getFarmLongitude() {
        return farmLongitude;
    }

    public void setFarmLongitude(Double farmLongitude) {
        this.farmLongitude = farmLongitude;
    }

    public List<String> getCrops() {
        return crops;
    }

    public void setCrops(List<String> crops) {
        this.crops = crops;
    }

    public List<NetworkDTO> getNetworks() {
        return networks;
    }

    public void setNetworks(List<NetworkDTO> networks) {
        this.networks = networks;
    }

    public String getBadgeCode() {
        return badgeCode;
    }

    public void setBadgeCode(String badgeCode) {
        this.badgeCode = badgeCode;
    }

    public Long getWeeklyProgramScore() {
        return weeklyProgramScore;
    }

    public void setWeeklyProgramScore(Long weeklyProgramScore) {
        this.weeklyProgramScore = weeklyProgramScore;
    }

    public Long getBonusScore() {
        return bonusScore;
    }

    public void setBonusScore(Long bonusScore) {
        this.bonusScore = bonusScore;
    }

    public Long getObservationsCount() {
        return observationsCount;
    }

    public void setObservationsCount(Long observationsCount) {
        this.observationsCount = observationsCount;
    }

    public Long getObservationsInCampaignCount() {
        return observationsInCampaignCount;
    }

    public void setObservationsInCampaignCount(Long observationsInCampaignCount) {
        this.observationsInCampaignCount = observationsInCampaignCount;
    }

    public Date getActivationDate() {
        return activationDate;
    }

    public void setActivationDate(Date activationDate) {
        this.activationDate = activationDate;
    }
}
