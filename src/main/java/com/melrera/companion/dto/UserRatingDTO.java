/*
 * Carries one rating comment and the id of the user who wrote it, which Gson reads or writes under
 * the keys user_id and rating_comment.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Avis d'un utilisateur sur l'application.
 */
public class UserRatingDTO implements Serializable {

    /**
     * Long, so an unset userId is null and, under default Gson settings, is left out of the JSON
     * that is written.
     */
    @SerializedName("user_id")
    private Long userId;
    @SerializedName("rating_comment")
    private String ratingComment;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getRatingComment() {
        return ratingComment;
    }

    public void setRatingComment(String ratingComment) {
        this.ratingComment = ratingComment;
    }
}
