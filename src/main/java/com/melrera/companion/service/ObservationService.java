/*
 * Reads and writes field observations through ObservationDAO, computes a risk level for new
 * observations that carry an official notation, and converts between the stored entity and the
 * DTO. The constructor fetches the user, crop, growth-stage, pest, notation and method services,
 * so conversions can turn codes into names and the risk calculation can reach official pest-crop
 * characteristics and notation ranges. New observations get ids counting down from the smallest
 * stored id. One shared instance, with its Context, is built on the first getInstance call.
 */
package com.melrera.companion.service;

import android.content.Context;

import com.melrera.companion.ApplicationContext;
import com.melrera.companion.dao.ObservationDAO;
import com.melrera.companion.dto.ObservationDTO;
import com.melrera.companion.entity.Growthstage;
import com.melrera.companion.entity.Observation;
import com.melrera.companion.entity.PestCropNota;
import com.melrera.companion.entity.User;
import com.melrera.companion.utils.ObservationUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ObservationService {

    private static ObservationService instance;

    private ObservationDAO observationDAO;

    private UserService userService;
    private CropService cropService;
    private GrowthStageService growthStageService;
    private PestService pestService;
    private NotationService notationService;
    private MetoService metoService;

    private Context mContext;


    public static ObservationService getInstance(Context context) {
        if (instance == null) {
            instance = new ObservationService(context);
        }
        return instance;
    }

    private ObservationService(Context context) {
        mContext = context;
        observationDAO = ObservationDAO.getInstance(context);

        userService = UserService.getInstance(context);
        cropService = CropService.getInstance(context);
        growthStageService = GrowthStageService.getInstance(context);
        pestService = PestService.getInstance(context);
        notationService = NotationService.getInstance(context);
        metoService = MetoService.getInstance(context);
    }

    public List<Observation> findAll() {
        return observationDAO.findAll();
    }

    /**
     * Never returns null: when the DAO yields null, callers get a new empty list instead.
     */
    public List<Observation> findByUserId(Long userId) {
        List<Observation> observationList = observationDAO.findByUserId(userId);

        if (observationList != null) {
            return observationList;
        } else {
            return new ArrayList<>();
        }
    }

    public Observation findById(Long id) {
        return observationDAO.findById(id);
    }

    public void saveOrUpdate(Observation observation) {
        try {
            // An id of null or 0 means new. The id becomes one below the smallest stored id, so
            // the lowest id -4 gives -5, and an empty table gives -1. The risk level is computed
            // only on this path and only with an official notation, so updates keep whatever risk
            // level they carry. A SQLException from create or update is caught and dropped.
            if (observation.getId() == null || observation.getId() == 0) {
                Long observationMinId = observationDAO.findMinId();
                if (observationMinId != null) {
                    observation.setId(observationMinId - 1);
                } else {
                    observation.setId(-1L);
                }
                if(observation.getOfficialNota() != null){
                    observation.setRiskLevel(findRiskLevelForOfficialReport(observation));
                }
                observationDAO.getDao(Observation.class).create(observation);
            } else {
                observationDAO.getDao(Observation.class).update(observation);
            }
        } catch (SQLException e) {
        }
    }



    //méthode permettant de retrouver le RiskLevel le plus haut pour cette observation
    private Long findRiskLevelForOfficialReport(Observation observation){
        // The search below can only raise this value, so an observation with no matching value or
        // only empty values scores 0.
        Long result = new Long(0);

        //conversion en Java de la Map stocké en base d'issus de l'observation
        LinkedHashMap<String, LinkedHashMap<String,String>> notes = ObservationUtils.loadOfficialNota(mContext,observation);

        //récupération pour ces condition, CROP, PEST, GROWTHSTAGE de la liste des caractéristiques du PESTCROP concerné
        ArrayList<String> characteristicList = ObservationUtils.findCharacteristicsByPestCrop(pestService.findOfficialPestCropByCropPestStageAndCountryCode(observation.getCropCode(), observation.getPestCode(), observation.getGrowthstageCode(), ApplicationContext.COUNTRY_CODE));

        // Outer keys are method codes, and the inner maps hold values keyed by characteristic
        // code. Position i reads its value under the pest-crop's i-th characteristic, so that list
        // needs at least as many entries as each inner map.
        for(Map.Entry<String, LinkedHashMap<String,String>> listCaracsByMeto : notes.entrySet()) {
            //sortie d'une liste contenat les différentes valuers contenus dans les caractéristiques du PestCrop concerné
            for (int i = 0; i < listCaracsByMeto.getValue().size(); i++) {
                //récupération de la donnée absoluc
                String valueTmp = listCaracsByMeto.getValue().get(characteristicList.get(i));
                // Empty values are skipped. A value of 0 or more is a measurement checked against
                // notation ranges. A negative one is itself used as a notation code and looked up
                // directly.
                if (!valueTmp.isEmpty()) {
                    if(Integer.parseInt(valueTmp) >= 0) {
                        //recherche de la première PestCropNota dont l'intervalle contient cette donnée absolue
                        List<PestCropNota> pestCropNota = notationService.findOfficialByCropAndPestAndMetoAndCountry(observation.getCropCode(), observation.getPestCode(),listCaracsByMeto.getKey(), ApplicationContext.COUNTRY_CODE);
                        // One DAO query per measured value; only the first notation whose
                        // inclusive range holds the value counts, and the break stops even if a
                        // later range matches too. With ranges 0–5 at level 1 and 6–10 at level 2,
                        // value 7 picks level 2, which replaces result only if higher.
                        for(PestCropNota pestCropNotaTmp : pestCropNota){
                            //mise à jour du riskLevel resultat uniquement si le risk level aupérant celui stocké au préalable
                            if(pestCropNotaTmp.getMinValue() <= Integer.parseInt(valueTmp) && pestCropNotaTmp.getMaxValue() >= Integer.parseInt(valueTmp)) {
                                if (result < pestCropNotaTmp.getRiskLevel()) {
                                    result = pestCropNotaTmp.getRiskLevel();
                                }
                                break;
                            }
                        }
                    }else{
                        // The negative value string is passed as the notation code, and the single
                        // matching entry's risk level raises result the same way.
                        PestCropNota watsonPestCropNota = notationService.findOfficialByCropAndPestAndMetoAndNotaAndCountry(observation.getCropCode(), observation.getPestCode(),listCaracsByMeto.getKey(), valueTmp, ApplicationContext.COUNTRY_CODE);
                        if (result < watsonPestCropNota.getRiskLevel()) {
                            result = watsonPestCropNota.getRiskLevel();
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns null for null. Names are resolved through the other services: the user by id, the
     * crop by code, the growth stage unless its code is null or UNDEFINED, and pest and notation
     * unless the pest code is null or ALLISOK. In skipped cases those DTO fields, risk level
     * included, stay unset. Each lookup's result is dereferenced without a null check.
     */
    public ObservationDTO observationEntityToObservationDTO(Observation observation){
        if(observation != null) {
            User user = userService.getById(observation.getUserId());

            ObservationDTO result = new ObservationDTO();
            result.setId(observation.getId());
            result.setUserId(observation.getUserId());
            result.setUsername(user.getUsername());
            result.setLatitude(observation.getLatitude());
            result.setLongitude(observation.getLongitude());
            result.setCreationDate(observation.getCreationDate());
            result.setObservationDate(observation.getObservationDate());
            result.setModificationDate(observation.getModificationDate());
            //Crop
            result.setCropCode(observation.getCropCode());
            result.setCropName(cropService.findByCode(result.getCropCode()).getName());
            //GrowthStage
            if (observation.getGrowthstageCode() != null && !observation.getGrowthstageCode().equals("UNDEFINED")) {
                result.setGrowthstageCode(observation.getGrowthstageCode());
                Growthstage growthstage = growthStageService.findByCropCodeAndCode(result.getCropCode(), result.getGrowthstageCode());
                result.setGrowthstageName(growthstage.getName());
            }
            //Pest
            if (observation.getPestCode() != null && !observation.getPestCode().equals("ALLISOK")) {
                result.setPestCode(observation.getPestCode());
                result.setPestName(pestService.findByCode(result.getPestCode()).getName());
                result.setNotationCode(observation.getNotationCode());
                // The notation name is fetched only when a notation code is present, since a pest
                // can be recorded without a notation.
                if(result.getNotationCode() != null) {
                    result.setNotationName(notationService.findByCode(result.getNotationCode()).getName());
                }
                result.setRiskLevel(observation.getRiskLevel());
            }
            result.setCountryCode(observation.getCountryCode());
            if(observation.getLocalPhotoPath() != null) {
                result.setPhotoPath(observation.getLocalPhotoPath());
            }
            result.setComment(observation.getComment());
            result.setUserPhotoPath(user.getPhoto());
            result.setUserGender(user.getGender());
            result.setUserProfession(user.getProfession());
            // User networks come from ApplicationContext, not from the looked-up user; the
            // observation's own networks are copied separately.
            result.setUserNetworks(ApplicationContext.USER_NETWORKS);
            result.setNetworks(observation.getNetworks());
            result.setSeedId(observation.getSeedId());
            result.setClusterId(observation.getClusterId());
            result.setOfficialNota(observation.getOfficialNota());
            return result;
        }else{
            return null;
        }
    }

    /**
     * Inverse mapping with no lookups. Names, username and user profile fields are not carried
     * over. The same UNDEFINED and ALLISOK codes leave growth stage, pest, notation and risk level
     * unset. The photo path is set only when non-null.
     */
    public Observation observationDTOToObservationEntity(ObservationDTO observation) {
        if(observation != null) {
            Observation result = new Observation();
            result.setId(observation.getId());
            result.setUserId(observation.getUserId());
            result.setLatitude(observation.getLatitude());
            result.setLongitude(observation.getLongitude());
            result.setCreationDate(observation.getCreationDate());
            result.setObservationDate(observation.getObservationDate());
            result.setModificationDate(observation.getModificationDate());
            //Crop
            result.setCropCode(observation.getCropCode());
            //GrowthStage
            if (observation.getGrowthstageCode() != null && !observation.getGrowthstageCode().equals("UNDEFINED")) {
                result.setGrowthstageCode(observation.getGrowthstageCode());
            }
            //Pest
            if (observation.getPestCode() != null && !observation.getPestCode().equals("ALLISOK")) {
                result.setPestCode(observation.getPestCode());
                result.setNotationCode(observation.getNotationCode());
                result.setRiskLevel(observation.getRiskLevel());
            }
            result.setCountryCode(observation.getCountryCode());
            result.setComment(observation.getComment());
            if(observation.getPhotoPath() != null) {
                result.setLocalPhotoPath(observation.getPhotoPath());
            }
            result.setNetworks(observation.getNetworks());
            result.setSeedId(observation.getSeedId());
            result.setClusterId(observation.getClusterId());
            result.setOfficialNota(observation.getOfficialNota());
            return result;
        }else{
            return null;
        }
    }

    public void delete(Observation observation){
        observationDAO.delete(observation);
    }

    /**
     * Returns the DAO's result as is; unlike findByUserId, a null is not replaced by an empty
     * list.
     */
    public List<Observation> findByClusterId(Long clusterId){
        return observationDAO.findByClusterId(clusterId);
    }
}
