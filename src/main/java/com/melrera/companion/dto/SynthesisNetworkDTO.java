/*
 * Describes one network within a synthesis: its id, name and image, its own top-pest list, an
 * optional info message with title and date, and an invitation activity id. Gson fills each field
 * from its @SerializedName key.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class SynthesisNetworkDTO implements Serializable {
    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;
    @SerializedName("image")
    private String image;
    /**
     * Entries use the same SynthesisCropPestDTO type as the top-level top_pests list in
     * SynthesisDTO; the field is null when the key is absent.
     */
    @SerializedName("top_pests")
    private List<SynthesisCropPestDTO> topPests;
    @SerializedName("info_message_title")
    private String infoMessageTitle;
    @SerializedName("info_message")
    private String infoMessage;
    /**
     * Gson turns info_message_date into a Date using the date format configured on the Gson
     * instance that reads it; a format mismatch makes parsing fail.
     */
    @SerializedName("info_message_date")
    private Date infoMessageDate;
    @SerializedName("invitation_activity_id")
    private Integer invitationActivityId;

    public SynthesisNetworkDTO() {
        // empty
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<SynthesisCropPestDTO> getTopPests() {
        return topPests;
    }

    public void setTopPests(List<SynthesisCropPestDTO> topPests) {
        this.topPests = topPests;
    }

    public String getInfoMessageTitle() {
        return infoMessageTitle;
    }

    public void setInfoMessageTitle(String infoMessageTitle) {
        this.infoMessageTitle = infoMessageTitle;
    }

    public String getInfoMessage() {
        return infoMessage;
    }

    public void setInfoMessage(String infoMessage) {
        this.infoMessage = infoMessage;
    }

    /**
     * Returns the stored Date object, so a caller that changes it also changes this DTO.
     */
    public Date getInfoMessageDate() {
        return infoMessageDate;
    }

    public void setInfoMessageDate(Date infoMessageDate) {
        this.infoMessageDate = infoMessageDate;
    }

    public Integer getInvitationActivityId() {
        return invitationActivityId;
    }

    public void setInvitationActivityId(Integer invitationActivityId) {
        this.invitationActivityId = invitationActivityId;
    }
}
