/*
 * Turns data transfer objects into entity objects ready for the local database, mostly by copying
 * fields one to one. Only saveObservation writes anything; every other method returns an unsaved
 * entity for the caller to persist. The link builders (crop growth stage, pest per crop, pest crop
 * notation) look up crops, growth stages, pests and notations already in the database through the
 * DAOs, so those tables must be filled before the links are prepared. When a required reference is
 * missing, those builders log the error and return null. Badges and weekly courses are stored as a
 * key plus the whole DTO serialized to JSON.
 */
package com.melrera.companion.service;

import android.content.Context;
import android.util.Log;

import com.melrera.companion.dao.CropDAO;
import com.melrera.companion.dao.GrowthstageDAO;
import com.melrera.companion.dao.NotationDAO;
import com.melrera.companion.dao.ObservationDAO;
import com.melrera.companion.dao.PestDAO;
import com.melrera.companion.dao.UserDAO;
import com.melrera.companion.dto.BadgeDTO;
import com.melrera.companion.dto.CountryDTO;
import com.melrera.companion.dto.CourseWeeklyDTO;
import com.melrera.companion.dto.CropDTO;
import com.melrera.companion.dto.CropGrowthstageDTO;
import com.melrera.companion.dto.CropSeedDTO;
import com.melrera.companion.dto.GrowthstageDTO;
import com.melrera.companion.dto.MetoDTO;
import com.melrera.companion.dto.ModuleDTO;
import com.melrera.companion.dto.NetworkDTO;
import com.melrera.companion.dto.NotationDTO;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.dto.PestCropDTO;
import com.melrera.companion.dto.PestCropNotaDTO;
import com.melrera.companion.dto.PestDTO;
import com.melrera.companion.dto.UserDTO;
import com.melrera.companion.entity.Badge;
import com.melrera.companion.entity.Country;
import com.melrera.companion.entity.Crop;
import com.melrera.companion.entity.CropCountry;
import com.melrera.companion.entity.CropGrowthstage;
import com.melrera.companion.entity.CropSeed;
import com.melrera.companion.entity.Growthstage;
import com.melrera.companion.entity.Meto;
import com.melrera.companion.entity.Module;
import com.melrera.companion.entity.Network;
import com.melrera.companion.entity.Notation;
import com.melrera.companion.entity.Observation;
import com.melrera.companion.entity.Pest;
import com.melrera.companion.entity.PestCrop;
import com.melrera.companion.entity.PestCropNota;
import com.melrera.companion.entity.User;
import com.melrera.companion.entity.WeeklyCourse;
import com.google.gson.Gson;

import java.sql.SQLException;

public class DTOtoDatabaseService {

	private CropDAO cropDAO;
    private GrowthstageDAO growthstageDAO;
    private PestDAO pestDAO ;
    private NotationDAO notationDAO ;
    private ObservationDAO observationDAO ;
    private UserDAO userDAO ;

	private static DTOtoDatabaseService instance;
	
	
	/**
	 * Returns the single shared instance, creating it on the first call; the context of later
	 * calls is ignored, because the DAOs were already bound in the constructor.
	 */
	public static DTOtoDatabaseService getInstance(Context context) {
        if (instance == null)
        	instance = new DTOtoDatabaseService(context);
        return instance;
    }
	
	/**
	 * The constructor is public, so a caller can still build a separate instance; each DAO comes
	 * from its own getInstance.
	 */
	public DTOtoDatabaseService(Context context){
		cropDAO = CropDAO.getInstance(context);
		growthstageDAO = GrowthstageDAO.getInstance(context);
		pestDAO = PestDAO.getInstance(context);
		notationDAO = NotationDAO.getInstance(context);
		observationDAO = ObservationDAO.getInstance(context);
		userDAO = UserDAO.getInstance(context);
	}
	
	
	
