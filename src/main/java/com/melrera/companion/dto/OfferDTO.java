/*
 * Describes one offer received as JSON through Gson. It holds the offer's dates, name,
 * description, url and user code, a completion percentage and message, the products it covers, and
 * level progress details. The type field is a plain String named by the two constants. The class
 * does not link type to the other fields, so level values and product lists can arrive for either
 * type and stay null when absent. Every field is a reference type, so each getter may return null.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class OfferDTO implements Serializable {

	/**
	 * Compare type against these constants with equals, not ==, because Gson builds new String
	 * instances when parsing. type is not restricted to these two values.
	 */
	public static final String TYPE_REGULAR = "REGULAR";
	public static final String TYPE_LEVEL = "LEVEL";

	@SerializedName("registration_date")
	private Date registrationDate;

	@SerializedName("start_date")
	private Date startDate;

	@SerializedName("end_date")
	private Date endDate;

	@SerializedName("name")
	private String name;

	@SerializedName("description")
	private String description;

	@SerializedName("url")
	private String url;

	@SerializedName("user_code")
	private String userCode;

	/**
	 * This percentage is an Integer, while levelCurrentCompletionPercentage below is a Long. The
	 * two come from different keys, and the class computes neither from the other.
	 */
	@SerializedName("completion_percentage")
	private Integer completionPercentage;

	@SerializedName("completion_message")
	private String completionMessage;

	@SerializedName("type")
	private String type;

	/**
	 * Gson parses ProductDTO elements with that class's own annotations. A missing products key
	 * leaves null, not an empty list.
	 */
	@SerializedName("products")
	private List<ProductDTO> products;

	@SerializedName("level_previous")
	private OfferLevelDTO previousLevel;

	@SerializedName("level_next")
	private OfferLevelDTO nextLevel;

	/**
	 * Each OfferLevelHistoDTO entry in this list carries a type string alongside a product_scanned
	 * field and a level field.
	 */
	@SerializedName("level_histo")
	private List<OfferLevelHistoDTO> levelAndScanHisto;

	/**
	 * The three level_ counters are Longs read straight from the JSON. Nothing here checks that
	 * the counters agree with one another, or that the percentage lies between 0 and 100.
	 */
	@SerializedName("level_quantity_total_scanned")
	private Long levelTotalQuantityScanned;

	@SerializedName("level_quantity_before_next")
	// Remaining quantity before next level
	private Long levelRemainingQuantityBeforeNext;

	@SerializedName("level_percent_completion_current")
	private Long levelCurrentCompletionPercentage;

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public List<ProductDTO> getProducts() {
		return products;
	}

	public void setProducts(List<ProductDTO> products) {
		this.products = products;
	}

	public Integer getCompletionPercentage() {
		return completionPercentage;
	}

	public void setCompletionPercentage(Integer completionPercentage) {
		this.completionPercentage = completionPercentage;
	}

	public Date getRegistrationDate() {
		return registrationDate;
	}

	public void setRegistrationDate(Date registrationDate) {
		this.registrationDate = registrationDate;
	}

	public String getCompletionMessage() {
		return completionMessage;
	}

	public void setCompletionMessage(String completionMessage) {
		this.completionMessage = completionMessage;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public OfferLevelDTO getPreviousLevel() {
		return previousLevel;
	}

	public void setPreviousLevel(OfferLevelDTO previousLevel) {
		this.previousLevel = previousLevel;
	}

	public OfferLevelDTO getNextLevel() {
		return nextLevel;
	}

	public void setNextLevel(OfferLevelDTO nextLevel) {
		this.nextLevel = nextLevel;
	}

	public List<OfferLevelHistoDTO> getLevelAndScanHisto() {
		return levelAndScanHisto;
	}

	public void setLevelAndScanHisto(List<OfferLevelHistoDTO> levelAndScanHisto) {
		this.levelAndScanHisto = levelAndScanHisto;
	}

	public Long getLevelTotalQuantityScanned() {
		return levelTotalQuantityScanned;
	}

	public void setLevelTotalQuantityScanned(Long levelTotalQuantityScanned) {
		this.levelTotalQuantityScanned = levelTotalQuantityScanned;
	}

	public Long getLevelRemainingQuantityBeforeNext() {
		return levelRemainingQuantityBeforeNext;
	}

	public void setLevelRemainingQuantityBeforeNext(Long levelRemainingQuantityBeforeNext) {
		this.levelRemainingQuantityBeforeNext = levelRemainingQuantityBeforeNext;
	}

	public Long getLevelCurrentCompletionPercentage() {
		return levelCurrentCompletionPercentage;
	}

	public void setLevelCurrentCompletionPercentage(Long levelCurrentCompletionPercentage) {
		this.levelCurrentCompletionPercentage = levelCurrentCompletionPercentage;
	}
}
