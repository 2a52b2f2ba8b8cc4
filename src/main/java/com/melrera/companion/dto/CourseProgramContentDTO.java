/*
 * Describes one content item inside a course program as Gson reads it: an action type; a pest
 * code, name and image; quantity and score goals; its order in the program; a mandatory flag; and
 * a raw metadata string. The goals, the order and the flag are primitives, so an absent key leaves
 * them at 0 or false rather than null.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CourseProgramContentDTO implements Serializable{

    @SerializedName("content_id")
    private Long contentId;

    @SerializedName("action_type")
    private String actionType;

    @SerializedName("pest_code")
    private String pestCode;
    @SerializedName("pest_name")
    private String pestName;
    @SerializedName("pest_img")
    private String pestImg;

    /**
     * An absent quantity_goal reads as 0, the same as an explicit 0. A JSON number outside int
     * range makes Gson throw instead of wrapping.
     */
    @SerializedName("quantity_goal")
    private int quantityGoal;
    @SerializedName("score_goal")
    private int scoreGoal;

    /**
     * This value is only stored. Nothing here sorts contents by it, and duplicate or gapped orders
     * are accepted.
     */
    @SerializedName("order_in_program")
    private int orderInProgram;

    @SerializedName("mandatory")
    private boolean mandatory;

    /**
     * Kept as a raw String that nothing here parses.
     */
    @SerializedName("meta_data")
    private String metaData;


    public Long getContentId() {
        return contentId;
    }

    public void setContentId(Long contentId) {
        this.contentId = contentId;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getPestCode() {
        return pestCode;
    }

    public void setPestCode(String pestCode) {
        this.pestCode = pestCode;
    }

    public String getPestName() {
        return pestName;
    }

    public void setPestName(String pestName) {
        this.pestName = pestName;
    }

    public String getPestImg() {
        return pestImg;
    }

    public void setPestImg(String pestImg) {
        this.pestImg = pestImg;
    }

    public int getQuantityGoal() {
        return quantityGoal;
    }

    public void setQuantityGoal(int quantityGoal) {
        this.quantityGoal = quantityGoal;
    }

    public int getScoreGoal() {
        return scoreGoal;
    }

    public void setScoreGoal(int scoreGoal) {
        this.scoreGoal = scoreGoal;
    }

    public int getOrderInProgram() {
        return orderInProgram;
    }

    public void setOrderInProgram(int orderInProgram) {
        this.orderInProgram = orderInProgram;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

}
