/*
 * Holds a weekly course entry as Gson reads it: the nested course, creation and expiration dates,
 * the score_on_program and nb_todo numbers, and a list of user content items.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class CourseWeeklyDTO implements Serializable {


    @SerializedName("course")
    private CourseDTO course;

    /**
     * Nothing here checks that expiration_date falls after creation_date.
     */
    @SerializedName("creation_date")
    private Date creationDate;

    @SerializedName("expiration_date")
    private Date expirationDate;

    /**
     * Boxed Longs, so scoreOnProgram and nbTodo are null when their keys are absent. Unboxing them
     * for arithmetic then throws NullPointerException.
     */
    @SerializedName("score_on_program")
    private Long scoreOnProgram;

    @SerializedName("nb_todo")
    private Long nbTodo;

    /**
     * Elements are CourseUserProgramContentDTO, not the CourseProgramContentDTO that
     * CourseProgramDTO holds. The list is stored and returned by reference.
     */
    @SerializedName("contents")
    private List<CourseUserProgramContentDTO>  contents;



    public CourseDTO getCourse() {
        return course;
    }

    public void setCourse(CourseDTO course) {
        this.course = course;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Long getScoreOnProgram() {
        return scoreOnProgram;
    }

    public void setScoreOnProgram(Long scoreOnProgram) {
        this.scoreOnProgram = scoreOnProgram;
    }

    public Long getNbTodo() {
        return nbTodo;
    }

    public void setNbTodo(Long nbTodo) {
        this.nbTodo = nbTodo;
    }

    public List<CourseUserProgramContentDTO> getContents() {
        return contents;
    }

    public void setContents(List<CourseUserProgramContentDTO> contents) {
        this.contents = contents;
    }
}
