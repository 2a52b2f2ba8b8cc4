/*
 * Describes one level of a tiered offer as read from JSON: a picture address, the quantity to
 * reach, the reward text and a link, each filled by Gson from the key in its annotation.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Palier d'une offre à niveaux.
 */
public class OfferLevelDTO implements Serializable {

    /**
     * The Java name differs from the key img_url; only the annotation value has to match the JSON.
     */
    @SerializedName("img_url")
    private String imgURL;
    /**
     * Integer rather than int, so a level without quantity reads as null instead of 0.
     */
    @SerializedName("quantity")
    private Integer quantity;
    @SerializedName("reward")
    private String reward;
    @SerializedName("url")
    private String url;

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
