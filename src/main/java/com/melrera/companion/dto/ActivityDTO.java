/*
 * Carries one activity entry that Gson reads from JSON, binding each field to the key in its
 * @SerializedName. Beside ids, flags and dates, an entry can hold a nested InAppMessageDTO and
 * NetworkDTO, filled from the inapp_message and network objects. The string constants and TYPES
 * are static, so neither Gson nor Java serialization writes them with an instance. No method
 * validates or links fields, and each setter stores its argument as given.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ActivityDTO implements Serializable {


    /**
     * Four of these constants hold a value spelled unlike their name, such as GROUPINFOMAJ holding
     * "GROUP_INFO_MAJ_NOTIFY", so compare against the constant rather than a string built from its
     * name.
     */
    public final static String INAPPMESSAGE = "INAPPMESSAGE";
    public final static String GROUPINVITATION = "GROUPINVITATION";
    public final static String AFTERGROUPINVITATION = "AFTERGROUPINVITATION";
    public final static String PARAMPHONEREQUEST = "PARAMPHONEREQUEST";
    public final static String GROUPINFOMAJ = "GROUP_INFO_MAJ_NOTIFY";
    public final static String NEWWEEKLYPROGRAM = "NEW_WEEKLY_PROGRAM";
    public final static String NEWBADGE = "NEW_BADGE";
    public final static String PREMIUMMODEACTIVATION = "PREMIUM_MODE_ACTIVATION";
    /**
     * Copying into an ArrayList lets TYPES accept add and remove, unlike the fixed-size
     * Arrays.asList view. Because the field is static and not final, any change to it is seen by
     * every caller.
     */
    public static List<String> TYPES = new ArrayList<>(Arrays.asList(INAPPMESSAGE, GROUPINVITATION, AFTERGROUPINVITATION, PARAMPHONEREQUEST, GROUPINFOMAJ, NEWWEEKLYPROGRAM, NEWBADGE, PREMIUMMODEACTIVATION));


    @SerializedName("id")
    private Long id;


    @SerializedName("user_id")
    private Long userId;


    @SerializedName("inapp_message_id")
    private Long inAppMsgId;

    @SerializedName("title")
    private String title;

    @SerializedName("type_activity")
    private String type;


    /**
     * Boxed, so null when the key is absent. Unboxing getOpened() or getDeleted() in a condition
     * then throws NullPointerException.
     */
    @SerializedName("is_opened")
    private Boolean isOpened;

    @SerializedName("is_deleted")
    private Boolean isDeleted;

    /**
     * Text-to-Date conversion follows the date format of whichever Gson instance reads the JSON.
     */
    @SerializedName("creation_date")
    private Date creationDate;

    @SerializedName("opened_date")
    private Date openedDate;

    @SerializedName("begin_date")
    private Date beginDate;

    @SerializedName("end_date")
    private Date endDate;


    /**
     * Java serialization of an activity also writes this field and networkDTO, so their classes
     * must be Serializable or writeObject throws NotSerializableException.
     */
    @SerializedName("inapp_message")
    private InAppMessageDTO inAppMessageDTO;

    @SerializedName("from_user_fullname")
    private String fromUserFullName;

    @SerializedName("network")
    private NetworkDTO networkDTO;


    @SerializedName("meta_data")
    private String metaData;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getInAppMsgId() {
        return inAppMsgId;
    }

    public void setInAppMsgId(Long inAppMsgId) {
        this.inAppMsgId = inAppMsgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getOpened() {
        return isOpened;
    }

    public void setOpened(Boolean opened) {
        isOpened = opened;
    }


    public Boolean getDeleted() {
        return isDeleted;
    }

    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getOpenedDate() {
        return openedDate;
    }

    public void setOpenedDate(Date openedDate) {
        this.openedDate = openedDate;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public InAppMessageDTO getInAppMessageDTO() {
        return inAppMessageDTO;
    }

    public void setInAppMessageDTO(InAppMessageDTO inAppMessageDTO) {
        this.inAppMessageDTO = inAppMessageDTO;
    }

    public String getFromUserFullName() {
        return fromUserFullName;
    }

    public void setFromUserFullName(String fromUserFullName) {
        this.fromUserFullName = fromUserFullName;
    }

    public NetworkDTO getNetworkDTO() {
        return networkDTO;
    }

    public void setNetworkDTO(NetworkDTO networkDTO) {
        this.networkDTO = networkDTO;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }
}
