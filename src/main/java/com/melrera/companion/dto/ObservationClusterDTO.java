/*
 * Groups a list of ObservationDTO entries under one parcel context, carrying the parcel, crop,
 * seed and position values they share, for transfer as JSON through Gson and as a Serializable
 * object. Instances come either from Gson or from the UserParcel constructor. Gson uses the
 * no-argument constructor and then overwrites the fields present in the JSON. The UserParcel
 * constructor copies the parcel's values and leaves id, observationDate and observations null for
 * later setters.
 */
package com.melrera.companion.dto;

import com.melrera.companion.entity.UserParcel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ObservationClusterDTO implements Serializable {

	@SerializedName("id")
	private Long              id;
	@SerializedName("user_id")
	private Long              userId;
	@SerializedName("parcel_id")
	private Long              parcelId;
	@SerializedName("creation_date")
	private Date              creationDate;
	@SerializedName("crop_code")
	private String            cropCode;
	@SerializedName("seed_id")
	private Long              seedId;
	@SerializedName("sowing_date")
	private Date              sowingDate;
	/**
	 * This is a primitive boolean, so it reads false whenever the key is absent, rather than null
	 * like the other fields.
	 */
	@SerializedName("is_sent_to_vigiculture")
	private boolean           isSentToVigiculture;
	@SerializedName("parcel_name")
	private String            parcelName;
	@SerializedName("observation_date")
	private Date              observationDate;
	@SerializedName("latitude")
	private Double            latitude;
	@SerializedName("longitude")
	private Double            longitude;
	/**
	 * This list stays null until setObservations is called, even after the parcel constructor, so
	 * readers must handle null as well as an empty list.
	 */
	@SerializedName("observations")
	private List<ObservationDTO> observations;

	/**
	 * Stamps creationDate with the current time. Gson calls this constructor before filling
	 * fields, so a JSON object without creation_date keeps this timestamp instead of null.
	 */
	public ObservationClusterDTO() {
		creationDate = new Date();
	}

	/**
	 * Requires a non-null parcel whose getUser() is non-null; otherwise the first line throws
	 * NullPointerException. creationDate is set to the current time, whenever the parcel itself
	 * was made.
	 */
	public ObservationClusterDTO(UserParcel parcel) {
		userId = parcel.getUser().getId();
		parcelId = parcel.getId();
		creationDate = new Date();
		cropCode = parcel.getCropCode();
		seedId = parcel.getSeedId();
		sowingDate = parcel.getSowingDate();
		isSentToVigiculture = parcel.isSentToVigiculture();
		parcelName = parcel.getName();
		latitude = parcel.getParcelLatitude();
		longitude = parcel.getParcelLongitude();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getParcelId() {
		return parcelId;
	}

	public void setParcelId(Long parcelId) {
		this.parcelId = parcelId;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public String getCropCode() {
		return cropCode;
	}

	public void setCropCode(String cropCode) {
		this.cropCode = cropCode;
	}

	public Long getSeedId() {
		return seedId;
	}

	public void setSeedId(Long seedId) {
		this.seedId = seedId;
	}

	public Date getSowingDate() {
		return sowingDate;
	}

	public void setSowingDate(Date sowingDate) {
		this.sowingDate = sowingDate;
	}

	public boolean isSentToVigiculture() {
		return isSentToVigiculture;
	}

	public void setSentToVigiculture(boolean sentToVigiculture) {
		isSentToVigiculture = sentToVigiculture;
	}

	public String getParcelName() {
		return parcelName;
	}

	public void setParcelName(String parcelName) {
		this.parcelName = parcelName;
	}

	public Date getObservationDate() {
		return observationDate;
	}

	public void setObservationDate(Date observationDate) {
		this.observationDate = observationDate;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public List<ObservationDTO> getObservations() {
		return observations;
	}

	public void setObservations(List<ObservationDTO> observations) {
		this.observations = observations;
	}
}
