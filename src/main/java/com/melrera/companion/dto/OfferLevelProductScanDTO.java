/*
 * Holds one product line as Gson maps it from JSON: a code, a name, the required and scanned
 * quantities, and a unit, each reached through plain accessors.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OfferLevelProductScanDTO implements Serializable {

	@SerializedName("code")
	private String code;

	@SerializedName("name")
	private String name;

	/**
	 * Both quantities are boxed Longs that stay null when their key is absent. Arithmetic such as
	 * required minus scanned needs a null check before unboxing, and the class itself never
	 * compares the two.
	 */
	@SerializedName("required_quantity")
	private Long requiredQuantity;

	@SerializedName("scanned_quantity")
	private Long scannedQuantity;

	@SerializedName("unit")
	private String unit;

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

	public Long getRequiredQuantity() {
		return requiredQuantity;
	}

	public void setRequiredQuantity(Long requiredQuantity) {
		this.requiredQuantity = requiredQuantity;
	}

	public Long getScannedQuantity() {
		return scannedQuantity;
	}

	public void setScannedQuantity(Long scannedQuantity) {
		this.scannedQuantity = scannedQuantity;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
