package com.melrera.companion.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.Date;

/**
 * Utilisateur enregistré sur l'appareil (table users) ; le plus souvent l'utilisateur connecté.
 */
@DatabaseTable(tableName = "users")
public class User implements Serializable {

    @DatabaseField(columnName = "id", id = true)
    private Long id;
    @DatabaseField(columnName = "email")
    private String email;
    @DatabaseField(columnName = "firstname")
    private String firstname;
    @DatabaseField(columnName = "lastname")
    private String lastname;
    @DatabaseField(columnName = "username")
    private String username;
    @DatabaseField(columnName = "gender")
    private String gender;
    @DatabaseField(columnName = "photo")
    private String photo;
    @DatabaseField(columnName = "language")
    private String language;
    @DatabaseField(columnName = "country_code")
    private String countryCode;
    @DatabaseField(columnName = "farm_latitude")
    private Double farmLatitude;
    @DatabaseField(columnName = "farm_longitude")
    private Double farmLongitude;
    @DatabaseField(columnName = "pref_distance")
    private Integer prefDistance;
    @DatabaseField(columnName = "optin_basf")
    private Boolean optinBASF;
    @DatabaseField(columnName = "description")
    private String description;
    @DatabaseField(columnName = "is_active")
    private boolean active;
    @DatabaseField(columnName = "is_notified")
    private boolean notified;
    @DatabaseField(columnName = "last_auth_date", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    private Date lastAuthDate;
    @DatabaseField(columnName = "token_auth")
    private String tokenAuth;
    @DatabaseField(columnName = "is_disabled")
    private boolean disabled;
    @DatabaseField(columnName = "twitter_account")
    private String twitterAccount;
    @DatabaseField(columnName = "profession")
    private String profession;
    @DatabaseField(columnName = "phone_number")
    private String phoneNumber;
    @DatabaseField(columnName = "is_phone_visible")
    private boolean phoneVisible;
    @DatabaseField(columnName = "is_notified_weekly_program")
    private boolean notifiedWeeklyProgram;
    @DatabaseField(columnName = "invitation_code")
    private String invitationCode;
    @DatabaseField(columnName = "is_custom_password")
    private Boolean customPassword;
    @DatabaseField(columnName = "is_premium_mode")
    private Boolean premiumMode;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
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

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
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

    public Integer getPrefDistance() {
        return prefDistance;
    }

    public void setPrefDistance(Integer prefDistance) {
        this.prefDistance = prefDistance;
    }

    public Boolean isOptinBASF() {
        return optinBASF;
    }

    public void setOptinBASF(Boolean optinBASF) {
        this.optinBASF = optinBASF;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public Date getLastAuthDate() {
        return lastAuthDate;
    }

    public void setLastAuthDate(Date lastAuthDate) {
        this.lastAuthDate = lastAuthDate;
    }

    public String getTokenAuth() {
        return tokenAuth;
    }

    public void setTokenAuth(String tokenAuth) {
        this.tokenAuth = tokenAuth;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public String getTwitterAccount() {
        return twitterAccount;
    }

    public void setTwitterAccount(String twitterAccount) {
        this.twitterAccount = twitterAccount;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isPhoneVisible() {
        return phoneVisible;
    }

    public void setPhoneVisible(boolean phoneVisible) {
        this.phoneVisible = phoneVisible;
    }

    public boolean isNotifiedWeeklyProgram() {
        return notifiedWeeklyProgram;
    }

    public void setNotifiedWeeklyProgram(boolean notifiedWeeklyProgram) {
        this.notifiedWeeklyProgram = notifiedWeeklyProgram;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public Boolean getCustomPassword() {
        return customPassword;
    }

    public void setCustomPassword(Boolean customPassword) {
        this.customPassword = customPassword;
    }

    public Boolean isPremiumMode() {
        return premiumMode;
    }

    public void setPremiumMode(Boolean premiumMode) {
        this.premiumMode = premiumMode;
    }
}
