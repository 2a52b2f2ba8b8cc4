/*
 * Pairs a crop and a pest, each given by code and name, with an ordering value. It is one entry of
 * the top-pest lists that both SynthesisDTO and SynthesisNetworkDTO carry.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SynthesisCropPestDTO implements Serializable {

    @SerializedName("crop_code")
    private String cropCode;
    @SerializedName("crop_name")
    private String cropName;
    @SerializedName("pest_code")
    private String pestCode;
    @SerializedName("pest_name")
    private String pestName;
    /**
     * A primitive int, so a missing order key leaves 0 rather than null. An entry sent without an
     * order cannot be told apart from one sent with 0.
     */
    @SerializedName("order")
    private int order;


    public SynthesisCropPestDTO() {
        // Default constructor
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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
