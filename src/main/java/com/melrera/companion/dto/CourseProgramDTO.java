/*
 * Describes one course program as Gson reads it: a step, program id and score, a stage code, name
 * and image, the list of content items, and whether it is the user's current program.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CourseProgramDTO implements Serializable{

    /**
     * step and isCurrentProgramForUser are public, so code can change them directly as well as
     * through the setters.
     */
    @SerializedName("step")
    public long step;
    /**
     * These are primitive longs, so an absent program_id, program_score or stage_code reads as 0
     * and cannot be told apart from a sent 0.
     */
    @SerializedName("program_id")
    private long programId;
    @SerializedName("program_score")
    private long programScore;
    @SerializedName("stage_code")
    private long stageCode;
    @SerializedName("stage_name")
    private String stageName;
    @SerializedName("stage_img")
    private String stageImage;

    /**
     * Null when contents is absent; otherwise Gson keeps the JSON array order. getContents returns
     * this same list, so changes made through it alter this program.
     */
    @SerializedName("contents")
    private List<CourseProgramContentDTO> contents;

    @SerializedName("is_current_program_for_user")
    public boolean isCurrentProgramForUser;

    public long getProgramId() {
        return programId;
    }

    public void setProgramId(long programId) {
        this.programId = programId;
    }

    public long getProgramScore() {
        return programScore;
    }

    public void setProgramScore(long programScore) {
        this.programScore = programScore;
    }

    public long getStageCode() {
        return stageCode;
    }

    public void setStageCode(long stageCode) {
        this.stageCode = stageCode;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public String getStageImage() {
        return stageImage;
    }

    public void setStageImage(String stageImage) {
        this.stageImage = stageImage;
    }

    public long getStep() {
        return step;
    }

    public void setStep(long step) {
        this.step = step;
    }

    public List<CourseProgramContentDTO> getContents() {
        return contents;
    }

    public void setContents(List<CourseProgramContentDTO> contents) {
        this.contents = contents;
    }

    public boolean isCurrentProgramForUser() {
        return isCurrentProgramForUser;
    }

    public void setCurrentProgramForUser(boolean currentProgramForUser) {
        isCurrentProgramForUser = currentProgramForUser;
    }


}
