/*
 * Extends ProductVerifierDTO with the product code, package, completion percentage, scan date and
 * scanned quantity of one product scan, each bound to a JSON key for Gson. Gson also serializes
 * the inherited fields. It rejects a class whose hierarchy declares the same JSON key twice, so a
 * key added here must not repeat one used in ProductVerifierDTO.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class OfferRegularProductScanDTO extends ProductVerifierDTO implements Serializable {

	@SerializedName("product_code")
	private String productCode;

	@SerializedName("product_package")
	private String productPackage;

	@SerializedName("completion_percentage")
	private Integer completionPercentage;

	@SerializedName("scan_date")
	private Date scanDate;

	/**
	 * This is an Integer, whereas OfferLevelProductScanDTO uses Long for the same scanned_quantity
	 * key, so a value beyond the int range fails to parse into this class.
	 */
	@SerializedName("scanned_quantity")
	private Integer scannedQuantity;

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductPackage() {
		return productPackage;
	}

	public void setProductPackage(String productPackage) {
		this.productPackage = productPackage;
	}

	public Integer getCompletionPercentage() {
		return completionPercentage;
	}

	public void setCompletionPercentage(Integer completionPercentage) {
		this.completionPercentage = completionPercentage;
	}

	public Date getScanDate() {
		return scanDate;
	}

	public void setScanDate(Date scanDate) {
		this.scanDate = scanDate;
	}

	public Integer getScannedQuantity() {
		return scannedQuantity;
	}

	public void setScannedQuantity(Integer scannedQuantity) {
		this.scannedQuantity = scannedQuantity;
	}
}
