/*
 * Holds one history entry: a type string, SCAN or LEVEL as the constants name them, sits beside a
 * product_scanned object and a level object. The class does not enforce which of the two is set,
 * so readers should null-check both.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OfferLevelHistoDTO implements Serializable {

	public static final String TYPE_SCAN = "SCAN";
	public static final String TYPE_LEVEL = "LEVEL";

	@SerializedName("type")
	private String type;

	@SerializedName("product_scanned")
	private OfferLevelProductScanDTO product;

	@SerializedName("level")
	private OfferLevelDTO level;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public OfferLevelProductScanDTO getProduct() {
		return product;
	}

	public void setProduct(OfferLevelProductScanDTO product) {
		this.product = product;
	}

	public OfferLevelDTO getLevel() {
		return level;
	}

	public void setLevel(OfferLevelDTO level) {
		this.level = level;
	}
}
