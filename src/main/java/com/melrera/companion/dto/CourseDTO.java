/*
 * Holds one crop's course: the course id, the crop's code, name and picture, and the list of
 * programs it contains. Gson fills the fields through their @SerializedName keys, and Serializable
 * lets the object be passed in a Bundle.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Parcours de suivi d'une culture, avec ses programmes.
 */
public class CourseDTO implements Serializable {

    /**
     * A boxed Long, so null when the key is absent.
     */
    @SerializedName("course_id")
    private Long courseId;
    @SerializedName("crop_code")
    private String cropCode;
    @SerializedName("crop_name")
    private String cropName;
    @SerializedName("crop_img")
    private String cropImg;
    /**
     * Gson parses each element as a CourseProgramDTO. A missing key gives null rather than an
     * empty list, and the getter returns the field itself, so changes to that list change this
     * object.
     */
    @SerializedName("programs")
    private List<CourseProgramDTO> programs;

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public String getCropCode() {
        return cropCode;
    }

    public void setCropCode(String cropCode) {
        this.cropCode = cropCode;
    }

    public String getCropName() {
        return cropName;
    }

    public void setCropName(String cropName) {
        this.cropName = cropName;
    }

    public String getCropImg() {
        return cropImg;
    }

    public void setCropImg(String cropImg) {
        this.cropImg = cropImg;
    }

    public List<CourseProgramDTO> getPrograms() {
        return programs;
    }

    public void setPrograms(List<CourseProgramDTO> programs) {
        this.programs = programs;
    }
}