	/**
	 * The country code goes on the CropCountry link, not on the Crop, and the crop travels inside
	 * that link. The caller must persist both objects.
	 */
	public CropCountry prepareSaveCrop(CropDTO cropDTO) {
		
		Crop crop = new Crop();
		
		crop.setCode(cropDTO.getCode());
		crop.setName(cropDTO.getName());
		crop.setLanguage(cropDTO.getLanguage());
		crop.setPicture(cropDTO.getPicture());
		crop.setSeedsEnabled(cropDTO.getSeedsEnabled());
		CropCountry cropCountry = new CropCountry();
		cropCountry.setCrop(crop);
		cropCountry.setCountryCode(cropDTO.getCountryCode());

		return cropCountry;
		
	}
	
	
	/**
	 * The DTO id is copied as is, so the local variety keeps the same identifier as the incoming
	 * data.
	 */
	public CropSeed prepareToSaveCropVariety(CropSeedDTO cropVarietyDTO) {
		
		CropSeed cropSeed = new CropSeed();		
		cropSeed.setId(cropVarietyDTO.getId());		
		cropSeed.setName(cropVarietyDTO.getName());
		cropSeed.setCropCode(cropVarietyDTO.getCropCode());
		cropSeed.setCountryCode(cropVarietyDTO.getCountryCode());
		
		return cropSeed;
	}
	
	
	/**
	 * The BBCH code is copied with the stage code; prepareSaveCropGrowthstage later finds the
	 * stage by this pair.
	 */
	public Growthstage prepareSaveGrowthstage(GrowthstageDTO growthstageDTO) {
		
		Growthstage growthstage = new Growthstage();
		
		growthstage.setCode(growthstageDTO.getCode());
		growthstage.setName(growthstageDTO.getName());
		growthstage.setLanguage(growthstageDTO.getLanguage());
		growthstage.setBbchCode(growthstageDTO.getBbchCode());

		return growthstage;
		
	}
	
