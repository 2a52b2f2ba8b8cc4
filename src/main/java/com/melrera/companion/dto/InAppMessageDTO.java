/*
 * Holds a message shown inside the app: id, title, description, image and up to two buttons, each
 * with a label and a URL. Gson maps the fields through their @SerializedName keys, and
 * Serializable lets the message be passed in a Bundle.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Message affiché dans l'application.
 */
public class InAppMessageDTO implements Serializable {

    /**
     * A boxed Long, so it is null if the JSON has no id.
     */
    @SerializedName("id")
    private Long id;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("image")
    private String image;
    /**
     * Labels and URLs pair by their suffix: btnName1 goes with btnUrl1 and btnName2 with btnUrl2.
     * Either button's fields can be null when the JSON omits them.
     */
    @SerializedName("btn_name1")
    private String btnName1;
    @SerializedName("btn_name2")
    private String btnName2;
    @SerializedName("btn_url1")
    private String btnUrl1;
    @SerializedName("btn_url2")
    private String btnUrl2;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBtnName1() {
        return btnName1;
    }

    public void setBtnName1(String btnName1) {
        this.btnName1 = btnName1;
    }

    public String getBtnName2() {
        return btnName2;
    }

    public void setBtnName2(String btnName2) {
        this.btnName2 = btnName2;
    }

    public String getBtnUrl1() {
        return btnUrl1;
    }

    public void setBtnUrl1(String btnUrl1) {
        this.btnUrl1 = btnUrl1;
    }

    public String getBtnUrl2() {
        return btnUrl2;
    }

    public void setBtnUrl2(String btnUrl2) {
        this.btnUrl2 = btnUrl2;
    }
}
