/*
 * Holds one network record as Gson maps it to and from JSON. Each private field is bound to a
 * snake_case key by its @SerializedName annotation and reached through a plain getter and setter
 * pair. Gson reads and writes the fields by reflection, so the JSON keys come only from the
 * annotations: renaming a field or accessor leaves the wire format unchanged, while editing an
 * annotation value changes it. Every field is a boxed or reference type, so any key missing from
 * the JSON leaves null. The only accessor with logic is getPremium, which turns a missing premium
 * flag into false.
 */
package com.melrera.companion.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NetworkDTO implements Serializable {

	@SerializedName("id")
	private Long id;

	@SerializedName("name")
	private String name;

	@SerializedName("subtitle")
	private String subtitle;

	@SerializedName("short_description")
	private String shortDescription;

	@SerializedName("description")
	private String description;

	/**
	 * The field name differs from its key: the JSON carries cgu_full, and getCgu and setCgu read
	 * and write that key's value.
	 */
	@SerializedName("cgu_full")
	private String cgu;

	@SerializedName("email_contact")
	private String emailContact;

	@SerializedName("image")
	private String image;

	@SerializedName("nb_members")
	private Long nbMembers;

	@SerializedName("invitation_title")
	private String invitationTitle;

	@SerializedName("invitation_subtitle")
	private String invitationSubtitle;

	/**
	 * The accessors are named getPublic and setPublic rather than after the field. getPublic
	 * returns the raw Boolean, so a caller that unboxes it, as in if (dto.getPublic()), throws
	 * NullPointerException when is_public was absent.
	 */
	@SerializedName("is_public")
	private Boolean isPublic;

	@SerializedName("nb_observations")
	private Long nbObservations;

	@SerializedName("module_info_title")
	private String moduleInfoTitle;

	@SerializedName("module_info_description")
	private String moduleInfoDescription;

	@SerializedName("advisor_invit_enabled")
	private Boolean advisorInvitEnabled;

	@SerializedName("is_premium")
	private Boolean isPremium;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCgu() {
		return cgu;
	}

	public void setCgu(String cgu) {
		this.cgu = cgu;
	}

	public String getEmailContact() {
		return emailContact;
	}

	public void setEmailContact(String emailContact) {
		this.emailContact = emailContact;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public Long getNbMembers() {
		return nbMembers;
	}

	public void setNbMembers(Long nbMembers) {
		this.nbMembers = nbMembers;
	}

	public String getInvitationTitle() {
		return invitationTitle;
	}

	public void setInvitationTitle(String invitationTitle) {
		this.invitationTitle = invitationTitle;
	}

	public String getInvitationSubtitle() {
		return invitationSubtitle;
	}

	public void setInvitationSubtitle(String invitationSubtitle) {
		this.invitationSubtitle = invitationSubtitle;
	}

	public Boolean getPublic() {
		return isPublic;
	}

	public void setPublic(Boolean aPublic) {
		isPublic = aPublic;
	}

	public Long getNbObservations() {
		return nbObservations;
	}

	public void setNbObservations(Long nbObservations) {
		this.nbObservations = nbObservations;
	}

	public String getModuleInfoTitle() {
		return moduleInfoTitle;
	}

	public void setModuleInfoTitle(String moduleInfoTitle) {
		this.moduleInfoTitle = moduleInfoTitle;
	}

	public String getModuleInfoDescription() {
		return moduleInfoDescription;
	}

	public void setModuleInfoDescription(String moduleInfoDescription) {
		this.moduleInfoDescription = moduleInfoDescription;
	}

	public Boolean getAdvisorInvitEnabled() {
		return advisorInvitEnabled;
	}

	public void setAdvisorInvitEnabled(Boolean advisorInvitEnabled) {
		this.advisorInvitEnabled = advisorInvitEnabled;
	}

	/**
	 * Maps null to false so callers can unbox the result directly. A JSON object without
	 * is_premium gives false, and is_premium true gives true. The stored field itself stays null;
	 * only this getter substitutes false.
	 */
	public Boolean getPremium() {
		return isPremium == null ? false : isPremium;
	}

	public void setPremium(Boolean premium) {
		isPremium = premium;
	}
}
