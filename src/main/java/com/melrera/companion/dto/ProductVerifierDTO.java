/*
 * Carries the answer returned for one scanned product: a result code plus the gtin, serial number,
 * batch and manufacture date read for it, all mapped by Gson from the annotated JSON keys.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Résultat de la vérification d'un produit scanné.
 */
public class ProductVerifierDTO implements Serializable {

    /**
     * resultCode is a plain string and no values are defined here, so reading its meaning is left
     * to the caller.
     */
    @SerializedName("result_code")
    private String resultCode;
    @SerializedName("gtin")
    private String gtin;
    @SerializedName("serial_number")
    private String serialNumber;
    @SerializedName("batch")
    private String batch;
    /**
     * Gson turns the JSON value into a Date using the date handling of the Gson instance that
     * parses it; a value that handling cannot read makes the whole parse fail.
     */
    @SerializedName("manufacture_date")
    private Date manufactureDate;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getGtin() {
        return gtin;
    }

    public void setGtin(String gtin) {
        this.gtin = gtin;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getBatch() {
        return batch;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public Date getManufactureDate() {
        return manufactureDate;
    }

    public void setManufactureDate(Date manufactureDate) {
        this.manufactureDate = manufactureDate;
    }
}
