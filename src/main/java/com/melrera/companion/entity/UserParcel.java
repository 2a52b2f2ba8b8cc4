/*
 * Defines a user's parcel record that ORMLite stores in the users_parcels table and Gson reads
 * from or writes to JSON, with snake_case JSON keys matching the column names. Growing type,
 * tracking type and observation-area type are kept as plain Long ids, and the three nested enums
 * translate those ids to and from their display labels. The owning user is linked through the
 * foreign user_id column.
 */
package com.melrera.companion.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("serial")
@DatabaseTable(tableName = "users_parcels")
public class UserParcel implements Serializable {

	/**
	 * The caller supplies the primary key, because id=true is used rather than generatedId.
	 */
	@DatabaseField(columnName="id",id=true)
	private Long id;
	/**
	 * The column stores the referenced user's id in user_id, and by default ORMLite fills in only
	 * that id on load, not the user's other fields.
	 */
	@DatabaseField(columnName="user_id",foreign = true)
	private User user;
	@DatabaseField(columnName="name")
	private String name;
	@SerializedName("crop_code")
	@DatabaseField(columnName="crop_code")
	private String cropCode;
	@SerializedName("seed_id")
	@DatabaseField(columnName="seed_id")
	private Long seedId;
	@SerializedName("sowing_date")
	@DatabaseField(columnName="sowing_date")
	private Date sowingDate;
	/**
	 * Holds a GrowingType id such as 1437L, not an enum ordinal, and the ids are not contiguous,
	 * so the value must come from getId or getIdFromValue.
	 */
	@SerializedName("growing_type")
	@DatabaseField(columnName="growing_type")
	private Long growingType;
	@SerializedName("tracking_type")
	@DatabaseField(columnName="tracking_type")
	private Long trackingType;
	@SerializedName("type_of_observation_area")
	@DatabaseField(columnName="type_of_observation_area")
	private Long typeOfObservationArea;
	/**
	 * Because this is a primitive, it starts as false and can never be null, unlike the boxed
	 * fields around it.
	 */
	@SerializedName("is_sent_to_vigiculture")
	@DatabaseField(columnName="is_sent_to_vigiculture")
	private boolean isSentToVigiculture;
	@SerializedName("parcel_latitude")
	@DatabaseField(columnName="parcel_latitude")
	private Double parcelLatitude;
	@SerializedName("parcel_longitude")
	@DatabaseField(columnName="parcel_longitude")
	private Double parcelLongitude;
	@SerializedName("locality")
	@DatabaseField(columnName="locality")
	private String locality;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}



	public Double getParcelLatitude() {
		return parcelLatitude;
	}

	public void setParcelLatitude(Double parcelLatitude) {
		this.parcelLatitude = parcelLatitude;
	}

	public Double getParcelLongitude() {
		return parcelLongitude;
	}

	public void setParcelLongitude(Double parcelLongitude) {
		this.parcelLongitude = parcelLongitude;
	}



	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public void setSentToVigiculture(boolean isSentToVigiculture) {
		this.isSentToVigiculture = isSentToVigiculture;
	}

	public String getLocality() {
		return locality;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public Long getGrowingType() {
		return growingType;
	}

	public void setGrowingType(Long growingType) {
		this.growingType = growingType;
	}

	public Long getTrackingType() {
		return trackingType;
	}

	public void setTrackingType(Long trackingType) {
		this.trackingType = trackingType;
	}

	public Long getTypeOfObservationArea() {
		return typeOfObservationArea;
	}

	public void setTypeOfObservationArea(Long typeOfObservationArea) {
		this.typeOfObservationArea = typeOfObservationArea;
	}

	public enum GrowingType {
		raisonne(1437L, "Raisonné"), integre( 1438L, "Intégré"), 
		agricultureBiologique( 1439L,"Agriculture biologique"),
		intensif( 2536L,"Intensif");

		private Long id;
		private String value;

		public Long getId() {
			return id;
		}

		public String getValue() {
			return value;
		}

		GrowingType(Long id, String value) {
			this.id = id;
			this.value = value;
		}

		/**
		 * Scans the constants in order and returns the first matching label; an unknown id or null
		 * returns null. For example, 1438L yields "Intégré".
		 */
		public static String getValueFromId(Long id) {
			for(GrowingType o : GrowingType.values()) {
				if (o.id.equals(id)) {
					return o.value;
				}
			}
			return null;
		}

		
		/**
		 * Needs an exact match that respects case and accents, so "Integre" returns null while
		 * "Intégré" returns 1438L; null also returns null.
		 */
		public static Long getIdFromValue(String value) {
			for(GrowingType o : GrowingType.values()) {
				if (o.value.equals(value)) {
					return o.id;
				}
			}
			return null;
		}
	}

	public enum TrackingType {
		classique( 2611L, "Classique"), particulier( 2613L, "Particulier");

		private Long id;
		private String value;

		public Long getId() {
			return id;
		}

		public String getValue() {
			return value;
		}

		TrackingType(Long id, String value) {
			this.id = id;
			this.value = value;
		}

		/**
		 * Works the same way as in GrowingType: 2613L returns "Particulier", and any unlisted id
		 * or null returns null.
		 */
		public static String getValueFromId(Long id) {
			for(TrackingType o : TrackingType.values()) {
				if (o.id.equals(id)) {
					return o.value;
				}
			}
			return null;
		}

		
		/**
		 * Matches the label exactly, so "classique" in lower case returns null and "Classique"
		 * returns 2611L.
		 */
		public static Long getIdFromValue(String value) {
			for(TrackingType o : TrackingType.values()) {
				if (o.value.equals(value)) {
					return o.id;
				}
			}
			return null;
		}
	}

	public enum TypeOfObservationArea {
		conduiteAgriculteur( 6951L, "Conduite agriculteur"), partiellementTraite( 6952L, "Partiellement non traité"), entierementNonTraite( 6953L, "Entièrement non traité y compris sans TS");

		private Long id;
		private String value;

		public Long getId() {
			return id;
		}

		public String getValue() {
			return value;
		}

		TypeOfObservationArea(Long id, String value) {
			this.id = id;
			this.value = value;
		}

		/**
		 * Maps a stored typeOfObservationArea id to its label, so 6952L gives "Partiellement non
		 * traité"; an unknown or null id gives null.
		 */
		public static String getValueFromId(Long id) {
			for(TypeOfObservationArea o : TypeOfObservationArea.values()) {
				if (o.id.equals(id)) {
					return o.value;
				}
			}
			return null;
		}

		
		/**
		 * The whole label must match, including the "y compris sans TS" suffix for 6953L; any
		 * other text returns null.
		 */
		public static Long getIdFromValue(String value) {
			for(TypeOfObservationArea o : TypeOfObservationArea.values()) {
				if (o.value.equals(value)) {
					return o.id;
				}
			}
			return null;
		}
	}

}