	/**
	 * Resolves the crop by code and the growth stage by code plus BBCH code, and both must already
	 * be stored. Only the Crop entity is attached. The growth stage is kept as its code and BBCH
	 * strings. A missing reference or any SQLException in the block ends up in the catch, is
	 * logged, and null is returned, so callers must check for null before saving.
	 */
	public CropGrowthstage prepareSaveCropGrowthstage(CropGrowthstageDTO cropGrowthstageDTO) {
		
		try {
			// Récupère la culture
			Crop crop = cropDAO.findByCode(cropGrowthstageDTO.getCropCode());
			Growthstage growthstage = growthstageDAO.findByCodeAndBbch(cropGrowthstageDTO.getGrowthstageCode(), cropGrowthstageDTO.getBbchCode());
			
			if (crop != null && growthstage != null) {
				CropGrowthstage cropGrowthstage = new CropGrowthstage();
				cropGrowthstage.setCrop(crop);
				
				cropGrowthstage.setGrowthstageCode(cropGrowthstageDTO.getGrowthstageCode());
				cropGrowthstage.setCountryCode(cropGrowthstageDTO.getCountryCode());
				cropGrowthstage.setLineOrder(cropGrowthstageDTO.getLineOrder());
				cropGrowthstage.setMonths(cropGrowthstageDTO.getMonths());
				cropGrowthstage.setPicture(cropGrowthstageDTO.getPicture());
				cropGrowthstage.setOfficial(cropGrowthstageDTO.isOfficial());
				cropGrowthstage.setBbchCode(cropGrowthstageDTO.getBbchCode());
				
				return cropGrowthstage;
				
			} else {
				// Thrown only to reach the shared catch below, so a missing reference follows the
				// same log-and-return-null path as a database error.
				throw new SQLException("Crop or Growthstage not found");
			}

		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		
		return null;
		
	}
	
	
	
	public Pest prepareSavePest(PestDTO pestDTO) {
		
		Pest pest = new Pest();
		
		pest.setCode(pestDTO.getCode());
		pest.setName(pestDTO.getName());
		pest.setLanguage(pestDTO.getLanguage());
		pest.setType(pestDTO.getType());

		return pest;
		
	}

	
	/**
	 * Same lookup pattern as prepareSaveCropGrowthstage: both the pest and the crop must already
	 * be stored, otherwise the error is logged and null is returned. The remaining fields,
	 * including the lists, are taken directly from the DTO.
	 */
	public PestCrop prepareSavePestCrop(PestCropDTO pestCropDTO) {
		try {
			// Récupère la pest et Crop via les codes
			Pest pest = pestDAO.findByCode(pestCropDTO.getPestCode());
			Crop crop = cropDAO.findByCode(pestCropDTO.getCropCode());
			
			if (pest != null && crop != null) {
				PestCrop pestCrop = new PestCrop();
				
				pestCrop.setPest(pest);
				pestCrop.setCrop(crop);
				
				pestCrop.setCountryCode(pestCropDTO.getCountryCode());
				pestCrop.setMonths(pestCropDTO.getMonths());
				pestCrop.setMetoCode(pestCropDTO.getMetoCode());
				pestCrop.setDescription(pestCropDTO.getDescription());
				pestCrop.setSympt(pestCropDTO.getSympt());
				pestCrop.setPicture1(pestCropDTO.getPicture1());
				pestCrop.setPicture2(pestCropDTO.getPicture2());
				pestCrop.setPicture3(pestCropDTO.getPicture3());
				pestCrop.setIcon(pestCropDTO.getIcon());
				pestCrop.setLineOrder(pestCropDTO.getLineOrder());
				pestCrop.setSeedMandatory(pestCropDTO.getSeedMandatory());
				pestCrop.setStageCode(pestCropDTO.getStageCode());
				pestCrop.setOfficialMetoList(pestCropDTO.getOfficialMetoList());
				pestCrop.setCharacteristicList(pestCropDTO.getCharacteristicList());
				
				// The official flag and official description are set after the other fields but
				// come from the same DTO.
				pestCrop.setOfficial(pestCropDTO.getOfficial());
				pestCrop.setOfficialDescription(pestCropDTO.getOfficialDescription());
				
				return pestCrop;
				
			} else {
				throw new SQLException("Pest or Crop not found");
			}

		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		
		return null;
		
		
	}
		

	/**
	 * The min and max bounds are copied unchanged; nothing here checks that min is at most max.
	 */
	public Meto prepareSaveMeto(MetoDTO metoDTO) {
		
		Meto meto = new Meto();
		
		meto.setCode(metoDTO.getCode());
		meto.setName(metoDTO.getName());
		meto.setUnit(metoDTO.getUnit());
		meto.setUnitShort(metoDTO.getUnitShort());
		meto.setLanguage(metoDTO.getLanguage());
		meto.setOfficial(metoDTO.isOfficial());
		meto.setMaxValue(metoDTO.getMaxValue());
		meto.setMinValue(metoDTO.getMinValue());

		return meto;
		
	}


	/**
	 * Plain field copy into a Notation entity; the result is not saved here.
	 */
	public Notation prepareSaveNota(NotationDTO metoDTO) {
		
		Notation meto = new Notation();
		
		meto.setCode(metoDTO.getCode());
		meto.setName(metoDTO.getName());
		meto.setLanguage(metoDTO.getLanguage());
		meto.setOfficial(metoDTO.getOfficial());		
		
		return meto;
		
	}


	/**
	 * Unlike the other link builders, only the pest and the crop are required. The notation is
	 * optional: if its code is not found, a placeholder is attached instead of rejecting the row.
	 */
	public PestCropNota prepareSavePestCropNota(PestCropNotaDTO metoDTO) {
		
		try {
			// Récupère la pest et Crop via les codes
			Pest pest = pestDAO.findByCode(metoDTO.getPestCode());
			Crop crop = cropDAO.findByCode(metoDTO.getCropCode());
			Notation nota = notationDAO.findByCode(metoDTO.getNotaCode());
			
			// The notation lookup result is not part of this test, so a row with an unknown
			// notation code still produces a link.
			if (pest != null && crop != null) {
				PestCropNota pestCropNota = new PestCropNota();
				
				pestCropNota.setPest(pest);
				pestCropNota.setCrop(crop);
				
				pestCropNota.setCountryCode(metoDTO.getCountryCode());
				
				// The placeholder is a new, unsaved Notation that carries only the notation code,
				// so the link still records which code it refers to.
				if (null == nota) {
					Log.d("DTOtoDatabaseService", "No nota found -> creating fake one");
					nota = new Notation();
					nota.setCode(metoDTO.getNotaCode());
				}

				pestCropNota.setNota(nota);
				
				pestCropNota.setRiskLevel(metoDTO.getRiskLevel());
				pestCropNota.setLineOrder(metoDTO.getLineOrder());
				pestCropNota.setOfficial(metoDTO.getOfficial());
				
					
				
				// Niveaux de risques Meto
				pestCropNota.setMetoCode(metoDTO.getMetoCode());
				// The meteorological risk range comes from the DTO's min and max values, together
				// with the meteo code set just above.
				pestCropNota.setMinValue(metoDTO.getMinValue());
				pestCropNota.setMaxValue(metoDTO.getMaxValue());
				
				return pestCropNota;
				
			} else {
				throw new SQLException("Pest or Crop not found");
			}

		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		
		return null;
		
		
	}

	/**
	 * Copies every field including the id, the network list and the seed id, so the stored
	 * observation mirrors the DTO exactly.
	 */
	public Observation prepareToSaveObservation(ObservationDTO observationDTO) {
		Observation observation = new Observation();
		
		observation.setId(observationDTO.getId());
	    observation.setUserId(observationDTO.getUserId());
	    observation.setLatitude(observationDTO.getLatitude());
		observation.setLongitude(observationDTO.getLongitude());
		observation.setCreationDate(observationDTO.getCreationDate());
		observation.setObservationDate(observationDTO.getObservationDate());
		observation.setModificationDate(observationDTO.getModificationDate());
		observation.setCropCode(observationDTO.getCropCode());
		observation.setGrowthstageCode(observationDTO.getGrowthstageCode());
		observation.setNotationCode(observationDTO.getNotationCode());
		observation.setComment(observationDTO.getComment());
		observation.setRiskLevel(observationDTO.getRiskLevel());
		observation.setCountryCode(observationDTO.getCountryCode());
		observation.setNetworks(observationDTO.getNetworks());
		observation.setSeedId(observationDTO.getSeedId());
		
		return observation;
	}
	
	/**
	 * The only method here that writes to the database, through the generic Dao for Observation. A
	 * SQLException from create is logged and swallowed, so the caller gets no signal that the
	 * insert failed.
	 */
	public void saveObservation(ObservationDTO observationDTO) {
		Observation observation = prepareToSaveObservation(observationDTO);
		try {
			observationDAO.getDao(Observation.class).create(observation);
		} catch (SQLException e) {
			Log.e(getClass().toString(), e.toString());
		}
		
	}
	
	/**
	 * Every field is copied as given, including the auth token, the custom password and the opt-in
	 * and premium flags; nothing is filtered or transformed.
	 */
	public User prepareToSaveUser(UserDTO userDTO) {
		
		User user = new User();
		
		//Informations de l'utilisateur et de son agriculteur
		user.setId(userDTO.getId());
		user.setEmail(userDTO.getEmail());
		user.setLastname(userDTO.getLastname());
		user.setFirstname(userDTO.getFirstname());
		user.setFarmLatitude(userDTO.getFarmLatitude());
		user.setFarmLongitude(userDTO.getFarmLongitude());
		user.setPrefDistance(userDTO.getPrefDistance());
		user.setGender(userDTO.getGender());
		user.setUsername(userDTO.getUsername());
		user.setPhoto(userDTO.getPhoto());
		user.setLanguage(userDTO.getLanguage());
		user.setCountryCode(userDTO.getCountryCode());
		user.setOptinBASF(userDTO.isOptinBASF());
		user.setDescription(userDTO.getDescription());
		user.setActive(userDTO.isActive());
		user.setNotified(userDTO.isNotified());
		user.setLastAuthDate(userDTO.getLastAuthDate());
		user.setTokenAuth(userDTO.getTokenAuth());
		user.setDisabled(userDTO.isDisabled());
		user.setTwitterAccount(userDTO.getTwitterAccount());
		user.setProfession(userDTO.getProfession());
		user.setPhoneNumber(userDTO.getPhoneNumber());
		user.setPhoneVisible(userDTO.isPhoneVisible());
		
		user.setNotifiedWeeklyProgram(userDTO.isNotifiedWeeklyProgram());
		
		user.setCustomPassword(userDTO.getCustomPassword());
		user.setInvitationCode(userDTO.getInvitationCode());

		// premium
		user.setPremiumMode(userDTO.isPremiumMode());
		
		return user;
		
	}
	
	public Module prepareSaveModule(ModuleDTO dto) {
		
		Module module = new Module();
		
		module.setCode(dto.getCode());
		module.setName(dto.getName());
		module.setLanguage(dto.getLanguage());

		return module;
		
	}

	public Country prepareSaveCountry(CountryDTO countryDTO) {
		
		Country country = new Country();
		
		country.setCode(countryDTO.getCode());
		country.setLanguage(countryDTO.getLanguage());
		country.setCountryIsoCode(countryDTO.getCountryIsoCode());
		country.setLanguagesAvailable(countryDTO.getLanguagesAvailable());
		country.setCountryPhones(countryDTO.getCountryPhones());
		country.setCountryModules(countryDTO.getCountryModules());
		country.setLongitude(countryDTO.getLongitude());
		country.setLatitude(countryDTO.getLatitude());
		country.setContactUrl(countryDTO.getContactUrl());
		
		country.setRegionalPicture(countryDTO.getRegionalPicture());
		country.setRegionalUrl(countryDTO.getRegionalUrl());
		country.setRegionalTitle(countryDTO.getRegionalTitle());
		country.setRegionalDesc(countryDTO.getRegionalDesc());
		country.setRegionalSubs(countryDTO.getRegionalSubs());
		country.setProductsUrl(countryDTO.getProductsUrl());
		country.setCountryWizards(countryDTO.getCountryWizards());
		country.setLastUpdate(countryDTO.getLastUpdate());
		country.setRegistrationEnabled(countryDTO.getRegistrationEnabled());
		country.setActivityViewEnabled(countryDTO.getActivityViewEnabled());

		return country;
		
	}
	
	public Network prepareToSaveNetwork(NetworkDTO networkDTO) {
		
		Network network = new Network();
		
		network.setId(networkDTO.getId());
		network.setName(networkDTO.getName());
		network.setPremium(networkDTO.getPremium());
		
		return network;
	}

	/**
	 * The record id comes from the nested course's courseId, and the entire DTO, nested course
	 * included, is serialized as its JSON payload.
	 */
	public WeeklyCourse prepareToSaveWeeklyCourse(CourseWeeklyDTO courseWeeklyDTO) {
		WeeklyCourse weeklyCourse = new WeeklyCourse();
		Gson gson = new Gson();
		
		weeklyCourse.setId(courseWeeklyDTO.getCourse().getCourseId());
		weeklyCourse.setJsonData(gson.toJson(courseWeeklyDTO));

		return weeklyCourse;
	}
	
	/**
	 * The badge is keyed by its badge code and stores the full DTO as JSON. BadgeService.findAll
	 * and findByCode parse this JSON back into BadgeDTO with Gson, so the DTO's fields must stay
	 * readable by that round trip.
	 */
	public Badge prepareToSaveBadge(BadgeDTO badgeDTO) {
		Badge badge = new Badge();
		Gson gson = new Gson();
		
		badge.setCode(badgeDTO.getBadgeCode());
		badge.setJsonData(gson.toJson(badgeDTO));

		return badge;
	}
	
}
