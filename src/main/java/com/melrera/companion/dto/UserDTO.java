/*
 * Gson maps every field to the snake_case key in its annotation, both when reading and when
 * writing JSON. Identity and profile text, farm coordinates, preferences, flags, the
 * authentication token and nested lists of crops, parcels and networks all travel in this one
 * object. With default Gson settings, null fields are left out of the JSON written from it, while
 * primitive flags are always written. Because the class is Serializable, Java serialization of an
 * instance also writes the lists, so the UserParcel and NetworkDTO elements must be serializable
 * at runtime or writing fails.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import com.melrera.companion.entity.UserParcel;

/**
 * Utilisateur tel que le webservice l'échange (inscription, connexion, mise à jour).
 */
public class UserDTO implements Serializable {

    /**
     * Long rather than long, so an object built locally and never filled keeps a null id.
     */
    @SerializedName("id")
    private Long id;
    @SerializedName("email")
    private String email;
    @SerializedName("firstname")
    private String firstname;
    @SerializedName("lastname")
    private String lastname;
    @SerializedName("username")
    private String username;
    @SerializedName("gender")
    private String gender;
    /**
     * photo and photo_base64 are separate keys; under default settings Gson writes whichever one
     * is set and drops the one that is null.
     */
    @SerializedName("photo")
    private String photo;
    @SerializedName("photo_base64")
    private String photoBase64;
    @SerializedName("language")
    private String language;
    /**
     * countryCode and language are free strings, and no format check is done on them here.
     */
    @SerializedName("country_code")
    private String countryCode;
    @SerializedName("description")
    private String description;
    /**
     * Latitude and longitude are independent Doubles. Either one may be null, so code using the
     * farm position should check both before unboxing.
     */
    @SerializedName("farm_latitude")
    private Double farmLatitude;
    @SerializedName("farm_longitude")
    private Double farmLongitude;
    /**
     * prefDistance is an Integer, so a missing pref_distance stays null rather than 0. No unit or
     * range is enforced here.
     */
    @SerializedName("pref_distance")
    private Integer prefDistance;
    /**
     * Read back through isOptinBASF, which returns the Boolean wrapper; using that result directly
     * in an if throws NullPointerException when the key was absent.
     */
    @SerializedName("optin_basf")
    private Boolean optinBASF;
    /**
     * These five flags are primitive booleans. An absent key reads as false, and unlike the
     * nullable wrappers around them they are always written to JSON, false included.
     */
    @SerializedName("is_active")
    private boolean active;
    @SerializedName("is_notified")
    private boolean notified;
    @SerializedName("is_disabled")
    private boolean disabled;
    @SerializedName("is_phone_visible")
    private boolean phoneVisible;
    @SerializedName("is_notified_weekly_program")
    private boolean notifiedWeeklyProgram;
    /**
     * premiumMode is a Boolean wrapper like optinBASF, so isPremiumMode can return null, which is
     * distinct from false.
     */
    @SerializedName("is_premium_mode")
    private Boolean premiumMode;
    /**
     * Parsed and written with the date format of the Gson instance in use; a string that format
     * cannot read makes the whole user parse fail.
     */
    @SerializedName("last_auth_date")
    private Date lastAuthDate;
    /**
     * The token is an ordinary, non-transient field. It is therefore included whenever the object
     * is turned back into JSON or written with Java serialization.
     */
    @SerializedName("token_auth")
    private String tokenAuth;
    @SerializedName("twitter_account")
    private String twitterAccount;
    @SerializedName("profession")
    private String profession;
    @SerializedName("phone_number")
    private String phoneNumber;
    /**
     * customPassword is a Boolean wrapper and stays null when is_custom_password is left out.
     */
    @SerializedName("is_custom_password")
    private Boolean customPassword;
    @SerializedName("invitation_code")
    private String invitationCode;
    /**
     * crops and crops_courses are separate string lists with no link between them enforced here.
     * The setters store the caller's list reference as it is, so later changes to that list show
     * through the getter.
     */
    @SerializedName("crops")
    private List<String> crops;
    @SerializedName("crops_courses")
    private List<String> cropsCourses;
    /**
     * Gson builds UserParcel objects straight from the nested JSON array, one per element.
     */
    @SerializedName("parcels")
    private List<UserParcel> parcels;
    /**
     * Like the other lists, networks is null rather than empty when the key is missing, so iterate
     * only after a null check.
     */
    @SerializedName("networks")
    private List<NetworkDTO> networks;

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

    public String getPhotoBase64() {
        return photoBase64;
    }

    public void setPhotoBase64(String photoBase64) {
        this.photoBase64 = photoBase64;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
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

    public Boolean isPremiumMode() {
        return premiumMode;
    }

    public void setPremiumMode(Boolean premiumMode) {
        this.premiumMode = premiumMode;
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

    public Boolean getCustomPassword() {
        return customPassword;
    }

    public void setCustomPassword(Boolean customPassword) {
        this.customPassword = customPassword;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public List<String> getCrops() {
        return crops;
    }

    public void setCrops(List<String> crops) {
        this.crops = crops;
    }

    public List<String> getCropsCourses() {
        return cropsCourses;
    }

    public void setCropsCourses(List<String> cropsCourses) {
        this.cropsCourses = cropsCourses;
    }

    public List<UserParcel> getParcels() {
        return parcels;
    }

    public void setParcels(List<UserParcel> parcels) {
        this.parcels = parcels;
    }

    public List<NetworkDTO> getNetworks() {
        return networks;
    }

    public void setNetworks(List<NetworkDTO> networks) {
        this.networks = networks;
    }
}
