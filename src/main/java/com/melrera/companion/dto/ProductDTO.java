/*
 * Describes one product of an offer as sent by the webservice: its code, name and unit plus the
 * two counters required_quantity and scanned_quantity. Gson fills each field from its annotated
 * key.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Produit d'une offre, avec la quantité demandée et la quantité scannée.
 */
public class ProductDTO implements Serializable {

    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;
    @SerializedName("unit")
    private String unit;
    /**
     * Both counters are Integer, so either one is null when its key is missing. Unboxing null
     * throws NullPointerException, so compare them only after null checks; for example, required
     * 10 against scanned 4.
     */
    @SerializedName("required_quantity")
    private Integer requiredQuantity;
    @SerializedName("scanned_quantity")
    private Integer scannedQuantity;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Integer getRequiredQuantity() {
        return requiredQuantity;
    }

    public void setRequiredQuantity(Integer requiredQuantity) {
        this.requiredQuantity = requiredQuantity;
    }

    public Integer getScannedQuantity() {
        return scannedQuantity;
    }

    public void setScannedQuantity(Integer scannedQuantity) {
        this.scannedQuantity = scannedQuantity;
    }
}
