/*
 * Carries a single observation as exchanged in JSON through Gson. It records where and when the
 * observation was made; the crop, growth stage, pest and notation it records; an optional photo
 * and comment; and details of the observing user, including networks held as nested NetworkDTO
 * objects. Every field is bound to its key by @SerializedName and reached through a getter and
 * setter with no logic. The class therefore keeps no invariants of its own, and values arrive
 * exactly as the JSON holds them. Apart from metoCode, every field is a boxed or reference type
 * and stays null when its key is missing.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ObservationDTO implements Serializable {

	@SerializedName("id")
	private Long id;

	/**
	 * userId and username are repeated on each observation alongside the user_ fields further
	 * down, and nothing here keeps them consistent with each other.
	 */
	@SerializedName("user_id")
	private Long userId;

	@SerializedName("username")
	private String username;

	/**
	 * The coordinates are boxed Doubles, so an observation without coordinates holds null rather
	 * than 0.0, and callers must check before unboxing.
	 */
	@SerializedName("latitude")
	private Double latitude;

	@SerializedName("longitude")
	private Double longitude;

	/**
	 * There are three separate Date fields. The class neither orders nor compares them, so any
	 * relation between the creation, observation and modification times depends on the data
	 * received.
	 */
	@SerializedName("creation_date")
	private Date creationDate;

	@SerializedName("observation_date")
	private Date observationDate;

	@SerializedName("modification_date")
	private Date modificationDate;

	/**
	 * Each of the following pairs holds a code next to a name as two independent strings. There is
	 * no lookup and no check that the name matches the code.
	 */
	@SerializedName("crop_code")
	private String cropCode;

	@SerializedName("crop_name")
	private String cropName;

	@SerializedName("growthstage_code")
	private String growthstageCode;

	@SerializedName("growthstage_name")
	private String growthstageName;

	@SerializedName("pest_code")
	private String pestCode;

	@SerializedName("pest_name")
	private String pestName;

	/**
	 * The field names differ from the keys nota_code and nota_name, so searching for the JSON key
	 * will not find the field by its name.
	 */
	@SerializedName("nota_code")
	private String notationCode;

	@SerializedName("nota_name")
	private String notationName;

	@SerializedName("comment")
	private String comment;

	@SerializedName("photo_path")
	private String photoPath;

	/**
	 * This is a Long rather than an int or an enum, so any whole number, or null, is accepted as a
	 * risk level.
	 */
	@SerializedName("risk_level")
	private Long riskLevel;

	@SerializedName("country_code")
	private String countryCode;

	@SerializedName("pest_type")
	private String pestType;

	/**
	 * This is the only primitive field. A missing meto_code leaves 0, which cannot be told apart
	 * from a code sent as 0.
	 */
	@SerializedName("meto_code")
	private int metoCode;

	@SerializedName("meto_name")
	private String metoName;

	@SerializedName("meto_unit")
	private String metoUnit;

	@SerializedName("official_nota")
	private String officialNota;

	@SerializedName("user_photo_path")
	private String userPhotoPath;

	@SerializedName("user_gender")
	private String userGender;

	@SerializedName("user_profession")
	private String userProfession;

	/**
	 * Gson parses each element with NetworkDTO's own annotations, so its getPremium default of
	 * false applies to each network. The list itself is null when the key is absent.
	 */
	@SerializedName("user_networks")
	private List<NetworkDTO> userNetworks;

	/**
	 * This plain string has its own key, separate from the parsed userNetworks list, and the class
	 * does not derive either one from the other.
	 */
	@SerializedName("networks")
	private String networks;

	@SerializedName("seed_id")
	private Long seedId;

	@SerializedName("seed_name")
	private String seedName;

	/**
	 * Nothing in ObservationClusterDTO fills this field, even when an observation is placed in
	 * that class's observations list. It is set only from the JSON or through setClusterId.
	 */
	@SerializedName("cluster_id")
	private Long clusterId;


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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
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

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getObservationDate() {
		return observationDate;
	}

	public void setObservationDate(Date observationDate) {
		this.observationDate = observationDate;
	}

	public Date getModificationDate() {
		return modificationDate;
	}

	public void setModificationDate(Date modificationDate) {
		this.modificationDate = modificationDate;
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

	public String getGrowthstageCode() {
		return growthstageCode;
	}

	public void setGrowthstageCode(String growthstageCode) {
		this.growthstageCode = growthstageCode;
	}

	public String getGrowthstageName() {
		return growthstageName;
	}

	public void setGrowthstageName(String growthstageName) {
		this.growthstageName = growthstageName;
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

	public String getNotationCode() {
		return notationCode;
	}

	public void setNotationCode(String notationCode) {
		this.notationCode = notationCode;
	}

	public String getNotationName() {
		return notationName;
	}

	public void setNotationName(String notationName) {
		this.notationName = notationName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public Long getRiskLevel() {
		return riskLevel;
	}

	public void setRiskLevel(Long riskLevel) {
		this.riskLevel = riskLevel;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getPestType() {
		return pestType;
	}

	public void setPestType(String pestType) {
		this.pestType = pestType;
	}

	public int getMetoCode() {
		return metoCode;
	}

	public void setMetoCode(int metoCode) {
		this.metoCode = metoCode;
	}

	public String getMetoName() {
		return metoName;
	}

	public void setMetoName(String metoName) {
		this.metoName = metoName;
	}

	public String getMetoUnit() {
		return metoUnit;
	}

	public void setMetoUnit(String metoUnit) {
		this.metoUnit = metoUnit;
	}

	public String getUserPhotoPath() {
		return userPhotoPath;
	}

	public void setUserPhotoPath(String userPhotoPath) {
		this.userPhotoPath = userPhotoPath;
	}

	public String getUserGender() {
		return userGender;
	}

	public void setUserGender(String userGender) {
		this.userGender = userGender;
	}

	public String getUserProfession() {
		return userProfession;
	}

	public void setUserProfession(String userProfession) {
		this.userProfession = userProfession;
	}

	public List<NetworkDTO> getUserNetworks() {
		return userNetworks;
	}

	public void setUserNetworks(List<NetworkDTO> userNetworks) {
		this.userNetworks = userNetworks;
	}

	public String getNetworks() {
		return networks;
	}

	public void setNetworks(String networks) {
		this.networks = networks;
	}

	public Long getSeedId() {
		return seedId;
	}

	public void setSeedId(Long seedId) {
		this.seedId = seedId;
	}

	public String getSeedName() {
		return seedName;
	}

	public void setSeedName(String seedName) {
		this.seedName = seedName;
	}

	public Long getClusterId() {
		return clusterId;
	}

	public void setClusterId(Long clusterId) {
		this.clusterId = clusterId;
	}

	/**
	 * These accessors sit last, although the field is declared after metoUnit. Gson works on the
	 * field, so the order of accessors has no effect on the JSON.
	 */
	public String getOfficialNota() {
		return officialNota;
	}

	public void setOfficialNota(String officialNota) {
		this.officialNota = officialNota;
	}
}
